/*
 * Tells the grid layout how many spans each position takes, using the list it was built with.
 */
package dyte.io.uikit.molecules.dytegrid

import androidx.recyclerview.widget.GridLayoutManager
import dyte.io.uikit.view.dytegrid.GridChildData

internal class GridSpanSizeLookup(private val childs: List<GridChildData>): GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (position >= childs.size) {
            // Positions past the list take two spans
            2
        } else {
            // The item's own span value is used as it stands.
            childs[position].span
        }
    }
}
