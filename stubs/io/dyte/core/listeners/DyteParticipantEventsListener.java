// Stand-in for the meeting SDK: participant events of the in-process meeting client; Java so overrides may take List or MutableList.
package io.dyte.core.listeners;

import io.dyte.core.controllers.GridPagesInfo;
import io.dyte.core.models.DyteJoinedMeetingParticipant;
import io.dyte.core.models.DyteParticipant;
import io.dyte.core.models.DyteRoomParticipants;
import io.dyte.core.models.DyteScreenShareMeetingParticipant;
import java.util.List;

/** Join and leave also fire for the local user; roster changes end with onUpdate and the page events. */
public interface DyteParticipantEventsListener {
    default void onUpdate(DyteRoomParticipants participants) {}
    default void onParticipantJoin(DyteJoinedMeetingParticipant participant) {}
    default void onParticipantLeave(DyteJoinedMeetingParticipant participant) {}
    default void onActiveParticipantsChanged(List<DyteJoinedMeetingParticipant> active) {}
    default void onActiveSpeakerChanged(DyteJoinedMeetingParticipant participant) {}
    default void onNoActiveSpeaker() {}
    default void onParticipantPinned(DyteJoinedMeetingParticipant participant) {}
    default void onParticipantUnpinned(DyteJoinedMeetingParticipant participant) {}
    default void onParticipantUnpinned() {}
    default void onParticipantUpdated(DyteJoinedMeetingParticipant participant) {}
    default void onParticipantsUpdated(DyteRoomParticipants participants, GridPagesInfo gridPagesInfo) {}
    default void onParticipantsUpdated(DyteRoomParticipants participants, boolean isNextPagePossible, boolean isPreviousPagePossible) {}
    default void onAudioUpdate(boolean audioEnabled, DyteJoinedMeetingParticipant participant) {}
    default void onVideoUpdate(boolean videoEnabled, DyteJoinedMeetingParticipant participant) {}
    default void audioUpdate(boolean audioEnabled, DyteJoinedMeetingParticipant participant) {}
    default void videoUpdate(boolean videoEnabled, DyteJoinedMeetingParticipant participant) {}
    default void onScreenShareStarted(DyteJoinedMeetingParticipant participant) {}
    default void onScreenShareStarted(DyteScreenShareMeetingParticipant participant) {}
    default void onScreenShareEnded(DyteJoinedMeetingParticipant participant) {}
    default void onScreenShareEnded(DyteScreenShareMeetingParticipant participant) {}
    default void onScreenSharesUpdated() {}
    default void onAllParticipantsUpdated(List<DyteParticipant> allParticipants) {}
    default void onWaitListParticipantAccepted(DyteJoinedMeetingParticipant participant) {}
    default void onWaitListParticipantClosed(DyteJoinedMeetingParticipant participant) {}
    default void onWaitListParticipantJoined(DyteJoinedMeetingParticipant participant) {}
    default void onWaitListParticipantRejected(DyteJoinedMeetingParticipant participant) {}
}
