package dyte.io.uikit

import android.app.Activity
import android.content.Intent
import dyte.io.uikit.callbacks.DyteJoinStageDialogCallback
import dyte.io.uikit.screens.DyteMeetingActivity
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.token.DyteGlobalDesignTokensFactory
import io.dyte.core.DyteMobileClient
import io.dyte.core.models.DyteMeetingInfo
import io.dyte.core.models.DyteMeetingInfoV2

/**
 * The kit built by DyteUIKitBuilder: the meeting client, what it was built from, and the state
 * its screens share.
 */
class DyteUIKit(
    private val activity: Activity,
    val meetingInfo: DyteMeetingInfo?,
    val meetingInfoV2: DyteMeetingInfoV2?,
    val meeting: DyteMobileClient,
    val designTokens: DyteDesignTokens = DyteGlobalDesignTokensFactory.create(),
    uiKitConfig: DyteUIKitConfig = DyteUIKitConfig()
) {
    val config: DyteUIKitConfig = uiKitConfig

    /** The host adds its callbacks here; they hear when the join-stage dialog shows and closes. */
    val joinStageDialogCallbacks = mutableListOf<DyteJoinStageDialogCallback>()

    /** Opens the meeting screens over the activity the kit was built with. */
    fun startMeeting() {
        activity.startActivity(Intent(activity, DyteMeetingActivity::class.java))
    }

    /** Runs the meeting's init again from the info the kit was built with; V1 info comes first. */
    fun init() {
        meetingInfo?.let { meeting.init(it) } ?: meetingInfoV2?.let { meeting.init(it) }
    }

    fun leaveRoom() {
        meeting.leaveRoom()
    }
}
