/*
 * Binds an image chat message: the sender and time get token colours once in init, and each bind
 * loads the image with Coil from the message link.
 */
package dyte.io.uikit.screens.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.load

import dyte.io.uikit.R
import dyte.io.uikit.tokens

import io.dyte.core.feat.DyteImageMessage

/**
 * Binds one image chat message: sender name, the image and time. A tap on the image passes its
 * link to onImageClick.
 */
class ImageMessageViewHolder(itemView: View, private val onImageClick: (String) -> Unit) :
    BaseMessageViewHolder<DyteImageMessage>(itemView) {
    private val senderNameTextView: TextView =
        itemView.findViewById(R.id.chat_message_text_view_sender_name)
    private val imageView: ImageView = itemView.findViewById(R.id.chat_message_image_view)
    private val timeTextView: TextView = itemView.findViewById(R.id.chat_message_text_view_time)

    init {
        senderNameTextView.setTextColor(tokens.colors.text.onBackground.shade900)
        timeTextView.setTextColor(tokens.colors.text.onBackground.shade600)
    }

    override fun bind(message: DyteImageMessage) {
        senderNameTextView.text = message.displayName
        // Coil replaces any earlier request on this ImageView, so a recycled row does not keep
        // loading the previous message's image; the click listener is likewise swapped for this
        // message's link.
        imageView.load(message.link)
        imageView.setOnClickListener { onImageClick(message.link) }
        timeTextView.text = message.time
    }
}
