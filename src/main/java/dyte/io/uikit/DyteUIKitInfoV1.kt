/*
 * Input for the DyteMeetingInfo build: activity, meeting info, and design tokens that default to
 * the global factory's.
 */
package dyte.io.uikit

import android.app.Activity
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.token.DyteGlobalDesignTokensFactory
import io.dyte.core.models.DyteMeetingInfo

data class DyteUIKitInfoV1 @JvmOverloads constructor(val activity: Activity, val dyteMeetingInfo: DyteMeetingInfo, val designTokens: DyteDesignTokens = DyteGlobalDesignTokensFactory.create())
