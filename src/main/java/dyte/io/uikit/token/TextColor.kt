/*
 * Splits text colours into two sets, for brand surfaces and for backgrounds, and each set holds
 * five shades.
 */
package dyte.io.uikit.token

import android.graphics.Color
import androidx.annotation.ColorInt

class TextColor (
    val onBrand: TextColorOnBrand,
    val onBackground: TextColorOnBackground
) {
    class TextColorOnBrand (
        @ColorInt val shade600: Int,
        @ColorInt val shade700: Int,
        @ColorInt val shade800: Int,
        @ColorInt val shade900: Int,
        @ColorInt val shade1000: Int,
    ) {
        /**
         * The single-colour form puts baseColor in shade1000 and black in the four lower shades.
         */
        constructor(@ColorInt baseColor: Int): this(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, baseColor)

    }
    class TextColorOnBackground (
        @ColorInt val shade600: Int,
        @ColorInt val shade700: Int,
        @ColorInt val shade800: Int,
        @ColorInt val shade900: Int,
        @ColorInt val shade1000: Int,
    ) {
        /**
         * As on brand, only shade1000 takes baseColor and the rest are black.
         */
        constructor(@ColorInt baseColor: Int): this(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, baseColor)
    }
}
