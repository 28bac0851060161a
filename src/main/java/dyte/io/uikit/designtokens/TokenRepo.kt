/*
 * Holds one process-wide DyteDesignToken and hands out six repos built from it. Each repo is
 * created on its first read and then kept in a nullable backing field. These caches are never
 * cleared, so a repo built before designToken is reassigned goes on using the earlier token. Set
 * the token before reading any repo.
 */
package dyte.io.uikit.designtokens

@Deprecated(message = "use DyteDesignTokens from dyte.io.uikit.token")
object TokenRepo: TokenRepoType {
    /**
     * Replacing this only changes repos that have not yet been read; the backing fields below keep
     * whatever they already built.
     */
    override var designToken: DyteDesignToken = DyteDesignToken()

    /**
     * Stays null until borderWidthRepo is first read; the same pattern holds for every backing
     * field below.
     */
    private var borderWidthRepoField: BorderWidthRepoType? = null
    override val borderWidthRepo: BorderWidthRepoType
        get() = borderWidthRepoField ?: BorderWidthRepo(designToken = designToken).also {
            borderWidthRepoField = it
        }

    private var borderRadiusRepoField: BorderRadiusRepoType? = null
    override val borderRadiusRepo: BorderRadiusRepoType
        get() = borderRadiusRepoField ?: BorderRadiusRepo(designToken = designToken).also {
            borderRadiusRepoField = it
        }

    private var colorRepoField: ColorRepoType? = null
    override val colorRepo: ColorRepoType
        get() = colorRepoField ?: ColorRepo(designToken = designToken).also {
            colorRepoField = it
        }

    private var spacingRepoField: SpacingRepoType? = null
    override val spacingRepo: SpacingRepoType
        get() = spacingRepoField ?: SpacingRepo(designToken = designToken).also {
            spacingRepoField = it
        }

    private var fontSizeRepoField: FontSizeRepoType? = null
    override val fontSizeRepo: FontSizeRepoType get() = fontSizeRepoField ?: FontSizeRepo(dyteDesignToken = designToken).also {
        fontSizeRepoField = it
    }

    private var fontStyleRepoField: FontStyleRepoType? = null
    override val fontStyleRepo: FontStyleRepoType get() = fontStyleRepoField ?: FontStyleRepo(dyteDesignToken = designToken).also {
        fontStyleRepoField = it
    }
}
