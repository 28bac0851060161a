/*
 * Builds the grid's page list from the live meeting state on each call. It returns one page of
 * active participants, or, when any screenshare or plugin is active, an auto page followed by that
 * participants page.
 */
package dyte.io.uikit.molecules.dytegrid

import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient
import dyte.io.uikit.view.dytegrid.GridPage

class GridHelper {

    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.meeting }

    fun getPages(): List<GridPage> {
        val list: MutableList<GridPage> = mutableListOf()

        val screenshares = meeting.participants.screenshares
        val activePlugins = meeting.plugins.active
        val participants = meeting.participants

        if (screenshares.isEmpty() && activePlugins.isEmpty()) {
            // Each page gets its own copy of the active list, so later meeting changes don't alter
            // pages already built.
            list.add(GridPage.GridPeersPage(ArrayList(participants.active)))
        } else {
            list.add(GridPage.GridAutoPage)
            list.add(GridPage.GridPeersPage(ArrayList(participants.active)))
        }

        return list
    }
}
