/*
 * Shows a bottom-sheet menu of meeting actions. Each row either opens another sheet through this
 * fragment's childFragmentManager or calls the shared meeting client directly. The plugins,
 * recording and mute-all rows depend on the local user's permissions, which are read once in
 * onViewCreated. The recording row's label and click action come from refreshRecordingState. That
 * method runs at setup and again whenever the registered listener reports a recording change. The
 * listener is added only for users who may start recording, and it is removed in onDestroyView.
 */
package dyte.io.uikit.screens.meetingoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.Utils
import dyte.io.uikit.screens.chat.ChatBottomSheet
import dyte.io.uikit.screens.participant.ParticipantsFragment
import dyte.io.uikit.screens.plugins.PluginsBottomSheet
import dyte.io.uikit.screens.polls.PollsBottomSheet
import dyte.io.uikit.screens.settings.DyteSettingsFragment
import dyte.io.uikit.utils.ViewUtils.gone
import dyte.io.uikit.utils.ViewUtils.visible

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.models.DyteChatMessage
import io.dyte.core.models.DytePollMessage

class MeetingOptionBottomSheet : BottomSheetDialogFragment() {
    private lateinit var viewParticipants: View
    private lateinit var viewSettings: View
    private lateinit var viewPlugins: View
    private lateinit var viewChat: View
    private lateinit var viewRecording: View
    private lateinit var viewMuteAll: View
    private lateinit var tvRecording: TextView
    private lateinit var viewNewChat: View

    /**
     * Only the three recording callbacks do any work here; every other override just delegates to
     * the interface default.
     */
    private val meetingEventListener = object : DyteMeetingRoomEventsListener {
        override fun onMeetingRecordingEnded() {
            super.onMeetingRecordingEnded()
            // Callbacks can arrive after the sheet is detached, and requireContext, requireView
            // and the view fields would then be unusable, so the callback returns early.
            if (!isAdded) return
            refreshRecordingState()
        }

        override fun onMeetingRecordingStarted() {
            super.onMeetingRecordingStarted()
            if (!isAdded) return
            refreshRecordingState()
        }

        override fun onMeetingRecordingStopError(e: Exception) {
            super.onMeetingRecordingStopError(e)
            if (!isAdded) return
            // The toast is followed by a refresh so the row matches whatever state the client
            // reports after the failed stop.
            Utils.showToast(
                requireContext(),
                requireView(),
                "Failed to stop recording, Please try again later",
            )
            refreshRecordingState()
        }

        override fun onChatUpdates(
            newMessage: Boolean,
            message: DyteChatMessage?,
            messages: List<DyteChatMessage>,
        ) {
            super.onChatUpdates(newMessage, message, messages)
        }

        override fun onHostKicked() {
            super.onHostKicked()
        }

        override fun onMeetingInitCompleted() {
            super.onMeetingInitCompleted()
        }

        override fun onMeetingInitFailed(exception: Exception) {
            super.onMeetingInitFailed(exception)
        }

        override fun onMeetingInitStarted() {
            super.onMeetingInitStarted()
        }

        override fun onMeetingRoomLeft() {
            super.onMeetingRoomLeft()
        }

        override fun onPollUpdates(
            newPoll: Boolean,
            pollMessages: List<DytePollMessage>,
            updatedPollMessage: DytePollMessage?,
        ) {
            super.onPollUpdates(newPoll, pollMessages, updatedPollMessage)
        }

        override fun onWaitingRoomEntered() {
            super.onWaitingRoomEntered()
        }

        override fun onWaitingRoomEntryAccepted() {
            super.onWaitingRoomEntryAccepted()
        }

        override fun onWaitingRoomEntryRejected() {
            super.onWaitingRoomEntryRejected()
        }
    }
    /**
     * Resolved on first access from DyteUIKitBuilder, so the builder's meeting must already be set
     * by the time onViewCreated reads permissions.
     */
    private val meeting: DyteMobileClient by lazy {
        DyteUIKitBuilder.meeting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set during onCreate, before the dialog is built, so the bottom sheet uses
        // this theme.
        setStyle(
            STYLE_NORMAL, R.style.AppBottomSheetDialogTheme
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment itself attaches the returned view.
        return inflater.inflate(R.layout.meeting_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewParticipants = view.findViewById(R.id.rlParticipant)
        // The sheets shown here are children of this sheet. The participants, settings, plugins
        // and chat sheets all use this class's simple name as their tag.
        viewParticipants.setOnClickListener {
            val participantsFragment = ParticipantsFragment()
            participantsFragment.show(
                childFragmentManager, MeetingOptionBottomSheet::class.java.simpleName
            )
        }

        val viewPoll: RelativeLayout = view.findViewById(R.id.rlPoll)
        viewPoll.setOnClickListener {
            val pollsBottomSheet = PollsBottomSheet()
            pollsBottomSheet.show(
                childFragmentManager, PollsBottomSheet::class.java.simpleName
            )
        }
        viewSettings = view.findViewById(R.id.rlSettings)
        viewSettings.setOnClickListener {
            val settingsFragment = DyteSettingsFragment()
            settingsFragment.show(
                childFragmentManager, MeetingOptionBottomSheet::class.java.simpleName
            )
        }

        viewPlugins = view.findViewById(R.id.rlPlugins)

        // The row is shown if the user may either start or close plugins. Otherwise its visibility
        // stays as the layout defines it and it gets no click handler.
        val shouldShowPluginsOption =
            meeting.localUser.permissions.pluginPermissions.canStart || meeting.localUser.permissions.pluginPermissions.canClose

        if (shouldShowPluginsOption) {
            viewPlugins.visible()
            viewPlugins.setOnClickListener {
                val pluginsBottomSheet = PluginsBottomSheet()
                pluginsBottomSheet.show(
                    childFragmentManager, MeetingOptionBottomSheet::class.java.simpleName
                )
            }
        }

        viewRecording = view.findViewById(R.id.rlRecording)
        tvRecording = view.findViewById(R.id.tvRecording)
        // The recording state is only tracked for users with start permission, so the listener
        // subscription lives inside this branch.
        if (meeting.localUser.permissions.hostPermissions.canStartRecording) {
            viewRecording.visible()
            refreshRecordingState()
            meeting.addMeetingRoomEventsListener(meetingEventListener)
        } else {
            viewRecording.gone()
        }
        viewChat = view.findViewById(R.id.rlChat)
        viewNewChat = view.findViewById(R.id.newChat)
        viewChat.setOnClickListener {
            // Opening chat hides the unread badge here only; the shared isUnreadChatAvailable flag
            // is not changed by this code.
            viewNewChat.gone()
            val chatBottomSheet = ChatBottomSheet()
            chatBottomSheet.show(
                childFragmentManager, MeetingOptionBottomSheet::class.java.simpleName
            )
        }

        // The badge is read once when the view is created and is not updated while the sheet stays
        // open.
        if(DyteUIKitBuilder.dyteUIKit.isUnreadChatAvailable){
            viewNewChat.visible()
        }else{
            viewNewChat.gone()
        }

        viewMuteAll = view.findViewById(R.id.rlMuteAll)
        if (meeting.localUser.permissions.hostPermissions.canDisableParticipantAudio) {
            viewMuteAll.visible()
            viewMuteAll.setOnClickListener {
                // A single call mutes every participant's audio; this row has no confirmation and
                // no state feedback.
                DyteUIKitBuilder.meeting.participants.disableAllAudio()
            }
        } else {
            viewMuteAll.gone()
        }
    }

    /**
     * Each branch replaces the row's click listener, so only the action that fits the current
     * state is ever bound. For example, in RECORDING the label reads "Stop recording" and a tap
     * calls stop(). When onMeetingRecordingEnded then fires and the client reports IDLE, the row
     * is rebound to "Start recording" and start(). States not listed leave the label and listener
     * unchanged.
     */
    private fun refreshRecordingState() {
        when (meeting.recording.recordingState) {
            DyteRecordingState.IDLE -> {
                tvRecording.text = "Start recording"
                viewRecording.setOnClickListener {
                    meeting.recording.start()
                }
            }

            DyteRecordingState.STARTING -> {
                tvRecording.text = "Starting"
                // Clicks are ignored while recording is starting
                viewRecording.setOnClickListener {

                }
            }

            DyteRecordingState.STOPPING -> {
                tvRecording.text = "Stopping"
                // Clicks are ignored while recording is stopping
                viewRecording.setOnClickListener {

                }
            }

            DyteRecordingState.RECORDING -> {
                tvRecording.text = "Stop recording"
                viewRecording.setOnClickListener {
                    meeting.recording.stop()
                }
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the subscription made in onViewCreated, so the listener does not keep
        // firing against a destroyed view.
        meeting.removeMeetingRoomEventsListener(meetingEventListener)
    }
}
