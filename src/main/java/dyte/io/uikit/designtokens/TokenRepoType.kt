/*
 * Declares the six repos and the mutable token that TokenRepo serves. The interface itself sets no
 * caching or call order.
 */
package dyte.io.uikit.designtokens

@Deprecated(message = "dont use me!")
interface TokenRepoType {
    val borderWidthRepo: BorderWidthRepoType
    val borderRadiusRepo: BorderRadiusRepoType
    val colorRepo: ColorRepoType
    val spacingRepo: SpacingRepoType
    val fontSizeRepo: FontSizeRepoType
    val fontStyleRepo: FontStyleRepoType
    var designToken: DyteDesignToken
}
