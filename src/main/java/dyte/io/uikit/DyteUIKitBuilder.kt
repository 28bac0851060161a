/*
 * Holds one shared DyteUIKit and returns it to callers. The V1-info build reuses any held kit,
 * while the other two builds reuse it only when the auth token matches and otherwise replace it.
 * Both dyteUIKit and meeting throw until some build has run.
 */
package dyte.io.uikit

import android.annotation.SuppressLint
import android.app.Activity
import io.dyte.core.DyteMeetingBuilder
import io.dyte.core.DyteMobileClient
import io.dyte.core.models.DyteMeetingInfoV2

object DyteUIKitBuilder {
  /**
   * Null until a build call, so requireNotNull in the getter throws IllegalArgumentException
   * before then.
   */
  @SuppressLint("StaticFieldLeak") private var _dyteUIKit: DyteUIKit? = null
  @JvmStatic
  val dyteUIKit: DyteUIKit
    get() = requireNotNull(_dyteUIKit)

  @JvmStatic
  val meeting: DyteMobileClient
    get() = _getMeeting()

  private var passedMeeting: DyteMobileClient? = null

  private fun _getMeeting(): DyteMobileClient = passedMeeting ?: dyteUIKit.meeting

  @JvmStatic
  fun build(uiKitInfo: DyteUIKitInfoV1): DyteUIKit {
    if (_dyteUIKit != null) {
      return dyteUIKit
    }
    val meeting = DyteMeetingBuilder.build(uiKitInfo.activity)
    _dyteUIKit =
      DyteUIKit(
        uiKitInfo.activity,
        uiKitInfo.dyteMeetingInfo,
        null,
        meeting = meeting,
        designTokens = uiKitInfo.designTokens
      )
    // Must follow the _dyteUIKit assignment, because the first write to tokens can run its
    // initializer, which reads dyteUIKit.
    tokens = uiKitInfo.designTokens
    return dyteUIKit
  }

  @JvmStatic
  fun build(uiKitInfo: DyteUIKitInfo): DyteUIKit {
    _dyteUIKit?.let {
      // A different token creates a new meeting client and replaces the held kit.
      if (it.meetingInfoV2?.authToken == uiKitInfo.dyteMeetingInfo.authToken) {
        return dyteUIKit
      }
    }
    val meeting = DyteMeetingBuilder.build(uiKitInfo.activity)
    _dyteUIKit =
      DyteUIKit(
        uiKitInfo.activity,
        null,
        meetingInfoV2 = uiKitInfo.dyteMeetingInfo,
        meeting = meeting,
        designTokens = uiKitInfo.designTokens,
        uiKitConfig = uiKitInfo.uiKitConfig
      )
    tokens = uiKitInfo.designTokens
    return dyteUIKit
  }

  @JvmStatic
  fun build(
      activity: Activity,
      dyteMobileClient: DyteMobileClient,
      meetingInfoV2: DyteMeetingInfoV2
  ): DyteUIKit {
    _dyteUIKit?.let {
      if (it.meetingInfoV2?.authToken == meetingInfoV2.authToken) {
        return dyteUIKit
      }
    }
    // Uses the caller's client as is and, unlike the other builds, leaves tokens unchanged.
    _dyteUIKit =
      DyteUIKit(activity, null, meetingInfoV2 = meetingInfoV2, meeting = dyteMobileClient)
    return dyteUIKit
  }
}
