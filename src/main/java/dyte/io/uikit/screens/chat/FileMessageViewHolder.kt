/*
 * Binds a file chat message into its row. Colours are set once per holder from the tokens in init.
 * Each bind fills the texts and replaces the download click, so a recycled row downloads the
 * message it now shows. The size text comes from FileUtils.getHumanReadableSize.
 */
package dyte.io.uikit.screens.chat

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.FileUtils

import io.dyte.core.feat.DyteFileMessage

/**
 * Binds one file chat message: sender name, file name and size, and time. The download button
 * passes the file's name and link to onDownloadFileClick.
 */
class FileMessageViewHolder(itemView: View, private val onDownloadFileClick: (String, String) -> Unit) :
    BaseMessageViewHolder<DyteFileMessage>(itemView) {
    private val senderNameTextView: TextView =
        itemView.findViewById(R.id.chat_message_text_view_sender_name)
    private val fileNameTextView: TextView = itemView.findViewById(R.id.chat_message_text_view_file_name)
    private val fileSizeTextView: TextView = itemView.findViewById(R.id.chat_message_text_view_file_size)
    private val downloadButton: ImageView = itemView.findViewById(R.id.chat_message_button_download)
    private val timeTextView: TextView = itemView.findViewById(R.id.chat_message_text_view_time)

    /**
     * Runs once per holder, not per bind, so the colours stay as the tokens were when the row was
     * created.
     */
    init {
        senderNameTextView.setTextColor(tokens.colors.text.onBackground.shade900)
        fileNameTextView.setTextColor(tokens.colors.text.onBackground.shade1000)
        fileSizeTextView.setTextColor(tokens.colors.text.onBackground.shade600)
        timeTextView.setTextColor(tokens.colors.text.onBackground.shade600)
        downloadButton.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade700)
        itemView.findViewById<View>(R.id.chat_message_file_view).setBackgroundColor(tokens.colors.background.shade800)
    }

    override fun bind(message: DyteFileMessage) {
        senderNameTextView.text = message.displayName
        fileNameTextView.text = message.name
        fileSizeTextView.text = FileUtils.getHumanReadableSize(message.size)
        // The listener captures this message and passes its name first and its link second, the
        // order in which onDownloadFileClick receives them.
        downloadButton.setOnClickListener { onDownloadFileClick(message.name, message.link) }
        timeTextView.text = message.time
    }
}
