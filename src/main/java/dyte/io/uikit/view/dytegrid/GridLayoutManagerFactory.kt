/*
 * Each call returns a new 12-column GridLayoutManager on the grid view's context, where spans 12,
 * 6 and 4 fill a whole, half or third row.
 */
package dyte.io.uikit.view.dytegrid

import androidx.recyclerview.widget.GridLayoutManager

internal class GridLayoutManagerFactory(
    private val dyteGridView: DyteGridViewV2
) : () -> GridLayoutManager {
    override fun invoke(): GridLayoutManager {
        return GridLayoutManager(dyteGridView.context, 12)
    }
}
