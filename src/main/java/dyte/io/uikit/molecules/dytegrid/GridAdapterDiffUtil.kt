/*
 * Tells the grid list which tiles are the same item and whether they changed, so only tiles whose
 * participant state changed are rebound.
 */
package dyte.io.uikit.molecules.dytegrid

import androidx.recyclerview.widget.DiffUtil
import dyte.io.uikit.view.dytegrid.GridChildData

internal class GridAdapterDiffUtil : DiffUtil.ItemCallback<GridChildData>() {
    override fun areItemsTheSame(oldItem: GridChildData, newItem: GridChildData): Boolean {
        // Identity is participant id plus view type, so a size change shows up as a remove and an
        // insert rather than an update.
        return oldItem.participant.id == newItem.participant.id && oldItem.type == newItem.type
    }

    override fun areContentsTheSame(oldItem: GridChildData, newItem: GridChildData): Boolean {
        // Only the id and the video and audio flags are compared, so other participant changes do
        // not cause a rebind.
        return oldItem.participant.id == newItem.participant.id &&
                oldItem.participant.videoEnabled == newItem.participant.videoEnabled &&
                oldItem.participant.audioEnabled == newItem.participant.audioEnabled
    }
}
