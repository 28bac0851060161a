/*
 * A row for a joined participant that adds audio, video and pin flags and keeps the joined
 * participant object; isLast defaults to false.
 */
package dyte.io.uikit.screens.participant

import io.dyte.core.models.DyteJoinedMeetingParticipant

class UiParticipantJoined(
    id: String,
    name: String,
    photo: String?,
    val audioEnabled: Boolean,
    val videoEnabled: Boolean,
    val pinned: Boolean,
    val dyteMeetingParticipant: DyteJoinedMeetingParticipant,
    isLast: Boolean = false
) : UiParticipant(id, name, photo, isLast)
