/*
 * Shows a meeting header bar with the title, a line giving the joined-participant count and
 * elapsed time, a recording indicator and a camera-switch button. Construction inflates the layout
 * and caches the child views. activate() must then be called with a client: it fills the texts,
 * registers three event listeners and starts a one-second timer. Timer ticks and participant
 * updates both rewrite the meta line through refreshMeetingMeta, while recording events toggle the
 * indicator. Detaching from the window unregisters the listeners and cancels the timer.
 */
package dyte.io.uikit.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dyte.io.uikit.R
import dyte.io.uikit.Utils
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.controllers.GridPagesInfo
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteRoomParticipants

class DyteHeaderView : ConstraintLayout {
    private lateinit var meetingTitleTextView: TextView
    private lateinit var meetingMetaTextView: TextView
    private lateinit var switchCameraImageView: ImageView

    private lateinit var recordingIndicator: DyteRecordingIndicator

    private var meeting: DyteMobileClient? = null
    /**
     * Shown in the meta line until the first timer tick replaces it with a value from
     * Utils.getDiff.
     */
    private var meetingTimeElapsed: String = "00:00"

    /**
     * Counting down from Long.MAX_VALUE in 1000 ms steps makes this a repeating one-second ticker
     * that stops only when cancelled. Each tick recomputes the elapsed text from the current UTC
     * time and the meeting's start timestamp.
     */
    private val timer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            meeting?.let {
                meetingTimeElapsed = Utils.getDiff(Utils.getUtcTimeNow(), it.meta.meetingStartedTimestamp)
                refreshMeetingMeta()
            }
        }

        override fun onFinish() {
            // Do nothing
        }

    }

    /**
     * init() first applies the default tokens, and then the tokens passed here override them.
     */
    constructor(context: Context, uiTokens: DyteDesignTokens = tokens): super(context) {
        init()
        applyUiTokens(uiTokens)
    }
    constructor(context: Context): super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Every constructor calls this, and it must run before applyUiTokens or any refresh because
     * those touch the lateinit views assigned here.
     */
    private fun init(uiTokens: DyteDesignTokens = tokens) {
        inflate(context, R.layout.view_dyte_header, this)

        meetingTitleTextView = findViewById(R.id.textview_dyte_header_meeting_title)
        meetingMetaTextView = findViewById(R.id.textview_dyte_header_meeting_meta)
        switchCameraImageView = findViewById(R.id.imageview_dyte_header_switch_camera)
        recordingIndicator = findViewById(R.id.dyterecordingindicator_dyte_header)

        applyUiTokens(uiTokens)
    }

    fun applyUiTokens(uiTokens: DyteDesignTokens) {
        setBackgroundColor(uiTokens.colors.background.shade900)

        meetingTitleTextView.setTextColor(uiTokens.colors.text.onBackground.shade1000)
        meetingMetaTextView.setTextColor(uiTokens.colors.text.onBackground.shade700)
        switchCameraImageView.imageTintList = ColorStateList.valueOf(uiTokens.colors.text.onBackground.shade1000)

        recordingIndicator.applyUiTokens(uiTokens)
    }

    /**
     * Listeners added here are removed only in onDetachedFromWindow.
     */
    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting

        meetingTitleTextView.text = meeting.meta.meetingTitle
        refreshMeetingMeta()

        refreshRecordingIndicator()

        switchCameraImageView.setOnClickListener { onSwitchCameraClicked() }

        meeting.addSelfEventsListener(selfEventsListener)
        meeting.addMeetingRoomEventsListener(meetingRoomEventsListener)
        meeting.addParticipantEventsListener(participantEventsListener)

        timer.start()
    }

    /**
     * Removal needs the same listener objects that activate registered, which is why they are kept
     * as fields.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        meeting?.removeSelfEventsListener(selfEventsListener)
        meeting?.removeParticipantEventsListener(participantEventsListener)
        meeting?.removeMeetingRoomEventsListener(meetingRoomEventsListener)

        timer.cancel()
    }

    private val meetingRoomEventsListener = object : DyteMeetingRoomEventsListener {
        override fun onMeetingRecordingStarted() {
            super.onMeetingRecordingStarted()
            showRecordingIndicator()
        }

        override fun onMeetingRecordingEnded() {
            super.onMeetingRecordingEnded()
            hideRecordingIndicator()
        }

    }

    private val selfEventsListener = object : DyteSelfEventsListener {
        override fun onMeetingRoomDisconnected() {
            super.onMeetingRoomDisconnected()
            // Once the room disconnects the timer stops, so the elapsed time in the meta line
            // freezes at its last value.
            timer.cancel()
        }
    }

    private val participantEventsListener = object : DyteParticipantEventsListener {
        override fun onParticipantsUpdated(
            participants: DyteRoomParticipants,
            gridPagesInfo: GridPagesInfo
        ) {
            super.onParticipantsUpdated(participants, gridPagesInfo)
            // Keeps the participant count current between timer ticks, and it refreshes alongside
            // the elapsed time, not on its own.
            refreshMeetingMeta()
        }
    }

    private fun refreshRecordingIndicator() {
        if (this.meeting == null) return

        // Any state other than RECORDING, including a null recording controller, hides the
        // indicator.
        val recordingState = meeting?.recording?.recordingState
        if (recordingState == DyteRecordingState.RECORDING) {
            showRecordingIndicator()
        } else {
            hideRecordingIndicator()
        }
    }

    private fun refreshMeetingMeta() {
        if (meeting == null) return
        // With 5 joined participants and 03:12 elapsed, the line reads "5 participants ● 03:12".
        meetingMetaTextView.text = "${meeting?.participants?.joined?.size} participants ● $meetingTimeElapsed"
    }

    private fun onSwitchCameraClicked() {
        meeting?.let {
            // Inside the firstOrNull lambda below, it is the candidate device, while the outer it
            // (the client) is used for switchCamera.
            val videoDeviceInUse = it.localUser.selectedVideoDevice
            val videoDevices = it.localUser.videoDevices

            // Switch to the first camera facing a different way than the current one, if there is any
            videoDevices.firstOrNull {
                // If every device shares the current device's type, for example when there is only
                // one camera, no switch happens.
                videoDeviceInUse.type != it.type
            }?.let { device -> it.localUser.switchCamera(device) }
        }
    }

    private fun showRecordingIndicator() {
        recordingIndicator.visibility = View.VISIBLE
    }

    private fun hideRecordingIndicator() {
        // GONE rather than INVISIBLE frees the indicator's space in the ConstraintLayout.
        recordingIndicator.visibility = View.GONE
    }
}
