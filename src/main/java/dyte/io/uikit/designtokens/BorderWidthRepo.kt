/*
 * Scales the bar size by the token's border width type: NONE gives 0, THIN keeps it, and FAT
 * doubles it, so 3 becomes 6.
 */
package dyte.io.uikit.designtokens

class BorderWidthRepo(private val designToken: DyteDesignToken) :
    BorderWidthRepoType {
    override fun getBorderWidth(barSize: Int): Int {

        return when (designToken.borderWidthType) {
            BorderWidthType.NONE -> barSize * 0
            BorderWidthType.THIN -> barSize * 1
            BorderWidthType.FAT -> barSize * 2
        }
    }
}
