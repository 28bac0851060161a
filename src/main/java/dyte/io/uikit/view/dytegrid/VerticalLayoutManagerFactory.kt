/*
 * Each call returns a new vertical, non-reversed LinearLayoutManager on the grid view's context,
 * so items stack in a single scrolling column.
 */
package dyte.io.uikit.view.dytegrid

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class VerticalLayoutManagerFactory(
    private val dyteGridView: DyteGridViewV2
) : () -> LinearLayoutManager {
    override fun invoke(): LinearLayoutManager {
        return LinearLayoutManager(dyteGridView.context, RecyclerView.VERTICAL, false)
    }
}
