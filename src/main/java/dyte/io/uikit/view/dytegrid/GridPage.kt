/*
 * A grid page is either the single auto page or a page holding a fixed participant list.
 */
package dyte.io.uikit.view.dytegrid

import io.dyte.core.feat.DyteMeetingParticipant

sealed class GridPage {
    object GridAutoPage : GridPage()
    class GridPeersPage(val participants: List<DyteMeetingParticipant>) : GridPage()
}
