/*
 * A waitlisted participant row that holds the waitlisted participant object, with isLast false
 * unless given.
 */
package dyte.io.uikit.screens.participant

import io.dyte.core.feat.DyteWaitlistedParticipant

class UiParticipantWaitlisted (
        id: String,
        name: String,
        photo: String?,

        val dyteMeetingParticipant: DyteWaitlistedParticipant,

        isLast: Boolean = false
) : UiParticipant(id, name, photo, isLast)
