/*
 * Webinar control bar that inflates its layout in every constructor, looks up its five buttons and
 * wires them to the meeting in activate(). Mic and camera visibility depends on the local user's
 * publish permissions or on being ON_STAGE. It is recomputed on every stage status update through
 * the stored meeting. The stage toggle is shown or hidden once, at activation, by
 * DyteUtils.canJoinStage. The more button is nullable and exposed read-only to callers, while
 * leave is activated with the meeting.
 */
package dyte.io.uikit.view.controlbars

import android.content.Context
import android.util.AttributeSet

import dyte.io.uikit.R
import dyte.io.uikit.utils.DyteUtils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteControlBarView
import dyte.io.uikit.view.DyteJoinLiveStreamButton
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteLeaveButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMoreToggleButton

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteStageEventListener

/**
 * Control bar for webinars: mic and camera for those who may publish or are on stage, the stage
 * toggle for those who may ask for the stage, more and leave.
 */
class DyteWebinarControlBarView : DyteControlBarView {
    private lateinit var micToggleButton: DyteMicToggleButton
    private lateinit var cameraToggleButton: DyteCameraToggleButton
    private lateinit var stageToggleButton: DyteJoinLiveStreamButton
    private lateinit var leaveButton: DyteLeaveButton

    /**
     * Nullable, so a layout without this view leaves it null; the lateinit buttons assume their
     * views exist.
     */
    private var _moreToggleButton: DyteMoreToggleButton? = null
    val moreToggleButton: DyteMoreToggleButton?
        get() = _moreToggleButton

    /**
     * Set by activate(). Until then, stage updates and refreshStageToggleButton do nothing.
     */
    private var meeting: DyteMobileClient? = null

    private val stageEventListener = object : DyteStageEventListener {
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            meeting?.let { refreshMediaButtons(it) }
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Must run before activate(), which reads the lateinit buttons.
     */
    private fun init() {
        inflate(context, R.layout.view_dyte_webinar_controlbar, this)
        micToggleButton = findViewById(R.id.dytemictoggle_dyte_webinar_controlbar)
        cameraToggleButton = findViewById(R.id.dytecameratoggle_dyte_webinar_controlbar)
        stageToggleButton = findViewById(R.id.dytejoinstage_dyte_webinar_controlbar)
        _moreToggleButton = findViewById(R.id.dytemoretoggle_dyte_webinar_controlbar)
        leaveButton = findViewById(R.id.dyteleavebutton_dyte_webinar_controlbar)
    }

    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        meeting.addStageEventsListener(stageEventListener)
        refreshMediaButtons(meeting)
        _moreToggleButton?.activate(meeting)
        leaveButton.activate(meeting)

        // Unlike the mic and camera, this choice is not re-evaluated when the stage status
        // changes.
        if (DyteUtils.canJoinStage(meeting.localUser)) {
            ViewUtils.visible(stageToggleButton)
            stageToggleButton.activate(meeting)
        } else {
            ViewUtils.gone(stageToggleButton)
        }
    }

    /**
     * Shows the stage toggle for the current stage status again, e.g. after the join-stage dialog
     * was cancelled.
     */
    fun refreshStageToggleButton() {
        // Re-activates the existing toggle but does not change its visibility.
        meeting?.let { stageToggleButton.activate(it) }
    }

    private fun refreshMediaButtons(meeting: DyteMobileClient) {
        val onStage = meeting.stage.stageStatus == StageStatus.ON_STAGE
        // Example: a user without audio publish permission who is ON_STAGE still gets a visible,
        // activated mic button.
        if (meeting.localUser.permissions.media.canPublishAudio || onStage) {
            ViewUtils.visible(micToggleButton)
            micToggleButton.activate(meeting)
        } else {
            ViewUtils.gone(micToggleButton)
        }
        if (meeting.localUser.permissions.media.canPublishVideo || onStage) {
            ViewUtils.visible(cameraToggleButton)
            cameraToggleButton.activate(meeting)
        } else {
            ViewUtils.gone(cameraToggleButton)
        }
    }
}
