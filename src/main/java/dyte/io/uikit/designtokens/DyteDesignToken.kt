package dyte.io.uikit.designtokens

/**
 * Token names are looked up by the repos; a font size or style name missing from its map falls
 * back to that repo's default, while a colour name missing from ColorRepo's maps makes it throw.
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
