/*
 * Holds the colours plus border width and radius, defaulting to None and Rounded.
 */
package dyte.io.uikit.token

open class DyteDesignTokens (open var colors: DyteColorTokens,
                         open var borderWidth: BorderWidthToken = BorderWidthToken.None,
                         open var borderRadius: DyteBorderRadiusToken = DyteBorderRadiusToken.Rounded
)
