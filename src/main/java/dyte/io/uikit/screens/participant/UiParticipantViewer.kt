/*
 * A viewer row that keeps the underlying joined participant object, with isLast defaulting to
 * false.
 */
package dyte.io.uikit.screens.participant

import io.dyte.core.models.DyteJoinedMeetingParticipant

class UiParticipantViewer (
        id: String,
        name: String,
        photo: String?,
        val dyteMeetingParticipant: DyteJoinedMeetingParticipant,
        isLast: Boolean = false,
) : UiParticipant(id, name, photo, isLast)
