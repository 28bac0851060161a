/*
 * Base view holder for chat rows: the adapter hands it a general DyteChatMessage, which
 * bindChatMessage casts unchecked to T before delegating to the subclass's bind, so a holder must
 * only receive messages of its own type.
 */
package dyte.io.uikit.screens.chat

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.dyte.core.feat.DyteChatMessage

abstract class BaseMessageViewHolder<T : DyteChatMessage>(
    itemView: View
): RecyclerView.ViewHolder(itemView) {

    @Suppress("UNCHECKED_CAST")
    internal fun bindChatMessage(message: DyteChatMessage){
        bind(message as T)
    }

    abstract fun bind(message: T)

}
