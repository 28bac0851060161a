/*
 * Gives spacing as the token's spacing count times 4, so the default of 1 gives 4.
 */
package dyte.io.uikit.designtokens

class SpacingRepo(private val designToken: DyteDesignToken) : SpacingRepoType {
    private val baseSpacing = 4
    override val spacing: Int
        get() = designToken.spacing * baseSpacing
}
