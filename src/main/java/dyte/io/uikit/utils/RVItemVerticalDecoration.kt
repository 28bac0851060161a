package dyte.io.uikit.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacingPx] of space above every item but the first.
 */
class RVItemVerticalDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no gap, and neither does NO_POSITION (-1) for a view already removed
        // from the adapter.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacingPx
    }
}
