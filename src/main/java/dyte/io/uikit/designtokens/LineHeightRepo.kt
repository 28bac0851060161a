/*
 * Maps a line-height token name to a multiplier and returns 1 for an unknown name. Unlike the
 * other repos, it reads no DyteDesignToken.
 */
package dyte.io.uikit.designtokens

class LineHeightRepo : LineHeightRepoType {
    private val lineHeightTokenToLineHeight= hashMapOf(
        "line-height-150" to 1.5f,
        "line-height-125" to 1.25f,
        "line-height-100" to 1f
    );

    override fun getLineHeight(token: String): Float {
        return lineHeightTokenToLineHeight[token] ?: 1f
    }

}
