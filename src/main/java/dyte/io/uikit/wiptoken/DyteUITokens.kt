package dyte.io.uikit.wiptoken

/**
 * Open properties let subclasses override any token group.
 */
open class DyteUITokens (open var colors: ColorTokens,
                         open var borderWidth: BorderWidthToken = BorderWidthToken.None,
                         open var borderRadius: BorderRadiusToken = BorderRadiusToken.Rounded
)
