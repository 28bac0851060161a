/*
 * Shows one chat text message in a list row: the sender's name, the message body and its time. The
 * text colors are set once, from the design tokens, when the holder is built. Messages of type
 * TEXT get their web URLs made clickable, and every other type shows a fixed placeholder.
 */
package dyte.io.uikit.screens.chat

import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import dyte.io.uikit.tokens
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.BetterLinkMovementMethod

import io.dyte.core.feat.DyteMessageType
import io.dyte.core.feat.DyteTextMessage

class TextMessageViewHolder(itemView: View) : BaseMessageViewHolder<DyteTextMessage>(itemView) {
    private val senderNameTextView: TextView =
        itemView.findViewById(R.id.chat_message_text_view_sender_name)
    private val messageTextView: TextView = itemView.findViewById(R.id.chat_message_text_view)
    private val timeTextView: TextView = itemView.findViewById(R.id.chat_message_text_view_time)

    init {
        // bind never sets colors again, so a row reused for another message keeps the colors set
        // here.
        applyDesignTokens(tokens)

    }

    override fun bind(message: DyteTextMessage) {
        senderNameTextView.text = message.displayName
        if (message.type == DyteMessageType.TEXT) {
            messageTextView.text = message.message
            // Linkify runs after the text is set because it scans whatever text the view holds at
            // that moment.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageTextView);
        } else {
            messageTextView.text = "Message type not supported yet"
        }
        timeTextView.text = message.time
    }

    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        senderNameTextView.setTextColor(designTokens.colors.text.onBackground.shade900)
        timeTextView.setTextColor(designTokens.colors.text.onBackground.shade600)
        messageTextView.setTextColor(designTokens.colors.text.onBackground.shade1000)
    }
}
