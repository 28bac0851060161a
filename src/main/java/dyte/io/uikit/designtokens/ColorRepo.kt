/*
 * Turns dark-theme colors into Android color ints. Background, brand, text-on-background, video
 * background and icon colors take a name stored in the DyteDesignToken and look it up in a fixed
 * name-to-hex table. The other colors return a single fixed hex value. Each getter reads the token
 * and parses its hex string with Color.parseColor on every call, so nothing is cached and changes
 * to the token show up on the next call.
 */
package dyte.io.uikit.designtokens

import android.graphics.Color
import androidx.annotation.ColorInt

class ColorRepo(private val designToken: DyteDesignToken) : ColorRepoType {

    // Dark Theme
    private val defaultBgColorNameToCodes = hashMapOf(
        Pair("color-bg-1000", "#080808"),
        Pair("color-bg-900", "#1A1A1A"),
        Pair("color-bg-800", "#333333"),
        Pair("color-bg-700", "#4c4c4c"),
        Pair("color-bg-600", "#666666")
    )

    private val defaultBrandColorNameToCodes = hashMapOf(
        Pair("color-brand-700", "#0246FD"),
        Pair("color-brand-600", "#0D51FD"),
        Pair("color-brand-500", "#2160FD"),
        Pair("color-brand-400", "#356EFD"),
        Pair("color-brand-300", "#497CFD")
    )

    private val colorTextOnBg = "#FFFFFF"

    /**
     * Eight-digit values are #AARRGGBB: white with falling alpha, so E0 is 224 of 255 and lower
     * levels are more see-through. getIconColor also reads this table.
     */
    private val defaultTextColorOnBgToCodes = hashMapOf(
        Pair("color-text-on-bg-1000", "#FFFFFFFF"),
        Pair("color-text-on-bg-900", "#E0FFFFFF"),
        Pair("color-text-on-bg-800", "#C2FFFFFF"),
        Pair("color-text-on-bg-700", "#A3FFFFFF"),
        Pair("color-text-on-bg-600", "#85FFFFFF")
    )
    private val colorTextOnBrand = "#FFFFFF"

    private val defaultTextColorOnBrandToCodes = hashMapOf(
        Pair("color-text-on-bg-1000", "#FF111111"),
        Pair("color-text-on-bg-900", "#E0111111"),
        Pair("color-text-on-bg-800", "#C2111111"),
        Pair("color-text-on-bg-700", "#A3111111"),
        Pair("color-text-on-bg-600", "#85111111")
    )

    private val defaultVideoBgNameToCodes = hashMapOf(
        Pair("color-video-bg-500", "#1E1E1E")
    )

    /**
     * Status colors are fixed and do not depend on the design token.
     */
    private val statusColorDanger = "#FF2D2D"

    private val statusColorSuccess = "#83D017"

    private val statusColorWarning = "#FFCD07"

    private val settingColorBg = "#2C2C2C"

    private val nameTagBackground = "#262626"

    @ColorInt
    override fun getBackgroundColor(): Int {
        // The token's name must match a key exactly, since the lookup is by string equality.
        val colorHex = defaultBgColorNameToCodes[designToken.defaultBgColor]
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getBrandColor(): Int {
        val colorHex = defaultBrandColorNameToCodes[designToken.defaultBrandColor]
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getTextColorOnBg(): Int {
        val colorHex = defaultTextColorOnBgToCodes[designToken.defaultTextColorOnBg]
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getTextColorOnBrand(): Int {
        // Uses the single fixed white value, not the on-brand alpha table.
        val colorHex = colorTextOnBrand
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getStatusColorDanger(): Int {
        val colorHex = statusColorDanger
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getStatusColorSuccess(): Int {
        val colorHex = statusColorSuccess
        return Color.parseColor(colorHex)
    }

    @ColorInt
    override fun getStatusColorWarning(): Int {
        val colorHex = statusColorWarning
        return Color.parseColor(colorHex)
    }

    override fun getVideoBackGroundColor(): Int {
        val colorHex = defaultVideoBgNameToCodes[designToken.defaultVideoBackground]
        return Color.parseColor(colorHex)
    }

    override fun getNameTagColor(): Int {
        val colorHex = nameTagBackground
        return Color.parseColor(colorHex)
    }

    override fun getSettingViewBackground(): Int {
        val colorHex = settingColorBg
        return Color.parseColor(colorHex)
    }

    override fun getIconColor(): Int {
        // Icons share the text-on-background table, keyed by the token's iconColor.
        val colorHex = defaultTextColorOnBgToCodes[designToken.iconColor]
        return Color.parseColor(colorHex)
    }
}
