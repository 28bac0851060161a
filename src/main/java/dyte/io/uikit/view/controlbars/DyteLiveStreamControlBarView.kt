/*
 * Builds the live stream control bar from an inflated layout, then shows or hides each control
 * together with the Space to its right, based on the local user's permissions and stage status.
 * The constructors inflate the layout and look up the child views. activate stores the meeting,
 * registers the stage listener and makes the first visibility decisions. After that, each stage
 * status change runs updateState, which works again from the meeting's current state. The listener
 * is removed when the view detaches from the window and added again when it reattaches, but only
 * once a meeting has been stored.
 */
package dyte.io.uikit.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Space

import dyte.io.uikit.R
import dyte.io.uikit.utils.ViewUtils.gone
import dyte.io.uikit.utils.ViewUtils.visible
import dyte.io.uikit.view.DyteControlBarView
import dyte.io.uikit.view.DyteJoinLiveStreamButton
import dyte.io.uikit.view.DyteLiveStreamToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteLeaveButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMoreToggleButton

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteStageEventListener
import io.dyte.core.models.DyteMediaPermission
import io.dyte.core.models.DyteMeetingType

/**
 * Control bar for live stream meetings. activate must be called once the meeting is available,
 * before any stage event.
 */
class DyteLiveStreamControlBarView : DyteControlBarView {
  private lateinit var micToggleButton: DyteMicToggleButton
  private lateinit var cameraToggleButton: DyteCameraToggleButton
  /**
   * This is nullable, unlike the other buttons. It is read through getMoreToggleButton and
   * activated with a safe call, so it is skipped if the lookup returns null.
   */
  private var _moreToggleButton: DyteMoreToggleButton? = null
  private lateinit var leaveButton: DyteLeaveButton
  private lateinit var liveStreamToggleButton: DyteLiveStreamToggleButton
  private lateinit var joinStageButton: DyteJoinLiveStreamButton

  /**
   * Each Space is hidden together with its button, so no empty gap is left where a button was
   * removed.
   */
  private lateinit var micToggleRightSpace: Space
  private lateinit var cameraToggleRightSpace: Space
  private lateinit var moreToggleRightSpace: Space
  private lateinit var liveStreamToggleRightSpace: Space
  private lateinit var joinStageRightSpace: Space

  /**
   * The stage listener is only registered after this has been set, so updateState never reads it
   * uninitialized.
   */
  private lateinit var meeting: DyteMobileClient

  /**
   * This is kept as a single instance so that the same object passed to addStageEventsListener can
   * later be passed to removeStageEventsListener.
   */
  private val selfStageEventListener = object : DyteStageEventListener {
    override fun onStageStatusUpdated(stageStatus: StageStatus) {
      super.onStageStatusUpdated(stageStatus)
      updateState()
    }
  }

  fun getMoreToggleButton(): DyteMoreToggleButton? {
    return _moreToggleButton
  }

  constructor(context: Context) : super(context) {
    init(null, 0)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(attrs, 0)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    init(attrs, defStyle)
  }

  /**
   * All three constructors end up here. inflate attaches the layout to this view, which is why the
   * findViewById calls below find its children.
   */
  private fun init(attrs: AttributeSet?, defStyle: Int) {
    inflate(context, R.layout.view_dyte_livestream_controlbar, this)

    micToggleButton = findViewById(R.id.dytemictoggle_dyte_livestream_controlbar)
    cameraToggleButton = findViewById(R.id.dytecameratoggle_dyte_livestream_controlbar)
    _moreToggleButton = findViewById(R.id.dytemoretoggle_dyte_livestream_controlbar)
    leaveButton = findViewById(R.id.dyteleavebutton_dyte_livestream_controlbar)
    liveStreamToggleButton = findViewById(R.id.dytelivestreamtoggle_dyte_livestream_controlbar)
    joinStageButton = findViewById(R.id.dytejoinstage_dyte_livestream_controlbar)

    micToggleRightSpace = findViewById(R.id.space_mictoggle_right_livestream_controlbar)
    cameraToggleRightSpace = findViewById(R.id.space_cameratoggle_right_livestream_controlbar)
    moreToggleRightSpace = findViewById(R.id.space_moretoggle_right_livestream_controlbar)
    liveStreamToggleRightSpace = findViewById(R.id.space_livestreamtoggle_right_livestream_controlbar)
    joinStageRightSpace = findViewById(R.id.space_joinstage_right_livestream_controlbar)
  }

  fun activate(meeting: DyteMobileClient) {
    this.meeting = meeting
    this.meeting.addStageEventsListener(this.selfStageEventListener)

    // The comparison with true treats a null permission as denied. For example, if canPublishAudio
    // is true but the status is OFF_STAGE, the mic and its space are hidden.
    if (meeting.localUser.permissions.media.canPublishAudio == true && meeting.stage.stageStatus == StageStatus.ON_STAGE) {
      visible(micToggleButton)
      micToggleButton.activate(meeting)
    } else {
      gone(micToggleRightSpace)
      gone(micToggleButton)
    }

    if (meeting.localUser.permissions.media.canPublishVideo == true && meeting.stage.stageStatus == StageStatus.ON_STAGE) {
      visible(cameraToggleButton)
      cameraToggleButton.activate(meeting)
    } else {
      gone(cameraToggleRightSpace)
      gone(cameraToggleButton)
    }

    // The more and leave buttons are activated without any permission or stage check.
    _moreToggleButton?.activate(meeting)

    leaveButton.activate(meeting)

    if (meeting.localUser.permissions.liveStream.canLiveStream == true) {
      visible(liveStreamToggleButton)
      liveStreamToggleButton.activate(meeting)
    } else {
      gone(liveStreamToggleRightSpace)
      gone(liveStreamToggleButton)
    }

    // This is true when either audio or video is CAN_REQUEST. For example, video CAN_REQUEST in a
    // meeting whose type is not GROUP_CALL shows the join stage button.
    val canJoinStage =
      meeting.localUser.permissions.media.video.permission == DyteMediaPermission.CAN_REQUEST || meeting.localUser.permissions.media.audioPermission == DyteMediaPermission.CAN_REQUEST
    if (canJoinStage && meeting.meta.meetingType != DyteMeetingType.GROUP_CALL) {
      visible(joinStageButton)
      joinStageButton.activate(meeting)
    } else {
      gone(joinStageButton)
      gone(joinStageRightSpace)
    }
  }

  /**
   * This reads the status from meeting.stage rather than the value passed to the callback. Any
   * status not listed below leaves visibility unchanged.
   */
  private fun updateState() {
    when (meeting.stage.stageStatus) {
      // These statuses hide the mic, camera and live stream controls but leave the join stage
      // button as it is.
      StageStatus.OFF_STAGE, StageStatus.REQUESTED_TO_JOIN_STAGE, StageStatus.REJECTED_TO_JOIN_STAGE -> {
        gone(micToggleRightSpace)
        gone(micToggleButton)
        gone(cameraToggleRightSpace)
        gone(cameraToggleButton)
        gone(liveStreamToggleRightSpace)
        gone(liveStreamToggleButton)
      }

      // These states show the mic and camera, bound to the meeting, and the live stream control
      // if activate found the permission for it.
      StageStatus.ACCEPTED_TO_JOIN_STAGE, StageStatus.ON_STAGE -> {
        visible(micToggleRightSpace)
        visible(micToggleButton)
        // Each time the status enters one of these states, the mic and camera buttons are
        // activated with the meeting again.
        micToggleButton.activate(meeting)
        visible(cameraToggleRightSpace)
        visible(cameraToggleButton)
        cameraToggleButton.activate(meeting)
        if (meeting.localUser.permissions.liveStream.canLiveStream == true) {
          visible(liveStreamToggleRightSpace)
          visible(liveStreamToggleButton)
        }
        visible(joinStageButton)
        visible(joinStageRightSpace)
      }

      else -> {}
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Registers again after a detach; the first registration is made by activate.
    if (this::meeting.isInitialized) this.meeting.addStageEventsListener(this.selfStageEventListener)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // A bar that was never activated has no listener to remove.
    if (this::meeting.isInitialized) this.meeting.removeStageEventsListener(this.selfStageEventListener)
  }
}
