/*
 * Contract for theme colors: each getter returns a packed ARGB color int, as the @ColorInt
 * annotations mark, that can be applied directly to views and drawables.
 */
package dyte.io.uikit.designtokens

import androidx.annotation.ColorInt

interface ColorRepoType {
    @ColorInt
    fun getBackgroundColor(): Int

    @ColorInt
    fun getBrandColor(): Int

    @ColorInt
    fun getIconColor(): Int

    @ColorInt
    fun getTextColorOnBg(): Int

    @ColorInt
    fun getTextColorOnBrand(): Int

    @ColorInt
    fun getStatusColorDanger(): Int

    @ColorInt
    fun getStatusColorSuccess(): Int

    @ColorInt
    fun getStatusColorWarning(): Int

    @ColorInt
    fun getVideoBackGroundColor(): Int

    @ColorInt
    fun getNameTagColor(): Int

    @ColorInt
    fun getSettingViewBackground(): Int
}
