package dyte.io.uikit.screens.plugins

/** The plugins sheet; PluginsBottomSheet is it under its earlier name. */
typealias DytePluginsBottomSheet = PluginsBottomSheet
