package dyte.io.uikit

import android.app.Activity
import dyte.io.uikit.token.DyteGlobalDesignTokensFactory
import dyte.io.uikit.token.DyteDesignTokens
import io.dyte.core.models.DyteMeetingInfoV2

/**
 * DyteUIKitConfigV2 is the V2 version of config required to launch UIKit functionality
 */
data class DyteUIKitConfigV2 (
    val activity: Activity,
    val dyteMeetingInfo: DyteMeetingInfoV2,
    val designTokens: DyteDesignTokens = DyteGlobalDesignTokensFactory.create()
)
