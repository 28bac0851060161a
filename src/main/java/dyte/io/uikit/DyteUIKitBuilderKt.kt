@file:JvmName("DyteUIKitBuilderKt")

package dyte.io.uikit

import dyte.io.uikit.token.DyteDesignTokens

// To have Design Tokens Available Everywhere
var tokens: DyteDesignTokens = DyteUIKitBuilder.dyteUIKit.designTokens
