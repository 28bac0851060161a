/*
 * Looks up a line-height multiplier from a token name string.
 */
package dyte.io.uikit.designtokens

interface LineHeightRepoType {
    fun getLineHeight(token: String): Float
}
