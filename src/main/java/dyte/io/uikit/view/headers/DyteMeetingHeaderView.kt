/*
 * A meeting header that shows the meeting title, a line with the participant count and elapsed
 * time, a recording indicator, a camera switch button and a grid paginator. Construction only
 * binds the views and applies design tokens. activate must run before anything reads the lateinit
 * meeting: it fills the views, registers three event listeners and starts a one-second timer. The
 * timer ticks and participant updates both go through refreshMeetingMeta, which rewrites the meta
 * text and shows or hides the paginator. Detaching from the window removes the listeners and
 * cancels the timer, but only when activate has run.
 */
package dyte.io.uikit.view.headers

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteGridPaginatorView
import dyte.io.uikit.view.DyteRecordingIndicator
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DyteRecordingEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteRoomParticipants
import io.dyte.core.models.DyteScreenShareMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant
import io.dyte.core.models.WaitListStatus

class DyteMeetingHeaderView : ConstraintLayout {
  private lateinit var meetingTitleTextView: TextView
  private lateinit var meetingMetaTextView: TextView
  private lateinit var switchCameraImageView: ImageView
  private lateinit var recordingIndicator: DyteRecordingIndicator
  private lateinit var paginator: DyteGridPaginatorView
  private lateinit var meeting: DyteMobileClient

  /**
   * Shown as the elapsed time until the first timer tick replaces it.
   */
  private var meetingTimeElapsed = "00:00"
  /**
   * With a duration of Long.MAX_VALUE the countdown acts as an endless one-second ticker, so
   * onFinish has nothing to do. It is started only in activate, so every tick runs after meeting
   * is assigned.
   */
  private val timer =
      object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(millisUntilFinished: Long) {
          // Any exception from computing the time difference or refreshing the views is printed
          // and swallowed, so it does not propagate out of the timer callback.
          try {
            // Elapsed time is the difference between the current UTC time and the meeting's start
            // timestamp; Utils.getDiff decides how it is formatted.
            meetingTimeElapsed =
                Utils.getDiff(Utils.getUtcTimeNow(), meeting.meta.meetingStartedTimestamp)
            refreshMeetingMeta()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        override fun onFinish() {}
      }

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr
  ) {
    init()
  }

  constructor(
      context: Context,
      attrs: AttributeSet?,
      defStyleAttr: Int,
      defStyleRes: Int
  ) : super(context, attrs, defStyleAttr) {
    init()
  }

  /**
   * The defaulted parameter lets every constructor call init() and use the global tokens.
   */
  private fun init(uiTokens: DyteDesignTokens = tokens) {
    // Inflating attaches the layout's children to this view; the findViewById calls below only
    // succeed after this.
    inflate(context, R.layout.view_dyte_meeting_header, this)
    meetingTitleTextView = findViewById(R.id.textview_dyte_header_meeting_title)
    meetingMetaTextView = findViewById(R.id.textview_dyte_header_meeting_meta)
    switchCameraImageView = findViewById(R.id.imageview_dyte_header_switch_camera)
    recordingIndicator = findViewById(R.id.dyterecordingindicator_dyte_header)
    paginator = findViewById(R.id.imageview_dyte_grid_pagination)

    // Must follow the view lookups, because applying tokens styles recordingIndicator.
    applyDesignTokens(uiTokens)
    // The paginator is refreshed from the builder's global meeting, not from the meeting later
    // passed to activate.
    paginator.refresh(DyteUIKitBuilder.meeting)
  }

  /**
   * Only the RECORDING state shows the indicator; every other state hides it. activate uses this
   * to match the current state before any recording event arrives.
   */
  private fun refreshRecordingIndicator() {
    if (meeting.recording.recordingState == DyteRecordingState.RECORDING) {
      showRecordingIndicator()
    } else {
      hideRecordingIndicator()
    }
  }

  private fun refreshMeetingMeta() {
    // For example, 3 joined participants and an elapsed time of "01:05" give "3 participants ●
    // 01:05".
    meetingMetaTextView.text =
        "${meeting.participants.joined.size} participants \u25cf $meetingTimeElapsed"

    // The paginator is hidden only when the page count is exactly 1; any other count, 0 included,
    // shows it.
    if (meeting.participants.pageCount == 1) {
      ViewUtils.gone(paginator)
    } else {
      ViewUtils.visible(paginator)
    }
  }

  /**
   * Only the start and end callbacks change the view; the other overrides just call the interface
   * defaults.
   */
  private val recordingEventsListener =
      object : DyteRecordingEventsListener {
        override fun onMeetingRecordingStarted() {
          super.onMeetingRecordingStarted()
          showRecordingIndicator()
        }

        override fun onMeetingRecordingEnded() {
          super.onMeetingRecordingEnded()
          hideRecordingIndicator()
        }
        override fun onMeetingRecordingStateUpdated(updatedRecordingState: DyteRecordingState) {
          super.onMeetingRecordingStateUpdated(updatedRecordingState)
        }

        override fun onMeetingRecordingStopError(exception: Exception) {
          super.onMeetingRecordingStopError(exception)
        }
      }

  /**
   * Of these callbacks only onVideoUpdate acts: the switch camera button is shown only while the
   * local video is enabled.
   */
  private val selfEventsListener =
      object : DyteSelfEventsListener {
        override fun onRemovedFromMeeting() {
          super.onRemovedFromMeeting()
        }

        override fun onRoomMessage(message: String) {
          super.onRoomMessage(message)
        }

        override fun onVideoUpdate(videoEnabled: Boolean) {
          super.onVideoUpdate(videoEnabled)
          if (videoEnabled) {
            ViewUtils.visible(switchCameraImageView)
          } else {
            ViewUtils.gone(switchCameraImageView)
          }
        }

        override fun onAudioUpdate(audioEnabled: Boolean) {
          super.onAudioUpdate(audioEnabled)
        }

        override fun onWaitListStatusUpdate(waitingStatus: WaitListStatus) {
          super.onWaitListStatusUpdate(waitingStatus)
        }

        override fun onMeetingRoomJoinedWithoutCameraPermission() {
          super.onMeetingRoomJoinedWithoutCameraPermission()
        }

        override fun onMeetingRoomJoinedWithoutMicPermission() {
          super.onMeetingRoomJoinedWithoutMicPermission()
        }

        override fun onAudioDevicesUpdated() {
          super.onAudioDevicesUpdated()
        }

        override fun onProximityChanged(near: Boolean) {
          super.onProximityChanged(near)
        }

        override fun onUpdate(participant: DyteSelfParticipant) {
          super.onUpdate(participant)
        }
      }

  /**
   * Only onUpdate changes the view, by refreshing the participant count and the paginator
   * visibility; the other overrides call the defaults.
   */
  private val participantEventsListener =
      object : DyteParticipantEventsListener {
        override fun onScreenSharesUpdated() {
          super.onScreenSharesUpdated()
        }

        override fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
          super.onActiveSpeakerChanged(participant)
        }

        override fun onNoActiveSpeaker() {
          super.onNoActiveSpeaker()
        }

        override fun onActiveParticipantsChanged(
            activeParticipants: List<DyteJoinedMeetingParticipant>
        ) {
          super.onActiveParticipantsChanged(activeParticipants)
        }

        override fun onScreenShareStarted(screenShareMeetingParticipant: DyteScreenShareMeetingParticipant) {
          super.onScreenShareStarted(screenShareMeetingParticipant)
        }

        override fun onScreenShareEnded(screenShareMeetingParticipant: DyteScreenShareMeetingParticipant) {
          super.onScreenShareEnded(screenShareMeetingParticipant)
        }

        override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
          super.onParticipantJoin(participant)
        }

        override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
          super.onParticipantLeave(participant)
        }

        override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {
          super.onParticipantPinned(participant)
        }

        override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
          super.onParticipantUnpinned(participant)
        }

        override fun onUpdate(participants: DyteRoomParticipants) {
          super.onUpdate(participants)
          refreshMeetingMeta()
        }

        override fun onVideoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) {
          super.onVideoUpdate(videoEnabled, participant)
        }

        override fun onAudioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) {
          super.onAudioUpdate(audioEnabled, participant)
        }
      }

  /**
   * If no device is selected, currentVideoDevice?.type is null, so the first device with a
   * non-null type is chosen.
   */
  private fun onSwitchCameraClicked() {
    val currentVideoDevice = meeting.localUser.getSelectedVideoDevice()
    // switch to the first camera facing another way than the current one, if there is any
    meeting.localUser.getVideoDevices()
        .firstOrNull { videoDevice -> videoDevice.type != currentVideoDevice?.type }
        ?.let { meeting.localUser.setVideoDevice(it) }
  }

  private fun showRecordingIndicator() {
    recordingIndicator.visibility = View.VISIBLE
  }

  private fun hideRecordingIndicator() {
    recordingIndicator.visibility = View.GONE
  }

  /**
   * Public so the header can be restyled after construction. It relies on recordingIndicator
   * having been bound in init.
   */
  fun applyDesignTokens(uiTokens: DyteDesignTokens) {
    setBackgroundColor(uiTokens.colors.background.shade900)
    recordingIndicator.applyUiTokens(uiTokens)
  }

  /**
   * The meeting must be assigned before the refresh calls, because both refresh functions read it.
   */
  fun activate(meeting: DyteMobileClient) {
    this.meeting = meeting
    meetingTitleTextView.text = this.meeting.meta.meetingTitle
    refreshMeetingMeta()
    refreshRecordingIndicator()
    // The click listener is attached here and not in init, because the camera switch needs a
    // meeting.
    switchCameraImageView.setOnClickListener { onSwitchCameraClicked() }
    // Registering the listeners after the initial refreshes keeps the views in step with later
    // events; there is no matching removal here, only in onDetachedFromWindow.
    this.meeting.addSelfEventsListener(selfEventsListener)
    this.meeting.addRecordingEventsListener(recordingEventsListener)
    this.meeting.addParticipantEventsListener(participantEventsListener)
    timer.start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // A view detached before activate has no meeting, and reading the lateinit property would
    // throw UninitializedPropertyAccessException.
    if (!this::meeting.isInitialized) return
    meeting.removeSelfEventsListener(selfEventsListener)
    meeting.removeParticipantEventsListener(participantEventsListener)
    meeting.removeRecordingEventsListener(recordingEventsListener)
    // Cancelling stops the endless ticker, which would otherwise keep reading the meeting and
    // updating a detached view every second.
    timer.cancel()
  }
}
