/*
 * Presents an in-meeting options sheet with rows for participants, polls, settings, plugins,
 * recording, chat, mute all and screen share. Each row is shown or hidden from the local user's
 * permissions and the meeting type, and opens a child sheet or calls a meeting action when tapped.
 * onViewCreated binds every view, decides visibility and attaches click handlers, then registers
 * six event listeners on the meeting client; onDestroyView removes all of them. Listener callbacks
 * feed into the refresh methods, which rewrite labels, icons and click handlers from the client's
 * current state rather than from the event payload. The three unread dots are driven both by
 * listener events and by the UI kit's shared flags.
 */
package dyte.io.uikit.screens.meetingoptions

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.screens.chat.DyteChatBottomSheet
import dyte.io.uikit.screens.participant.DyteParticipantsFragment
import dyte.io.uikit.screens.plugins.DytePluginsBottomSheet
import dyte.io.uikit.screens.polls.DytePollsBottomSheet
import dyte.io.uikit.screens.settings.DyteSettingsBottomsheet
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.utils.ViewUtils

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePollEventsListener
import io.dyte.core.listeners.DyteRecordingEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.listeners.DyteStageEventListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMediaPermission
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.DyteParticipant
import io.dyte.core.models.DyteRoomParticipants
import io.dyte.core.models.DyteSelfParticipant
import io.dyte.core.models.DyteVideoDevice
import io.dyte.core.models.WaitListStatus
import io.dyte.core.network.info.SelfPermissions

/**
 * A no-argument constructor lets the fragment manager recreate the sheet after a configuration
 * change or process restore.
 */
class DyteMeetingOptionBottomSheet() : BottomSheetDialogFragment() {

    /**
     * These views are lateinit and assigned in onViewCreated. Reading one earlier throws
     * UninitializedPropertyAccessException, which is why the listeners that touch them are
     * registered only after every assignment.
     */
    private lateinit var viewParticipants: View
    private lateinit var viewSettings: View
    private lateinit var viewPlugins: View
    private lateinit var viewChat: View
    private lateinit var viewRecording: View
    private lateinit var viewMuteAll: View
    private lateinit var tvRecording: TextView
    private lateinit var viewScreenShare: View
    private lateinit var tvScreenShare: TextView
    private lateinit var ivScreenShare: ImageView
    /**
     * Warning-tinted badge that refreshScreenShareState shows once the number of current screen
     * shares has reached the allowed maximum.
     */
    private lateinit var ivScreenShareLimitReached: ImageView
    /**
     * Unread dots over the chat, poll and participant rows. Listeners and the refresh*Dot methods
     * toggle them.
     */
    private lateinit var viewNewChat: View
    private lateinit var viewNewPoll: View
    private lateinit var viewNewParticipant: View

    /**
     * Any chat update shows the unread dot at once, without consulting the UI kit's unread flag.
     * The other overrides here only defer to the interface defaults.
     */
    private val chatEventsListener: DyteChatEventsListener = object : DyteChatEventsListener {
        override fun onChatUpdates(messages: List<DyteChatMessage>) {
            super.onChatUpdates(messages)
            ViewUtils.visible(viewNewChat)
        }

        override fun onNewChatMessage(message: DyteChatMessage) {
            super.onNewChatMessage(message)
        }

        override fun onMessageRateLimitReset() {
            super.onMessageRateLimitReset()
        }
    }

    /**
     * Only a newly created poll reveals the poll dot; bulk poll updates leave it as it is.
     */
    private val pollEventsListener: DytePollEventsListener = object : DytePollEventsListener {
        override fun onPollUpdates(pollMessages: List<DytePollMessage>) {
            super.onPollUpdates(pollMessages)
        }

        override fun onNewPoll(poll: DytePollMessage) {
            super.onNewPoll(poll)
            ViewUtils.visible(viewNewPoll)
        }
    }

    /**
     * Registered only when the user may trigger recording. These callbacks rebuild the recording
     * row from meeting.recording.recordingState after each transition.
     */
    private val recordingEventsListener: DyteRecordingEventsListener =
        object : DyteRecordingEventsListener {
            override fun onMeetingRecordingStarted() {
                super.onMeetingRecordingStarted()
                // Events can arrive after the sheet is detached. The isAdded check returns early
                // then, because requireContext and requireView throw once the fragment has no host
                // or view.
                if (!isAdded) return
                refreshRecordingState()
            }

            // A failed stop still refreshes the row, so its label and click action match whatever
            // state the recording ended up in.
            override fun onMeetingRecordingStopError(e: Exception) {
                super.onMeetingRecordingStopError(e)
                if (!isAdded) return
                Utils.showToast(
                    requireContext(),
                    requireView(),
                    "Failed to stop recording, Please try again later",
                )
                refreshRecordingState()
            }

            override fun onMeetingRecordingEnded() {
                super.onMeetingRecordingEnded()
                if (!isAdded) return
                refreshRecordingState()
            }

            override fun onMeetingRecordingPauseError(e: Exception) {
                super.onMeetingRecordingPauseError(e)
            }

            override fun onMeetingRecordingResumeError(e: Exception) {
                super.onMeetingRecordingResumeError(e)
            }

            override fun onMeetingRecordingStateUpdated(state: DyteRecordingState) {
                super.onMeetingRecordingStateUpdated(state)
            }
        }

    /**
     * Of the self events, only screen share start and stop act. Both rebuild the share row's
     * label, icon and limit badge from the local user's current state.
     */
    private val selfEventsListener: DyteSelfEventsListener = object : DyteSelfEventsListener {
        override fun onUpdate(participant: DyteSelfParticipant) {
            super.onUpdate(participant)
        }

        override fun onPermissionsUpdated(permission: SelfPermissions) {
            super.onPermissionsUpdated(permission)
        }

        override fun onVideoUpdate(videoEnabled: Boolean) {
            super.onVideoUpdate(videoEnabled)
        }

        override fun onScreenShareStarted() {
            super.onScreenShareStarted()
            refreshScreenShareState()
        }

        override fun onAudioUpdate(audioEnabled: Boolean) {
            super.onAudioUpdate(audioEnabled)
        }

        override fun onScreenShareStopped() {
            super.onScreenShareStopped()
            refreshScreenShareState()
        }

        @Deprecated("Please use DyteStageEventListener.onStageStatusUpdated()")
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            super.onStageStatusUpdated(stageStatus)
        }

        override fun onMeetingRoomJoinedWithoutCameraPermission() {
            super.onMeetingRoomJoinedWithoutCameraPermission()
        }

        override fun onMeetingRoomJoinedWithoutMicPermission() {
            super.onMeetingRoomJoinedWithoutMicPermission()
        }

        override fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {
            super.onWaitListStatusUpdate(waitListStatus)
        }

        override fun onRoomMessage(type: String, payload: Map<String, Any>) {
            super.onRoomMessage(type, payload)
        }

        override fun onScreenShareStartFailed(reason: String) {
            super.onScreenShareStartFailed(reason)
        }

        override fun onVideoDeviceChanged(videoDevice: DyteVideoDevice) {
            super.onVideoDeviceChanged(videoDevice)
        }

        override fun onAudioDevicesUpdated() {
            super.onAudioDevicesUpdated()
        }

        override fun onRemovedFromMeeting() {
            super.onRemovedFromMeeting()
        }

        override fun onProximityChanged(isNear: Boolean) {
            super.onProximityChanged(isNear)
        }
    }

    /**
     * Only onScreenSharesUpdated acts here. A change in the room's share count can move the row
     * across the limit; for example, going from one share to none un-dims a row capped at one.
     */
    private val participantEventsListener: DyteParticipantEventsListener =
        object : DyteParticipantEventsListener {
            override fun onUpdate(participants: DyteRoomParticipants) {
                super.onUpdate(participants)
            }

            override fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
                super.onActiveSpeakerChanged(participant)
            }

            override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
                super.onParticipantJoin(participant)
            }

            override fun onAudioUpdate(
                audioEnabled: Boolean,
                participant: DyteMeetingParticipant,
            ) {
                super.onAudioUpdate(audioEnabled, participant)
            }

            override fun onAllParticipantsUpdated(allParticipants: List<DyteParticipant>) {
                super.onAllParticipantsUpdated(allParticipants)
            }

            override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
                super.onParticipantLeave(participant)
            }

            override fun onActiveParticipantsChanged(
                active: List<DyteJoinedMeetingParticipant>,
            ) {
                super.onActiveParticipantsChanged(active)
            }

            override fun onScreenShareEnded(participant: DyteJoinedMeetingParticipant) {
                super.onScreenShareEnded(participant)
            }

            override fun onNoActiveSpeaker() {
                super.onNoActiveSpeaker()
            }

            override fun onVideoUpdate(
                videoEnabled: Boolean,
                participant: DyteMeetingParticipant,
            ) {
                super.onVideoUpdate(videoEnabled, participant)
            }

            override fun onScreenShareStarted(participant: DyteJoinedMeetingParticipant) {
                super.onScreenShareStarted(participant)
            }

            override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {
                super.onParticipantPinned(participant)
            }

            override fun onScreenSharesUpdated() {
                super.onScreenSharesUpdated()
                refreshScreenShareState()
            }

            override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
                super.onParticipantUnpinned(participant)
            }
        }

    /**
     * A stage status change reruns refreshScreenShareState to update the label and icon. Whether
     * the row is visible is not recomputed here.
     */
    private val stageEventListener = object : DyteStageEventListener {
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            super.onStageStatusUpdated(stageStatus)
            refreshScreenShareState()
        }

        override fun onPresentRequestReceived() {
            super.onPresentRequestReceived()
        }

        @Suppress("DEPRECATION")
        @Deprecated("use onParticipantStartedPresenting() instead",
            ReplaceWith("onParticipantStartedPresenting(participant)"))
        override fun onPresentRequestAccepted(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestAccepted(participant)
        }

        override fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestAdded(participant)
        }

        override fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestClosed(participant)
        }

        override fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestRejected(participant)
        }

        override fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestWithdrawn(participant)
        }

        override fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantStartedPresenting(participant)
        }

        override fun onAddedToStage() {
            super.onAddedToStage()
        }

        override fun onRemovedFromStage() {
            super.onRemovedFromStage()
        }

        override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {
            super.onStageRequestsUpdated(accessRequests)
        }

        override fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantStoppedPresenting(participant)
        }

        override fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantRemovedFromStage(participant)
        }
    }

    /**
     * Resolved on first access, which happens in onViewCreated, and then cached for the fragment's
     * lifetime.
     */
    private val meeting: DyteMobileClient by lazy(DyteMeetingOptionBottomSheetMeetingGetter)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog style has to be set before the dialog is built in onCreateDialog, so it is
        // applied at the start of onCreate.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.meeting_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val meetingOptionsContainer = view.findViewById<View>(R.id.rlMeetingOptions)
        // The eight radii values are x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the two top corners get the token radius, so the sheet is rounded on
        // top and flat where it meets the screen bottom.
        val shape = GradientDrawable()
        shape.setColor(tokens.colors.background.shade900)
        // The radius token is scaled by display density, so the same size gives equal physical
        // rounding across screens.
        val radius = tokens.borderRadius.getRadius(
            DyteBorderRadiusToken.BorderRadiusSize.TWO,
            requireContext().resources.displayMetrics.density)
        shape.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        meetingOptionsContainer.background = shape

        // Participants
        viewParticipants = view.findViewById(R.id.rlParticipant)
        viewNewParticipant = view.findViewById(R.id.newParticipant)
        // A tap first clears the waitlist dot, then opens the participants sheet as a child of
        // this sheet. The observer added to that sheet's lifecycle receives this fragment.
        viewParticipants.setOnClickListener {
            ViewUtils.gone(viewNewParticipant)
            val dyteParticipantsFragment = DyteParticipantsFragment()
            dyteParticipantsFragment.lifecycle.addObserver(ParticipantsDotObserver(this))
            dyteParticipantsFragment.show(childFragmentManager,
                DyteMeetingOptionBottomSheet::class.java.simpleName)
        }

        // In livestreams, only show participants to users who can accept requests
        if (meeting.meta.meetingType == DyteMeetingType.LIVESTREAM) {
            if (meeting.localUser.permissions.host.canAcceptRequests) {
                ViewUtils.visible(viewParticipants)
            } else {
                ViewUtils.gone(viewParticipants)
            }
        }

        // Polls
        val pollsView = view.findViewById<RelativeLayout>(R.id.rlPoll)
        viewNewPoll = view.findViewById(R.id.newPoll)
        // The poll row is hidden only when the user can neither create nor view polls; either
        // permission alone keeps it and its click handler.
        if (!meeting.localUser.permissions.polls.canCreate && !meeting.localUser.permissions.polls.canView) {
            ViewUtils.gone(pollsView)
        } else {
            ViewUtils.visible(pollsView)
            pollsView.setOnClickListener {
                // As with participants, the dot is cleared on tap and the child sheet's lifecycle
                // observer is given this fragment.
                ViewUtils.gone(viewNewPoll)
                val dytePollsBottomSheet = DytePollsBottomSheet()
                dytePollsBottomSheet.lifecycle.addObserver(PollsDotObserver(this))
                dytePollsBottomSheet.show(childFragmentManager,
                    DytePollsBottomSheet::class.java.simpleName)
            }
        }

        // Settings
        viewSettings = view.findViewById(R.id.rlSettings)
        // Settings is always available. Its sheet is opened through childFragmentManager, so the
        // child is tied to this sheet's lifecycle.
        viewSettings.setOnClickListener {
            val settingsFragment = DyteSettingsBottomsheet()
            settingsFragment.show(childFragmentManager,
                DyteMeetingOptionBottomSheet::class.java.simpleName)
        }

        // Plugins
        viewPlugins = view.findViewById(R.id.rlPlugins)
        // The plugins row is shown and given a click handler only with launch permission;
        // otherwise it is hidden and has no handler.
        if (meeting.localUser.permissions.plugins.canLaunch) {
            ViewUtils.visible(viewPlugins)
            viewPlugins.setOnClickListener {
                val dytePluginsBottomSheet = DytePluginsBottomSheet()
                dytePluginsBottomSheet.show(childFragmentManager,
                    DyteMeetingOptionBottomSheet::class.java.simpleName)
            }
        } else {
            ViewUtils.gone(viewPlugins)
        }

        // Recording
        viewRecording = view.findViewById(R.id.rlRecording)
        tvRecording = view.findViewById(R.id.tvRecording)
        // refreshRecordingState runs before the listener is attached, so the row has a label and
        // action even if no recording event ever arrives.
        if (meeting.localUser.permissions.host.canTriggerRecording) {
            ViewUtils.visible(viewRecording)
            refreshRecordingState()
            meeting.addRecordingEventsListener(recordingEventsListener)
        } else {
            ViewUtils.gone(viewRecording)
        }

        // Chat
        viewChat = view.findViewById(R.id.rlChat)
        viewNewChat = view.findViewById(R.id.newChat)
        viewChat.setOnClickListener {
            // The UI kit's new-chat state is reset before the chat sheet opens. ChatDotObserver is
            // then attached to that sheet's lifecycle and receives this fragment.
            DyteUIKitBuilder.dyteUIKit.resetNewChat()
            val dyteChatBottomSheet = DyteChatBottomSheet()
            dyteChatBottomSheet.lifecycle.addObserver(ChatDotObserver(this))
            dyteChatBottomSheet.show(childFragmentManager,
                DyteMeetingOptionBottomSheet::class.java.simpleName)
        }

        // MuteAll
        viewMuteAll = view.findViewById(R.id.rlMuteAll)
        if (meeting.localUser.permissions.host.canMuteAudio) {
            ViewUtils.visible(viewMuteAll)
            viewMuteAll.setOnClickListener {
                // Mutes every participant through the client and closes the sheet at once, without
                // waiting for a result.
                meeting.participants.disableAllAudio()
                dismiss()
            }
        } else {
            ViewUtils.gone(viewMuteAll)
        }

        // Screenshare
        viewScreenShare = view.findViewById(R.id.rlScreenShare)
        tvScreenShare = view.findViewById(R.id.ssLable)
        ivScreenShare = view.findViewById(R.id.ivScreenShare)
        ivScreenShareLimitReached = view.findViewById(R.id.ivScreenShareLimitReached)
        // Whether the share row is visible is decided here, once. Later events change only its
        // label, icon, alpha and limit badge.
        refreshScreenShareButton()

        // Chat observer
        meeting.addChatEventsListener(chatEventsListener)
        // Self events observer
        meeting.addSelfEventsListener(selfEventsListener)
        // Poll events Observer
        meeting.addPollEventsListener(pollEventsListener)
        // Stage Events
        meeting.addStageEventsListener(stageEventListener)
        // Participants
        meeting.addParticipantEventsListener(participantEventsListener)

        // Once the listeners are attached, the three dots are set from the UI kit's shared flags
        // rather than waiting for a new event.
        refreshChatDot()
        refreshPollsDot()
        refreshParticipantsDot()
    }

    /**
     * The click handler reads screenshareEnabled at tap time, so one handler serves both stop and
     * start.
     */
    private fun refreshScreenShareButton() {
        if (shouldShowScreenShareButton()) {
            viewScreenShare.setOnClickListener {
                if (meeting.localUser.screenshareEnabled) {
                    // Stopping leaves the sheet open; the label flips when onScreenShareStopped
                    // arrives.
                    meeting.localUser.disableScreenshare()
                } else {
                    // The limit falls back to 1 when no user config is available. Example: with
                    // maxScreenShareCount 2 and 2 active shares, 2 < 2 is false and the toast
                    // appears; with 1 active share, sharing starts and the sheet closes.
                    val mCount = meeting.localUser.permissions.userConfig?.maxScreenShareCount ?: 1
                    if (meeting.participants.screenShares.size < mCount) {
                        meeting.localUser.enableScreenshare()
                        dismiss()
                    } else {
                        Toast.makeText(requireContext(), "Limit reached", Toast.LENGTH_LONG).show()
                    }
                }
            }
            refreshScreenShareState()
            ViewUtils.visible(viewScreenShare)
        } else {
            ViewUtils.gone(viewScreenShare)
        }
    }

    /**
     * Internal rather than private, so other code in this module can re-sync the dot with the UI
     * kit's unread-chat flag.
     */
    internal fun refreshChatDot() {
        if (DyteUIKitBuilder.dyteUIKit.isUnreadChatAvailable) {
            ViewUtils.visible(viewNewChat)
        } else {
            ViewUtils.gone(viewNewChat)
        }
    }

    /**
     * Same pattern as refreshChatDot, driven by the UI kit's new-poll flag.
     */
    internal fun refreshPollsDot() {
        if (DyteUIKitBuilder.dyteUIKit.isNewPollAvailable) {
            ViewUtils.visible(viewNewPoll)
        } else {
            ViewUtils.gone(viewNewPoll)
        }
    }

    /**
     * Same pattern, driven by the UI kit's new-waitlist-participant flag.
     */
    internal fun refreshParticipantsDot() {
        if (DyteUIKitBuilder.dyteUIKit.isNewWaitlistParticipantAvailable) {
            ViewUtils.visible(viewNewParticipant)
        } else {
            ViewUtils.gone(viewNewParticipant)
        }
    }

    /**
     * Every branch replaces the row's click listener, so a handler from an earlier state cannot
     * fire. The when covers each recording state listed.
     */
    private fun refreshRecordingState() {
        when (meeting.recording.recordingState) {
            DyteRecordingState.IDLE -> {
                tvRecording.text = "Start recording"
                viewRecording.setOnClickListener {
                    meeting.recording.start()
                }
            }
            DyteRecordingState.RECORDING -> {
                tvRecording.text = "Stop recording"
                viewRecording.setOnClickListener {
                    meeting.recording.stop()
                }
            }
            // An empty listener makes taps do nothing while recording starts, so start is not
            // requested twice.
            DyteRecordingState.STARTING -> {
                tvRecording.text = "Starting"
                viewRecording.setOnClickListener {

                }
            }
            // PAUSED and STOPPING share the Stopping label and an inert tap.
            DyteRecordingState.PAUSED,
            DyteRecordingState.STOPPING,
            -> {
                tvRecording.text = "Stopping"
                viewRecording.setOnClickListener {

                }
            }
        }
    }

    /**
     * While sharing, only the label and icon change. Alpha and the limit badge keep whatever the
     * last non-sharing call set.
     */
    private fun refreshScreenShareState() {
        if (meeting.localUser.screenshareEnabled) {
            tvScreenShare.text = "Stop Screenshare"
            ivScreenShare.setImageResource(R.drawable.stop_screenshare)
        } else {
            val mCount = meeting.localUser.permissions.userConfig?.maxScreenShareCount ?: 1
            // Example: with a limit of 1 and no active shares, 0 < 1 holds, so the row is fully
            // opaque and has no badge. With one active share, 1 < 1 fails, so the row dims to 0.4
            // and the badge is tinted with the warning token.
            if (meeting.participants.screenShares.size < mCount) {
                viewScreenShare.alpha = 1F
                ViewUtils.gone(ivScreenShareLimitReached)
            } else {
                viewScreenShare.alpha = 0.4F
                ivScreenShareLimitReached.imageTintList =
                    ColorStateList.valueOf(DyteUIKitBuilder.dyteUIKit.designTokens.colors.status.warning)
                ViewUtils.visible(ivScreenShareLimitReached)
            }
            tvScreenShare.text = "Start Screenshare"
            ivScreenShare.setImageResource(R.drawable.screenshare)
        }
    }

    /**
     * Removes every listener added in onViewCreated, so callbacks stop reaching views of the
     * destroyed hierarchy. The recording listener is removed even when it was never added.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        meeting.removeRecordingEventsListener(recordingEventsListener)
        meeting.removeChatEventsListener(chatEventsListener)
        meeting.removeSelfEventsListener(selfEventsListener)
        meeting.removePollEventsListener(pollEventsListener)
        meeting.removeStageEventsListener(stageEventListener)
        meeting.removeParticipantEventsListener(participantEventsListener)
    }

    /**
     * Called only from refreshScreenShareButton. The when is an expression over the meeting-type
     * enum, so a new type fails to compile until it is handled here. Audio rooms, livestreams and
     * chat never show the row. Webinars show it only to a user currently on stage, and group calls
     * only when the screenshare media permission is ALLOWED.
     */
    private fun shouldShowScreenShareButton(): Boolean {
        val screenShareMediaPermission = meeting.localUser.permissions.media.screenshare
        return when (meeting.meta.meetingType) {
            DyteMeetingType.AUDIO_ROOM,
            DyteMeetingType.LIVESTREAM,
            DyteMeetingType.CHAT,
            -> false
            DyteMeetingType.WEBINAR -> meeting.localUser.stageStatus == StageStatus.ON_STAGE
            DyteMeetingType.GROUP_CALL -> screenShareMediaPermission == DyteMediaPermission.ALLOWED
        }
    }
}
