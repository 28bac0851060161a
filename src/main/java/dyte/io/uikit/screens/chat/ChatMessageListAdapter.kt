/*
 * Shows chat messages in a RecyclerView, choosing one of three row layouts per message type.
 * getItemViewType maps each item to a view type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder passes the item back through bindChatMessage. Image and file
 * holders receive the click callbacks given to the constructor, and list diffs come from
 * ChatMessageDiffCallback.
 */
package dyte.io.uikit.screens.chat

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import dyte.io.uikit.R

import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DyteFileMessage
import io.dyte.core.feat.DyteImageMessage

class ChatMessageListAdapter(

    private val onImageClick: (String) -> Unit,
    private val onDownloadFileClick: (String, String) -> Unit

) : ListAdapter<DyteChatMessage, BaseMessageViewHolder<out DyteChatMessage>>(ChatMessageDiffCallback()) {

    /**
     * View type codes that getItemViewType produces and onCreateViewHolder switches on.
     */
    companion object {
        private const val VIEW_TYPE_TEXT = 1
        private const val VIEW_TYPE_IMAGE = 2
        private const val VIEW_TYPE_FILE = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            BaseMessageViewHolder<out DyteChatMessage> {

        val layoutInflater = LayoutInflater.from(parent.context)

        // Any code other than image or file, including VIEW_TYPE_TEXT, falls through to the text
        // layout.
        return when (viewType) {

            VIEW_TYPE_IMAGE -> {

                val view = layoutInflater.inflate(R.layout.list_item_chat_image_message,
                    parent, false)

                ImageMessageViewHolder(view, onImageClick)

            }

            VIEW_TYPE_FILE -> {

                val view = layoutInflater.inflate(R.layout.list_item_chat_file_message,
                    parent, false)

                FileMessageViewHolder(view, onDownloadFileClick)

            }
            else -> {

                val view = layoutInflater.inflate(R.layout.list_item_chat_text_message,
                    parent, false)

                TextMessageViewHolder(view)

            }
        }
    }

    override fun onBindViewHolder(holder: BaseMessageViewHolder<out DyteChatMessage>
                                  , position: Int) {
        // The holder was created for this item's view type, which keeps the unchecked cast in
        // bindChatMessage in step with the item.
        holder.bindChatMessage(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {

        return when (getItem(position)){

            is DyteImageMessage -> VIEW_TYPE_IMAGE

            is DyteFileMessage -> VIEW_TYPE_FILE

            else -> {
                // Any message that is neither an image nor a file is drawn as text.
                VIEW_TYPE_TEXT
            }
        }
    }
}
