/*
 * Builds the default design tokens. The brand, background and text palettes are fixed values
 * parsed with Color.parseColor. The status palette and video background keep their defaults, and
 * the corner radius is Rounded.
 */
package dyte.io.uikit.token

import android.graphics.Color

object DyteGlobalDesignTokensFactory {

    /**
     * Each call parses the strings again and returns new token objects, so changing one result's
     * mutable colour fields leaves later results unaffected.
     */
    fun create(): DyteDesignTokens {
        // Brand and background arguments are positional and run from the lowest to the highest
        // shade in constructor order. The text palettes use named shades with eight-digit
        // #AARRGGBB values that carry an alpha byte.
        val dyteColors = DyteColorTokens(
            BrandColor(
                Color.parseColor("#497CFD"),
                Color.parseColor("#356EFD"),
                Color.parseColor("#2160FD"),
                Color.parseColor("#0D51FD"),
                Color.parseColor("#0246FD"),
            ),
            BackgroundColor(
                Color.parseColor("#666666"),
                Color.parseColor("#4C4C4C"),
                Color.parseColor("#333333"),
                Color.parseColor("#1A1A1A"),
                Color.parseColor("#080808"),
            ),
            TextColor(
                TextColor.TextColorOnBrand(
                    shade1000 = Color.parseColor("#FF111111"),
                    shade900 = Color.parseColor("#E0111111"),
                    shade800 = Color.parseColor("#C2111111"),
                    shade700 = Color.parseColor("#A3111111"),
                    shade600 = Color.parseColor("#85111111"),
                ),
                TextColor.TextColorOnBackground(
                    shade1000 = Color.parseColor("#FFFFFFFF"),
                    shade900 = Color.parseColor("#E0FFFFFF"),
                    shade800 = Color.parseColor("#C2FFFFFF"),
                    shade700 = Color.parseColor("#A3FFFFFF"),
                    shade600 = Color.parseColor("#85FFFFFF"),
                ),
            ),
        )
        // Every other DyteDesignTokens parameter, border width included, takes the default that
        // class declares.
        return DyteDesignTokens(dyteColors, borderRadius = DyteBorderRadiusToken.Rounded)
    }

}
