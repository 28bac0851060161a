/*
 * A sealed set of image choices, each tied to one drawable resource.
 */
package dyte.io.uikit.view

import androidx.annotation.DrawableRes
import dyte.io.uikit.R

sealed class DyteImageType(
    @DrawableRes val imageRes: Int
) {
    object DyteLogo : DyteImageType(R.drawable.ic_dyte_logo_dark)
}
