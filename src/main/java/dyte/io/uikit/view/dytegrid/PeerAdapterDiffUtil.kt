/*
 * Tells DiffUtil that tiles are the same when the participant id matches, and unchanged only when
 * media flags, shape and forceRender also match.
 */
package dyte.io.uikit.view.dytegrid

import androidx.recyclerview.widget.DiffUtil

class PeerAdapterDiffUtil : DiffUtil.ItemCallback<GridChildData>() {
    override fun areItemsTheSame(oldItem: GridChildData, newItem: GridChildData): Boolean {
        return oldItem.participant.id == newItem.participant.id
    }

    override fun areContentsTheSame(oldItem: GridChildData, newItem: GridChildData): Boolean {
        // span is not compared, so a change of span alone leaves a tile unchanged, while flipping
        // forceRender marks it changed.
        return oldItem.participant.id == newItem.participant.id &&
            oldItem.participant.videoEnabled == newItem.participant.videoEnabled &&
            oldItem.participant.audioEnabled == newItem.participant.audioEnabled &&
            oldItem.type.ordinal == newItem.type.ordinal && oldItem.forceRender == newItem.forceRender
    }
}
