/*
 * Works out a font size by scaling a base of 16 by the multiplier for the token's font-size name.
 * An unknown name uses 1, so it gives 16, while "font-size-88" gives 14.
 */
package dyte.io.uikit.designtokens

class FontSizeRepo(private val dyteDesignToken: DyteDesignToken) : FontSizeRepoType {
    private val baseFontSize = 16
    private val fontSizeToMultiplierMap = hashMapOf(
        "font-size-250" to 2.5f,
        "font-size-200" to 2f,
        "font-size-150" to 1.5f,
        // base
        "font-size-100" to 1f,
        "font-size-88" to .875f,
        "font-size-75" to .75f
    )

    override val fontSize: Float
        get() = baseFontSize * (fontSizeToMultiplierMap[dyteDesignToken.fontSize] ?: 1f)
}
