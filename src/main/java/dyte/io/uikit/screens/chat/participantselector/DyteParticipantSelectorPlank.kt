/*
 * Row models for the participant selector. Each carries a viewType code: 0 for everyone, 1 for
 * search and 2 for a private chat. Search holds no data, so it is a single object.
 */
package dyte.io.uikit.screens.chat.participantselector

import io.dyte.core.models.DyteJoinedMeetingParticipant

sealed class DyteParticipantSelectorPlank(val viewType: Int) {
    class EveryOne(val isSelected: Boolean, val isNewMessageAvailable: Boolean = false) : DyteParticipantSelectorPlank(0)
    class PrivateChat(
        val participant: DyteJoinedMeetingParticipant,
        val isSelected: Boolean,
        val isNewMessageAvailable: Boolean = false
    ) : DyteParticipantSelectorPlank(2)

    object Search : DyteParticipantSelectorPlank(1)
}
