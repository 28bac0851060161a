/*
 * Builds a meeting control bar from an inflated layout and, once a meeting client is supplied,
 * decides which buttons and their paired spacers are shown. Each constructor runs init, which
 * inflates the layout and caches the child views, so the lateinit fields can be used from then on.
 * activate then reads the local user's media and livestream permissions, the stage status and the
 * meeting type. For each optional button it hides the button with its spacer, or shows both and
 * passes the client on to the button.
 */
package dyte.io.uikit.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.widget.Space

import androidx.appcompat.widget.LinearLayoutCompat

import dyte.io.uikit.R
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteControlBarView
import dyte.io.uikit.view.DyteJoinLiveStreamButton
import dyte.io.uikit.view.DyteLiveStreamToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteLeaveButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMoreToggleButton

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.models.DyteMediaPermission
import io.dyte.core.models.DyteMeetingType

class DyteMeetingControlBarView : DyteControlBarView {
    private lateinit var micToggleButton: DyteMicToggleButton
    private lateinit var micSpacer: Space
    private lateinit var cameraToggleButton: DyteCameraToggleButton
    private lateinit var cameraSpace: Space

    /**
     * Unlike the other children, this one is nullable and exposed read-only through
     * moreToggleButton, so activate reaches it with a safe call and skips it when the lookup found
     * nothing.
     */
    private var _moreToggleButton: DyteMoreToggleButton? = null
    val moreToggleButton: DyteMoreToggleButton?
        get() = _moreToggleButton

    private lateinit var moreSpace: Space
    private lateinit var leaveButton: DyteLeaveButton
    private lateinit var liveStreamToggleButton: DyteLiveStreamToggleButton
    private lateinit var liveStreamToggleSpace: Space

    private lateinit var joinStageButton: DyteJoinLiveStreamButton
    private lateinit var joinStageSpace: Space

    /**
     * Auxiliary constructor for supporting View creation from code
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    /**
     * Additional constructor for View creation with attributes
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    /**
     * Additional constructor for View creation with attributes and style
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, defStyleAttr)
    }

    /**
     * Inflates the control bar layout and looks up its child views.
     */
    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflating with this view as the root attaches the layout's children here, which is what
        // lets the findViewById lookups below resolve; running the lookups before inflation would
        // find nothing.
        LinearLayoutCompat.inflate(context, R.layout.view_dyte_meeting_controlbar, this)

        // Find views
        micToggleButton = findViewById(R.id.dytemictoggle_dyte_meeting_controlbar)
        micSpacer = findViewById(R.id.micSpacer)
        cameraToggleButton = findViewById(R.id.dytecameratoggle_dyte_meeting_controlbar)
        cameraSpace = findViewById(R.id.cameraSpacer)
        _moreToggleButton = findViewById(R.id.dytemoretoggle_dyte_meeting_controlbar)
        moreSpace = findViewById(R.id.moreSpacer)
        leaveButton = findViewById(R.id.dyteleavebutton_dyte_meeting_controlbar)
        liveStreamToggleButton = findViewById(R.id.dytelivestreamtoggle_dyte_meeting_controlbar)
        liveStreamToggleSpace = findViewById(R.id.liveStreamToggleSpacer)
        joinStageButton = findViewById(R.id.dytejoinstage_dyte_meeting_controlbar)
        joinStageSpace = findViewById(R.id.joinStageSpacer)
    }

    /**
     * Every branch sets visibility explicitly in both directions, so calling this again after
     * permissions or stage status change recomputes the whole bar. Buttons that end up gone are
     * never activated.
     */
    fun activate(meeting: DyteMobileClient) {
        // The mic is hidden only when the user can neither publish audio nor is on stage. For
        // example, canPublishAudio false with ON_STAGE still shows it, and canPublishAudio true
        // shows it whatever the stage status.
        if (!meeting.localUser.permissions.media.canPublishAudio && meeting.stage.stageStatus != StageStatus.ON_STAGE) {
            ViewUtils.gone(micSpacer)
            ViewUtils.gone(micToggleButton)
        } else {
            ViewUtils.visible(micSpacer)
            ViewUtils.visible(micToggleButton)
            micToggleButton.activate(meeting)
        }

        // The camera uses the same rule as the mic, applied to video publishing.
        if (!meeting.localUser.permissions.media.canPublishVideo && meeting.stage.stageStatus != StageStatus.ON_STAGE) {
            ViewUtils.gone(cameraSpace)
            ViewUtils.gone(cameraToggleButton)
        } else {
            ViewUtils.visible(cameraSpace)
            ViewUtils.visible(cameraToggleButton)
            cameraToggleButton.activate(meeting)
        }

        // The more and leave buttons are activated on every call regardless of permissions.
        _moreToggleButton?.activate(meeting)

        leaveButton.activate(meeting)

        // The livestream toggle needs both a LIVESTREAM meeting and canLiveStream; any other
        // meeting type hides it whatever the permission.
        if (meeting.meta.meetingType == DyteMeetingType.LIVESTREAM) {
            // LiveStreamToggle Button is only visible to users with permission
            if (meeting.localUser.permissions.liveStream.canLiveStream) {
                ViewUtils.visible(liveStreamToggleSpace)
                ViewUtils.visible(liveStreamToggleButton)
                liveStreamToggleButton.activate(meeting)
            } else {
                ViewUtils.gone(liveStreamToggleSpace)
                ViewUtils.gone(liveStreamToggleButton)
            }
        } else {
            ViewUtils.gone(liveStreamToggleSpace)
            ViewUtils.gone(liveStreamToggleButton)
        }

        // JoinStage Button is only visible when it can request for audio or video
        val canJoinStage = meeting.localUser.permissions.media.video.permission ==
                DyteMediaPermission.CAN_REQUEST ||
                meeting.localUser.permissions.media.audioPermission ==
                DyteMediaPermission.CAN_REQUEST
        // Either audio or video at CAN_REQUEST is enough, but group calls never show it. For
        // example, audio CAN_REQUEST in a LIVESTREAM meeting shows the button, while the same
        // permission in a GROUP_CALL hides it.
        if (canJoinStage && meeting.meta.meetingType != DyteMeetingType.GROUP_CALL) {
            ViewUtils.visible(joinStageButton)
            ViewUtils.visible(joinStageSpace)
            joinStageButton.activate(meeting)
        } else {
            ViewUtils.gone(joinStageButton)
            ViewUtils.gone(joinStageSpace)
        }
    }


}
