/*
 * Pairs one participant with its grid span, tile shape and re-render flag.
 */
package dyte.io.uikit.view.dytegrid

import io.dyte.core.models.DyteJoinedMeetingParticipant

data class GridChildData(
    val participant: DyteJoinedMeetingParticipant,
    val span: Int,
    val type: GridViewType,
    val forceRender: Boolean
)
