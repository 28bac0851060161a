/*
 * Holds five brand colour shades, 300 through 700, as packed colour ints.
 */
package dyte.io.uikit.token

import androidx.annotation.ColorInt

class BrandColor (
    @ColorInt val shade300: Int,
    @ColorInt val shade400: Int,
    @ColorInt val shade500: Int,
    @ColorInt val shade600: Int,
    @ColorInt val shade700: Int,
)
