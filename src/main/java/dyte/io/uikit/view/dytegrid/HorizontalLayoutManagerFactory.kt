/*
 * Each call returns a new horizontal, non-reversed LinearLayoutManager on the grid view's context,
 * so items line up in a single scrolling row.
 */
package dyte.io.uikit.view.dytegrid

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class HorizontalLayoutManagerFactory(
    private val dyteGridView: DyteGridViewV2
) : () -> LinearLayoutManager {
    override fun invoke(): LinearLayoutManager {
        return LinearLayoutManager(dyteGridView.context, RecyclerView.HORIZONTAL, false)
    }
}
