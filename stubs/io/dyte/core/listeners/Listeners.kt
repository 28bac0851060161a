// Stand-in for the meeting SDK: listener interfaces of the in-process meeting client; every callback has an empty default.
package io.dyte.core.listeners

import io.dyte.core.controllers.DyteLivestreamData
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.feat.DytePlugin
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant
import io.dyte.core.models.DyteVideoDevice
import io.dyte.core.models.WaitListStatus
import io.dyte.core.network.info.SelfPermissions
import kotlinx.serialization.json.JsonObject

interface DyteSelfEventsListener {
    fun onAudioUpdate(audioEnabled: Boolean) {}
    fun onVideoUpdate(videoEnabled: Boolean) {}
    fun onRemovedFromMeeting() {}
    fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {}
    fun onPermissionsUpdated(permission: SelfPermissions) {}
    fun onUpdate(participant: DyteSelfParticipant) {}
    fun onRoomMessage(message: String) {}
    fun onRoomMessage(type: String, payload: Map<String, Any>) {}
    fun onMeetingRoomJoinedWithoutCameraPermission() {}
    fun onMeetingRoomJoinedWithoutMicPermission() {}
    fun onAudioDevicesUpdated() {}
    fun onVideoDeviceChanged(videoDevice: DyteVideoDevice) {}
    fun onProximityChanged(isNear: Boolean) {}
    fun onMeetingRoomDisconnected() {}
    fun onScreenShareStarted() {}
    fun onScreenShareStopped() {}
    fun onScreenShareStartFailed(reason: String) {}

    @Deprecated("Please use DyteStageEventListener.onStageStatusUpdated()")
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
}

interface DyteChatEventsListener {
    fun onNewChatMessage(message: DyteChatMessage) {}
    fun onChatUpdates(messages: List<DyteChatMessage>) {}
    fun onMessageRateLimitReset() {}
}

interface DyteWaitlistEventsListener {
    fun onWaitListParticipantJoined(participant: DyteWaitlistedParticipant) {}
}

interface DyteStageEventListener {
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
    fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestReceived() {}

    @Deprecated("use onParticipantStartedPresenting() instead", ReplaceWith("onParticipantStartedPresenting(participant)"))
    fun onPresentRequestAccepted(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {}
    fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {}
    fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {}
    fun onAddedToStage() {}
    fun onRemovedFromStage() {}
    fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {}
}

interface DyteLiveStreamEventsListener {
    fun onLiveStreamStarting() {}
    fun onLiveStreamStarted() {}
    fun onLiveStreamEnding() {}
    fun onLiveStreamEnded() {}
    fun onLiveStreamErrored() {}
    fun onLiveStreamStateUpdate(data: DyteLivestreamData) {}
    fun onStageCountUpdated(count: Int) {}
    fun onViewerCountUpdated(count: Int) {}
}

interface DyteRecordingEventsListener {
    fun onMeetingRecordingStarted() {}
    fun onMeetingRecordingEnded() {}
    fun onMeetingRecordingStateUpdated(state: DyteRecordingState) {}
    fun onMeetingRecordingStopError(e: Exception) {}
    fun onMeetingRecordingPauseError(e: Exception) {}
    fun onMeetingRecordingResumeError(e: Exception) {}
}

interface DytePluginEventsListener {
    fun onPluginActivated(plugin: DytePlugin) {}
    fun onPluginDeactivated(plugin: DytePlugin) {}
    fun onPluginFileRequest(plugin: DytePlugin) {}
    fun onPluginMessage(message: JsonObject) {}
}

/** Events of one participant, as seen by one client. */
interface DyteParticipantUpdateListener {
    fun onAudioUpdate(isEnabled: Boolean) {}
    fun onVideoUpdate(isEnabled: Boolean) {}
    fun onScreenShareStarted() {}
    fun onScreenShareEnded() {}
    fun onSetAsActiveSpeaker() {}
    fun onRemovedAsActiveSpeaker() {}
    fun onUpdate(participant: DyteMeetingParticipant) {}
    fun onPinned() {}
    fun onUnpinned() {}
}
