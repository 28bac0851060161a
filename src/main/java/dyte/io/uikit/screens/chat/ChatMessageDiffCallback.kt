package dyte.io.uikit.screens.chat

import androidx.recyclerview.widget.DiffUtil

import io.dyte.core.feat.DyteChatMessage

/**
 * A message does not change once sent, so the same instance is the same item with the same
 * contents.
 */
class ChatMessageDiffCallback : DiffUtil.ItemCallback<DyteChatMessage>() {
    /**
     * Compared by identity, so equal but distinct instances count as different items and are
     * rebound.
     */
    override fun areItemsTheSame(oldItem: DyteChatMessage, newItem: DyteChatMessage) = oldItem === newItem

    override fun areContentsTheSame(oldItem: DyteChatMessage, newItem: DyteChatMessage) = oldItem === newItem
}
