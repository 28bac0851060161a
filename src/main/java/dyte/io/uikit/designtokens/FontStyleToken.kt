/*
 * Three style tokens, which FontStyleRepo maps onto Typeface style constants.
 */
package dyte.io.uikit.designtokens

enum class FontStyleToken {
    BOLD, MEDIUM, THIN
}
