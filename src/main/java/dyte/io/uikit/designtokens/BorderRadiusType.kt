/*
 * Corner styles a design token selects, from square to fully round.
 */
package dyte.io.uikit.designtokens

enum class BorderRadiusType {
    SHARP,
    ROUNDED,
    EXTRA_ROUNDED,
    CIRCULAR
}
