/*
 * Drives the in-call screen. It inflates the meeting layout, looks up the grid, header, control
 * bar and its buttons, and wires the more button to an options bottom sheet and the leave button
 * to a confirmation dialog. It then registers two listeners on the meeting client, styles the
 * header and control bar with design tokens, and hands the client to the header and the mic and
 * camera toggles. The listeners turn new chat messages and other participants' joins and leaves
 * into toasts anchored on the grid. Both listeners are removed in onDestroyView, so they are
 * active only while the view exists.
 */
package dyte.io.uikit.screens.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.Utils
import dyte.io.uikit.molecules.dytegrid.GridView
import dyte.io.uikit.screens.meetingoptions.MeetingOptionBottomSheet
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.DyteControlBarView
import dyte.io.uikit.view.DyteHeaderView
import dyte.io.uikit.view.controlbarbuttons.DyteLeaveButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMoreToggleButton
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.GridPagesInfo
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.models.DyteChatMessage
import io.dyte.core.models.DyteMeetingParticipant
import io.dyte.core.models.DyteMessageType
import io.dyte.core.models.DytePollMessage
import io.dyte.core.models.DyteRoomParticipants
import io.dyte.core.models.DyteTextMessage

/**
 * A simple [Fragment] subclass.
 */
class DyteMeetingFragment : Fragment() {
    /**
     * Assigned in onViewCreated. Both listeners also use it as the toast anchor, so it must be set
     * before any callback can arrive.
     */
    private lateinit var gridView: GridView
    private lateinit var headerView: DyteHeaderView
    private lateinit var controlBarView: DyteControlBarView
    private lateinit var micToggleButton: DyteMicToggleButton
    private lateinit var cameraToggleButton: DyteCameraToggleButton
    private lateinit var moreToggleButton: DyteMoreToggleButton
    private lateinit var leaveButton: DyteLeaveButton

    /**
     * `lazy` calls `MeetingProvider` once, on first access, and caches the result. The fragment
     * therefore keeps that first client even if `DyteUIKitBuilder.meeting` changes later, and
     * onDestroyView removes the listeners from the same client they were added to.
     */
    private val meeting: DyteMobileClient by lazy(MeetingProvider)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_dyte_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup's type is inferred from the lateinit field it fills. A missing id gives
        // null, which then fails when stored in a non-null field.
        gridView = view.findViewById(R.id.llGridView)
        headerView = view.findViewById(R.id.dyteheaderview_meeting_screen)
        controlBarView = view.findViewById(R.id.dytecontrolbarview_meeting_screen)
        micToggleButton = view.findViewById(R.id.dytemictoggle_meeting_screen)
        cameraToggleButton = view.findViewById(R.id.dytecameratoggle_meeting_screen)
        moreToggleButton = view.findViewById(R.id.dytemoretoggle_meeting_screen)
        leaveButton = view.findViewById(R.id.dyteleavebutton_meeting_screen)

        // Each click builds a new bottom sheet. It is shown through childFragmentManager, so it
        // belongs to this fragment, and it is tagged with this class's simple name.
        moreToggleButton.setOnClickListener {
            val meetingOptionBottomSheet = MeetingOptionBottomSheet()
            meetingOptionBottomSheet.show(
                childFragmentManager,
                DyteMeetingFragment::class.java.simpleName
            )
        }

        // The call is left only from the positive button. The negative button passes a null
        // listener, so it just closes the dialog.
        leaveButton.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("Leave call?")
                .setMessage("Do you really want to leave this awesome call?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    DyteUIKitBuilder.dyteUIKit.leaveRoom()
                }
                .setNegativeButton(android.R.string.no, null).show()
        }

        // Listeners are added in onViewCreated and removed in onDestroyView.
        with(meeting) {
            // Registration comes after every findViewById above, so a callback that arrives at
            // once already finds gridView set and the fragment attached for requireContext().
            addMeetingRoomEventsListener(meetingRoomEventsListener)
            addParticipantEventsListener(participantEventsListener)
        }

        // The same token set styles both the header and the control bar.
        applyUiTokens(tokens)
        bindMeetingToChildComponents(meeting)
        // The grid is refreshed once, after the header and toggles have been given the client.
        gridView.refresh()
    }

    private fun applyUiTokens(uiTokens: DyteDesignTokens) {
        headerView.applyUiTokens(uiTokens)
        controlBarView.applyDesignTokens(uiTokens)
    }

    /**
     * Only the header and the mic and camera toggles receive the client. The more and leave
     * buttons act through the click listeners set in onViewCreated.
     */
    private fun bindMeetingToChildComponents(meeting: DyteMobileClient) {
        headerView.activate(meeting)
        micToggleButton.activate(meeting)
        cameraToggleButton.activate(meeting)
    }

    /**
     * This is created once with the fragment, so the identical object is passed to both add and
     * remove.
     */
    private val meetingRoomEventsListener = object : DyteMeetingRoomEventsListener {
        override fun onChatUpdates(
            newMessage: Boolean,
            message: DyteChatMessage?,
            messages: List<DyteChatMessage>)
        {
            super.onChatUpdates(newMessage, message, messages)

            // A null message shows nothing, whatever newMessage says. Otherwise the toast text
            // depends on the message type.
            message?.let {
                when(it.type) {
                    DyteMessageType.TEXT -> {
                        // The cast relies on TEXT messages being DyteTextMessage instances. The
                        // toast reads "displayName: text".
                        Utils.showToast(requireContext(), gridView,
                            "${it.displayName}: ${(it as DyteTextMessage).message}")
                    }

                    // Image and file messages show a fixed phrase after the sender's name instead
                    // of their content.
                    DyteMessageType.IMAGE -> {
                        Utils.showToast(requireContext(), gridView,
                            "${it.displayName}: Shared new image")
                    }

                    DyteMessageType.FILE -> {
                        Utils.showToast(requireContext(), gridView,
                            "${it.displayName}: Shared new file")
                    }
                    else -> {}
                }
            }
        }

        // From here to the end of this object, each override only calls the interface's own
        // implementation and adds no behaviour of its own.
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

        override fun onMeetingRecordingEnded() {
            super.onMeetingRecordingEnded()
        }

        override fun onMeetingRecordingStarted() {
            super.onMeetingRecordingStarted()
        }

        override fun onMeetingRecordingStopError(e: Exception) {
            super.onMeetingRecordingStopError(e)
        }

        override fun onMeetingRoomLeft() {
            super.onMeetingRoomLeft()
        }

        override fun onPollUpdates(
            newPoll: Boolean,
            pollMessages: MutableList<DytePollMessage>,
            updatedPollMessage: DytePollMessage?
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
     * This is also created once with the fragment, so onDestroyView removes the same instance that
     * onViewCreated added.
     */
    private val participantEventsListener = object : DyteParticipantEventsListener {
        // Like most overrides in this object, this one only defers to the interface
        // implementation. Only join and leave add behaviour.
        override fun audioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.audioUpdate(audioEnabled, participant)
        }

        override fun onActiveParticipantsChanged(active: List<DyteMeetingParticipant>) {
            super.onActiveParticipantsChanged(active)
        }

        override fun onActiveSpeakerChanged(participant: DyteMeetingParticipant) {
            super.onActiveSpeakerChanged(participant)
        }

        override fun onNoActiveSpeaker() {
            super.onNoActiveSpeaker()
        }

        override fun onParticipantJoin(participant: DyteMeetingParticipant) {
            super.onParticipantJoin(participant)

            // Comparing ids against the local user means your own join shows no toast. Anyone
            // else's join shows "name just joined".
            if (participant.id != meeting.localUser.id)
                Utils.showToast(requireContext(), gridView, "${participant.name} just joined")
        }

        override fun onParticipantLeave(participant: DyteMeetingParticipant) {
            super.onParticipantLeave(participant)

            // The same id check suppresses a toast for the local user's own departure, so only
            // other participants' leaves show "name left".
            if (participant.id != meeting.localUser.id)
                Utils.showToast(requireContext(), gridView, "${participant.name} left")
        }

        override fun onParticipantPinned(participant: DyteMeetingParticipant) {
            super.onParticipantPinned(participant)
        }

        override fun onParticipantUnpinned() {
            super.onParticipantUnpinned()
        }

        override fun onParticipantUpdated(participant: DyteMeetingParticipant) {
            super.onParticipantUpdated(participant)
        }

        override fun onParticipantsUpdated(
            participants: DyteRoomParticipants,
            gridPagesInfo: GridPagesInfo
        ) {
            super.onParticipantsUpdated(participants, gridPagesInfo)
        }

        override fun onScreenSharesUpdated() {
            super.onScreenSharesUpdated()
        }

        override fun onUpdate(participants: DyteRoomParticipants) {
            super.onUpdate(participants)
        }

        override fun onWaitListParticipantAccepted(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantAccepted(participant)
        }

        override fun onWaitListParticipantClosed(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantClosed(participant)
        }

        override fun onWaitListParticipantJoined(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantJoined(participant)
        }

        override fun onWaitListParticipantRejected(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantRejected(participant)
        }

        override fun videoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.videoUpdate(videoEnabled, participant)
        }
    }

    /**
     * Removing both listeners with the view that onViewCreated added them for stops callbacks
     * from reaching a destroyed view, or a destroyed fragment, where requireContext() would throw.
     */
    override fun onDestroyView() {
        // Both listeners are removed, in the reverse order of adding, from the client cached by
        // the lazy delegate.
        super.onDestroyView()

        with(meeting) {
            removeParticipantEventsListener(participantEventsListener)
            removeMeetingRoomEventsListener(meetingRoomEventsListener)
        }
    }
}
