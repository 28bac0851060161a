/*
 * Holds five background colour shades, 600 through 1000, as packed colour ints.
 */
package dyte.io.uikit.token

import androidx.annotation.ColorInt

class BackgroundColor (
    @ColorInt val shade600: Int,
    @ColorInt val shade700: Int,
    @ColorInt val shade800: Int,
    @ColorInt val shade900: Int,
    @ColorInt val shade1000: Int,
)
