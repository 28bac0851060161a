package dyte.io.uikit.designtokens

/**
 * Token names are looked up by the repos; a name missing from a repo's map falls back to that
 * repo's default rather than failing.
 */
data class DyteDesignToken(
    val borderWidthType: BorderWidthType = BorderWidthType.THIN,
    val borderRadiusType: BorderRadiusType = BorderRadiusType.ROUNDED,
    val iconColor: String = "color-text-on-bg-1000",
    val spacing: Int = 1,
    val defaultBgColor: String = "color-bg-900",
    val defaultBrandColor: String = "color-brand-500",
    val defaultTextColorOnBg: String = "color-text-on-bg-1000",
    val defaultTextColorOnBrand: String = "color-text-on-bg-1000",
    val fontSize: String = "font-size-100",
    val fontStyle: String = "font-style-regular",
    val defaultVideoBackground: String = "color-video-bg-500"
)
