/*
 * Multiplies the given radius by a factor set by the token's radius type: SHARP 0, ROUNDED 4,
 * EXTRA_ROUNDED 8, CIRCULAR 999, so radius 2 with ROUNDED gives 8.
 */
package dyte.io.uikit.designtokens

class BorderRadiusRepo(private val designToken: DyteDesignToken) :
    BorderRadiusRepoType {
    override fun getBorderRadius(radius: Int): Int {

        return when (designToken.borderRadiusType) {
            BorderRadiusType.SHARP -> 0 * radius
            BorderRadiusType.ROUNDED -> 4 * radius
            BorderRadiusType.EXTRA_ROUNDED -> 8 * radius
            BorderRadiusType.CIRCULAR -> 999 * radius
        }
    }
}
