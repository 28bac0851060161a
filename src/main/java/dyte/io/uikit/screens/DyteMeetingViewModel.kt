/*
 * Turns meeting callbacks into UI state: stateLiveData tells observers which screen to show, a
 * shared flow carries short notification texts, and two boolean LiveData values report the local
 * user's stage acceptance and whether a reconnection is under way. start() attaches seven listener
 * objects to the meeting and, only while the state is still None, begins initialisation with
 * whichever meeting info uiKit holds. The private userIsInMeetingRoom flag is set when a room join
 * completes and cleared on leave, end, removal, join or reconnection failure and waiting-room
 * entry. That flag both blocks repeated screen selection and gates every notification. onCleared
 * detaches the same listeners.
 */
package dyte.io.uikit.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dyte.io.uikit.DyteUIKit
import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DyteMessageType
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.feat.DyteTextMessage
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePollEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.listeners.DyteStageEventListener
import io.dyte.core.listeners.DyteWaitlistEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.WaitListStatus
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * DyteMeetingViewModel contains all the logic for joining/leaving meeting using Dyte's core SDK
 * It listens to the core SDK events and triggers state change in the app according to join/leave
 */
class DyteMeetingViewModel : ViewModel() {

    /**
     * Each subclass names one screen or outcome; Error carries a display message plus the
     * exception it came from. The stateless cases are objects, so the equality checks in start and
     * the stage listener compare against single instances.
     */
    sealed class DyteMeetingState {
        object None : DyteMeetingState()
        object Loading : DyteMeetingState()
        object Setup : DyteMeetingState()
        object GroupCall : DyteMeetingState()
        object LiveStream : DyteMeetingState()
        object Webinar : DyteMeetingState()
        class Error(val errorMessage: String, val exception: Exception) : DyteMeetingState()
        object WaitingRoom : DyteMeetingState()
        object WaitingRoomEntryRejected : DyteMeetingState()
        object Removed : DyteMeetingState()
        object Left : DyteMeetingState()
        object AudioRoom : DyteMeetingState()
        object Ended : DyteMeetingState()
    }

    /**
     * Starts as None from init and is written only with setValue, which LiveData requires to
     * happen on the main thread.
     */
    val stateLiveData = MutableLiveData<DyteMeetingState>()
    /**
     * A MutableSharedFlow created with no arguments has no replay and no buffer, so a text emitted
     * while nothing collects is lost, and emit suspends until active collectors take it.
     */
    val meetingNotificationLiveData = MutableSharedFlow<String>()
    /**
     * Becomes true only when the local user is accepted to stage in a livestream; the other listed
     * stage statuses reset it to false.
     */
    val selfStageLiveData = MutableLiveData<Boolean>()

    /**
     * True from the first reconnecting callback while in the room until reconnection either
     * succeeds or fails.
     */
    private val _meetingRoomProcessing = MutableLiveData<Boolean>()
    val meetingRoomProcessing: LiveData<Boolean> = _meetingRoomProcessing

    val uiKit: DyteUIKit by lazy(DyteMeetingViewModelUiKit)
    /**
     * Reading meeting resolves uiKit, so the first start() call triggers both lazy initialisers.
     */
    val meeting by lazy { uiKit.meeting }

    init {
        stateLiveData.value = DyteMeetingState.None
    }

    private val dyteMeetingEventsListener = object : DyteMeetingRoomEventsListener {
        // Stops repeated reconnecting callbacks from re-emitting the lost-connection notice;
        // cleared on both reconnection success and failure.
        private var reconnectingToMeetingRoom = false
        override fun onMeetingEnded() {
            super.onMeetingEnded()
            stateLiveData.value = DyteMeetingState.Ended
            userIsInMeetingRoom = false
        }

        override fun onMeetingInitCompleted() {
            super.onMeetingInitCompleted()

            meeting.setUiKitInfo("android-ui-kit", "1.20.1")
            // Setup follows init, before any room join has begun.
            stateLiveData.value = DyteMeetingState.Setup
        }

        override fun onMeetingInitFailed(exception: Exception) {
            super.onMeetingInitFailed(exception)
            stateLiveData.value =
                DyteMeetingState.Error(
                    exception.localizedMessage ?: "Something went wrong, Please try again later",
                    exception
                )
        }

        override fun onMeetingInitStarted() {
            super.onMeetingInitStarted()
            stateLiveData.value = DyteMeetingState.Loading
        }

        override fun onMeetingRoomJoinStarted() {
            super.onMeetingRoomJoinStarted()
            // After the first completed join, a later join start keeps the current screen instead
            // of switching back to Loading.
            if (userIsInMeetingRoom) return
            stateLiveData.value = DyteMeetingState.Loading
        }

        override fun onMeetingRoomJoinCompleted() {
            super.onMeetingRoomJoinCompleted()
            println("DyteMobileClient | DyteMeetingViewModel onMeetingRoomJoinCompleted ${meeting.meta.meetingType}")
            // Only the first completion picks a screen; for example, a LIVESTREAM meeting whose
            // stageStatus is ON_STAGE gets GroupCall, while any other stage status gets
            // LiveStream.
            if (userIsInMeetingRoom) return
            when (meeting.meta.meetingType) {
                DyteMeetingType.GROUP_CALL -> {
                    stateLiveData.value = DyteMeetingState.GroupCall
                }
                DyteMeetingType.WEBINAR -> {
                    stateLiveData.value = DyteMeetingState.Webinar
                }
                DyteMeetingType.LIVESTREAM -> {
                    if (meeting.stage.stageStatus == StageStatus.ON_STAGE) {
                        stateLiveData.value = DyteMeetingState.GroupCall
                    } else {
                        stateLiveData.value = DyteMeetingState.LiveStream
                    }
                }
                DyteMeetingType.AUDIO_ROOM -> {
                    stateLiveData.value = DyteMeetingState.AudioRoom
                }
                DyteMeetingType.CHAT -> {
                    TODO()
                }
                else -> {
                }
            }
            // Set after the screen is chosen, so notifications emitted before this point are
            // dropped; it is set even when the type matches no branch and the state stays as it
            // was.
            userIsInMeetingRoom = true
        }

        override fun onMeetingRoomJoinFailed(exception: Exception) {
            super.onMeetingRoomJoinFailed(exception)
            // Clearing the flag lets a later successful join choose a screen again.
            userIsInMeetingRoom = false
            stateLiveData.value =
                DyteMeetingState.Error(
                    exception.localizedMessage ?: "Something went wrong, Please try again later",
                    exception
                )
        }

        override fun onMeetingRoomLeaveCompleted() {
            super.onMeetingRoomLeaveCompleted()
            userIsInMeetingRoom = false
            stateLiveData.value = DyteMeetingState.Left
        }

        override fun onReconnectingToMeetingRoom() {
            super.onReconnectingToMeetingRoom()
            // Both checks are needed: notices are only for users already in the room, and only the
            // first of a run of reconnecting callbacks emits one.
            if (userIsInMeetingRoom && !reconnectingToMeetingRoom) {
                emitNotification("Connection lost. Trying to reconnect...")
                _meetingRoomProcessing.value = true
                reconnectingToMeetingRoom = true
            }
        }

        override fun onReconnectedToMeetingRoom() {
            super.onReconnectedToMeetingRoom()
            // Reset before the room check, so a later connection loss can notify again even if the
            // user left meanwhile.
            reconnectingToMeetingRoom = false
            if (userIsInMeetingRoom) {
                emitNotification("Connection restored")
                _meetingRoomProcessing.value = false
            }
        }

        override fun onMeetingRoomReconnectionFailed() {
            super.onMeetingRoomReconnectionFailed()
            reconnectingToMeetingRoom = false
            // A failed reconnection ends the session: the spinner flag goes false, the room flag
            // is cleared and an Error replaces the current screen.
            if (userIsInMeetingRoom) {
                _meetingRoomProcessing.value = false
                userIsInMeetingRoom = false
                stateLiveData.value =
                    DyteMeetingState.Error(
                        "Reconnection failed, Please try again later",
                        Exception("Reconnection failed, Please try again later.")
                    )
            }
        }
    }

    private val chatEventsListener = object : DyteChatEventsListener {
        override fun onNewChatMessage(message: DyteChatMessage) {
            super.onNewChatMessage(message)
            // Reads the toast setting from DyteUIKitBuilder.dyteUIKit, not from this.uiKit, and
            // returns before building any text when it is off.
            if (!DyteUIKitBuilder.dyteUIKit.config.notificationsConfig.chatNotificationConfig.showToast) return
            // The non-null assertion throws if type is null; TEXT messages are cast to
            // DyteTextMessage to reach their body.
            val notificationText = when(message.type!!) {
                DyteMessageType.TEXT -> "${message.displayName}: ${(message as DyteTextMessage).message}"
                DyteMessageType.IMAGE -> "${message.displayName}: Shared new image"
                DyteMessageType.FILE -> "${message.displayName}: Shared new file"
            }
            emitNotification(notificationText)
        }
    }

    private val dyteLocalUserEventsListener = object : DyteSelfEventsListener {
        override fun onRemovedFromMeeting() {
            super.onRemovedFromMeeting()
            stateLiveData.value = DyteMeetingState.Removed
            userIsInMeetingRoom = false
        }

        override fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {
            super.onWaitListStatusUpdate(waitListStatus)
            when (waitListStatus) {
                // A livestream goes straight to the viewer screen; other types show Loading until
                // onMeetingRoomJoinCompleted picks the screen.
                WaitListStatus.NONE, WaitListStatus.ACCEPTED -> {
                    if (meeting.meta.meetingType == DyteMeetingType.LIVESTREAM) {
                        stateLiveData.value = DyteMeetingState.LiveStream
                    } else {
                        stateLiveData.value = DyteMeetingState.Loading
                    }
                }
                WaitListStatus.WAITING -> {
                    // Leaving the room flag false means the join completion that follows admission
                    // selects a screen again, and notifications stay silent while waiting.
                    if (userIsInMeetingRoom) {
                        userIsInMeetingRoom = false
                    }
                    stateLiveData.value = DyteMeetingState.WaitingRoom
                }
                WaitListStatus.REJECTED -> {
                    // Rejection changes only the screen; userIsInMeetingRoom keeps its value.
                    stateLiveData.value = DyteMeetingState.WaitingRoomEntryRejected
                }
                else -> {
                }
            }
        }
    }

    private val dyteParticipantEventsListener = object : DyteParticipantEventsListener {
        override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantJoin(participant)
            if (!DyteUIKitBuilder.dyteUIKit.config.notificationsConfig.participantJoinConfig.showToast) return
            // Comparing ids keeps the local user's own join and leave events from producing a
            // notice.
            if (participant.id != meeting.localUser.id) {
                emitNotification("${participant.name} just joined")
            }
        }

        override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantLeave(participant)
            if (!DyteUIKitBuilder.dyteUIKit.config.notificationsConfig.participantLeaveConfig.showToast) return
            if (participant.id != meeting.localUser.id) {
                emitNotification("${participant.name} left")
            }
        }
    }

    private val dyteWaitlistEventsListener = object : DyteWaitlistEventsListener {
        override fun onWaitListParticipantJoined(participant: DyteWaitlistedParticipant) {
            super.onWaitListParticipantJoined(participant)
            // Unlike the chat, join, leave and poll notices, this one has no config check; only
            // the room flag in emitNotification gates it.
            emitNotification("${participant.name} is requesting to join the meeting")
        }
    }

    private val dytePollEventsListener = object : DytePollEventsListener {
        override fun onNewPoll(poll: DytePollMessage) {
            super.onNewPoll(poll)
            if (!DyteUIKitBuilder.dyteUIKit.config.notificationsConfig.pollNotificationConfig.showToast) return
            emitNotification("New poll created by ${poll.createdBy}")
        }
    }

    private val dyteStageEventListener = object : DyteStageEventListener {
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            super.onStageStatusUpdated(stageStatus)
            when (stageStatus) {
                // All four statuses reset selfStageLiveData to false, including ON_STAGE, which
                // instead moves a livestream to the group-call screen.
                StageStatus.OFF_STAGE,
                StageStatus.REQUESTED_TO_JOIN_STAGE,
                StageStatus.ON_STAGE,
                StageStatus.REJECTED_TO_JOIN_STAGE -> {
                    selfStageLiveData.value = false
                    // As at join, a user on stage gets the group-call screen and everyone
                    // else the viewer screen. The comparison avoids re-posting the screen to
                    // observers that already show it.
                    val screen = if (stageStatus == StageStatus.ON_STAGE) DyteMeetingState.GroupCall else DyteMeetingState.LiveStream
                    if (meeting.meta.meetingType == DyteMeetingType.LIVESTREAM && stateLiveData.value != screen) {
                        stateLiveData.value = screen
                    }
                }
                StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                    if (meeting.meta.meetingType == DyteMeetingType.LIVESTREAM) {
                        // Acceptance raises only the stage flag; the screen switches later, when
                        // an ON_STAGE update arrives.
                        selfStageLiveData.value = true
                    }
                }
                else -> {}
            }
        }

        override fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestAdded(participant)
            // Sent for every stage request with no config check, subject only to the room flag.
            emitNotification("${participant.name} has requested to join stage")

        }
    }

    fun start() {
        // Removing first means a repeated start does not register the same listener objects a
        // second time.
        removeListeners()
        meeting.addMeetingRoomEventsListener(dyteMeetingEventsListener)
        meeting.addSelfEventsListener(dyteLocalUserEventsListener)
        meeting.addParticipantEventsListener(dyteParticipantEventsListener)
        meeting.addChatEventsListener(chatEventsListener)
        meeting.addWaitlistEventsListener(dyteWaitlistEventsListener)
        meeting.addPollEventsListener(dytePollEventsListener)
        meeting.addStageEventsListener(dyteStageEventListener)

        // Init runs only from None, so after the first call start only reattaches listeners.
        // meetingInfo is preferred; meetingInfoV2 is used only when meetingInfo is null, and if
        // both are null nothing starts and the state stays None.
        if (stateLiveData.value == DyteMeetingState.None) {
            uiKit.meetingInfo?.let {
                uiKit.meeting.init(it)
            } ?: run {
                uiKit.meetingInfoV2?.let {
                    uiKit.meeting.init(it)
                }
            }
        }
    }

    /**
     * Declared after the listener objects, but they read it only inside callbacks, after
     * construction has finished.
     */
    private var userIsInMeetingRoom = false

    /**
     * The launch in viewModelScope keeps the suspending emit from blocking the callback; pending
     * emits are cancelled when the ViewModel is cleared.
     */
    private fun emitNotification(notification: String) {
        if (userIsInMeetingRoom) {
            viewModelScope.launch {
                meetingNotificationLiveData.emit(notification)
            }
        }
    }

    /**
     * Detaching here stops the meeting from calling back into a cleared ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        removeListeners()
    }

    private fun removeListeners() {
        meeting.removeMeetingRoomEventsListener(dyteMeetingEventsListener)
        meeting.removeSelfEventsListener(dyteLocalUserEventsListener)
        meeting.removeParticipantEventsListener(dyteParticipantEventsListener)
        meeting.removeChatEventsListener(chatEventsListener)
        meeting.removeWaitlistEventsListener(dyteWaitlistEventsListener)
        meeting.removePollEventsListener(dytePollEventsListener)
        meeting.removeStageEventsListener(dyteStageEventListener)
    }
}
