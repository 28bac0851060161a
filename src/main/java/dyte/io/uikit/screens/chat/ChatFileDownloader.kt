/*
 * Downloads a chat file from its link. http and https links go to the system DownloadManager,
 * which saves into the public Downloads folder and shows a notification during and after the
 * download. Other links are read through the content resolver and copied into the app's own
 * external Downloads folder.
 */
package dyte.io.uikit.screens.chat

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Saves a chat file under Downloads.
 */
class ChatFileDownloader {
    fun enqueueDownload(context: Context, fileName: String, url: String) {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
            val request = DownloadManager.Request(uri)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        } else {
            // DownloadManager takes only http(s); a link to a file on this device is copied.
            val target = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
            // If the resolver gives no stream, nothing is written.
            context.contentResolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } }
        }
    }
}
