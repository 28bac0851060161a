// Stand-in for the meeting SDK: room events of the in-process meeting client; Java so overrides may take List or MutableList.
package io.dyte.core.listeners;

import io.dyte.core.feat.DyteChatMessage;
import io.dyte.core.feat.DytePollMessage;
import java.util.List;

public interface DyteMeetingRoomEventsListener {
    default void onMeetingInitStarted() {}
    default void onMeetingInitCompleted() {}
    default void onMeetingInitFailed(Exception exception) {}
    default void onMeetingRoomJoinStarted() {}
    default void onMeetingRoomJoinCompleted() {}
    default void onMeetingRoomJoinFailed(Exception exception) {}
    default void onMeetingRoomLeaveCompleted() {}
    default void onMeetingRoomLeft() {}
    default void onMeetingEnded() {}
    default void onReconnectingToMeetingRoom() {}
    default void onReconnectedToMeetingRoom() {}
    default void onMeetingRoomReconnectionFailed() {}
    default void onHostKicked() {}
    default void onMeetingRecordingStarted() {}
    default void onMeetingRecordingEnded() {}
    default void onMeetingRecordingStopError(Exception e) {}
    default void onChatUpdates(boolean newMessage, DyteChatMessage message, List<DyteChatMessage> messages) {}
    default void onPollUpdates(boolean newPoll, List<DytePollMessage> pollMessages, DytePollMessage updatedPollMessage) {}
    default void onWaitingRoomEntered() {}
    default void onWaitingRoomEntryAccepted() {}
    default void onWaitingRoomEntryRejected() {}
}
