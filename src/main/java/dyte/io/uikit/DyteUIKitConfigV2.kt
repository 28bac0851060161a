package dyte.io.uikit

import android.app.Activity
import dyte.io.uikit.wiptoken.DyteGlobalUITokensFactory
import dyte.io.uikit.wiptoken.DyteUITokens
import io.dyte.core.models.DyteMeetingInfoV2

/**
 * DyteUIKitConfigV2 is the V2 version of config required to launch UIKit functionality
 */
data class DyteUIKitConfigV2 (
    val activity: Activity,
    val dyteMeetingInfo: DyteMeetingInfoV2,
    val designTokens: DyteUITokens = DyteGlobalUITokensFactory.create()
)
