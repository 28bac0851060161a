/*
 * Input for the DyteMeetingInfoV2 build: activity, meeting info, design tokens and UI kit config,
 * with tokens and config filled in when omitted.
 */
package dyte.io.uikit

import android.app.Activity
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.token.DyteGlobalDesignTokensFactory
import io.dyte.core.models.DyteMeetingInfoV2

data class DyteUIKitInfo @JvmOverloads constructor(val activity: Activity, val dyteMeetingInfo: DyteMeetingInfoV2, val designTokens: DyteDesignTokens = DyteGlobalDesignTokensFactory.create(), val uiKitConfig : DyteUIKitConfig = DyteUIKitConfig()) {
  constructor(activity: Activity, dyteMeetingInfo: DyteMeetingInfoV2, uiKitConfig: DyteUIKitConfig) : this(activity, dyteMeetingInfo, DyteGlobalDesignTokensFactory.create(), uiKitConfig)
}
