/*
 * Grid list adapter that shows each participant in a DyteVideoPeer tile sized by the item's
 * GridViewType. getItemViewType returns the type's ordinal. onCreateViewHolder maps that ordinal
 * back to a type and sets layout params as a fraction of the parent's current size.
 * onBindViewHolder then refreshes the tile with the item's participant, and GridAdapterDiffUtil
 * decides which items changed.
 */
package dyte.io.uikit.molecules.dytegrid

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.molecules.DyteVideoPeer
import io.dyte.core.models.DyteMeetingParticipant
import dyte.io.uikit.view.dytegrid.GridChildData
import dyte.io.uikit.view.dytegrid.GridViewType

internal class GridRecyclerAdapter : ListAdapter<GridChildData, GridRecyclerAdapter.ViewHolder>(GridAdapterDiffUtil()) {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast holds because onCreateViewHolder only ever creates DyteVideoPeer views.
         */
        private val dyteVideoPeer: DyteVideoPeer = itemView as DyteVideoPeer

        fun bind(dyteParticipant: DyteMeetingParticipant) {
            dyteVideoPeer.refresh(dyteParticipant)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = DyteVideoPeer(parent.context)
        // viewType is the ordinal from getItemViewType, so it indexes back into the same enum
        // order. Sizes use integer division of the parent's size at the time the holder is
        // created: for a 1080 by 1920 parent, HalfWidthThirdHeight gives 540 by 640.
        when (GridViewType.values()[viewType]) {
            GridViewType.FullWidthFullHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams(parent.width, parent.height)
            GridViewType.FullWidthHalfHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams(parent.width, (parent.height / 2))
            GridViewType.HalfWidthFullHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 2), parent.height)
            GridViewType.HalfWidthHalfHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 2), parent.height / 2)
            GridViewType.HalfWidthThirdHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 2), parent.height / 3)
            GridViewType.FullWidthThirdHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width), parent.height / 3)
            GridViewType.ThirdWidthThirdHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 3), parent.height / 3)
            GridViewType.ThirdWidthFullHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 3), parent.height)
            GridViewType.FourthWidthFullHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 4), parent.height)
            GridViewType.ThirdWidthHalfHeight -> itemView.layoutParams =
                GridLayoutManager.LayoutParams((parent.width / 3), parent.height / 2)
        }
        return ViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // Because the type is the view type, tiles of different sizes never share a recycled
        // holder.
        return getItem(position).type.ordinal
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the participant is passed on, because the tile's size was fixed when its holder was
        // created.
        holder.bind(getItem(position).participant)
    }

}
