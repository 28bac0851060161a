/*
 * Looks up an image's display name and file path from a content URI through the content resolver,
 * and turns a byte count into a short size string with a 1024-based unit; the two functions share
 * no state.
 */
package dyte.io.uikit.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.text.DecimalFormat
import kotlin.math.log
import kotlin.math.pow

object FileUtils {
    private val SIZE_UNITS = listOf("B", "KB", "MB", "GB", "TB")
    private val DECIMAL_FORMAT_TWO_DIGITS = DecimalFormat("#.##")
    private const val BASE_SIZE = 1024.0


    data class ImageFile(val name: String, val path: String)

    private const val DATA_COLUMN = MediaStore.Images.Media.DATA

    @SuppressLint("Range")
    fun getImageNameAndPath(context: Context, imageUri: Uri): ImageFile? {
        val projection = arrayOf(
            MediaStore.Images.Media.DISPLAY_NAME,
            "_data",
        )
        // If the query returns no cursor the function yields null; use closes the cursor on every
        // path, including the early return.
        return context.applicationContext.contentResolver.query(
            imageUri, projection, null, null, null
        )?.use { cursor ->
            val nameColumnIndex =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val pathColumnIndex = cursor.getColumnIndexOrThrow(DATA_COLUMN)
            // An empty cursor has no row to read, so no image is returned.
            if (!cursor.moveToFirst()) return null
            val imageName = cursor.getString(nameColumnIndex)
            val imagePath = cursor.getString(pathColumnIndex)
            ImageFile(imageName, imagePath)
        }

    }

    /**
     * Example: 1536 bytes gives a base-1024 log of about 1.06, so one group, 1536 / 1024 = 1.5 and
     * "1.5 KB"; 0 bytes gives a log of negative infinity, which the clamp turns into "0 B".
     */
    fun getHumanReadableSize(sizeInBytes: Long): String {
        // Clamp so that 0 bytes and very large sizes still map to a known unit
        val digitGroups: Int = log(sizeInBytes.toDouble(), BASE_SIZE).toInt().coerceIn(0, SIZE_UNITS.lastIndex)
        return "${
            DECIMAL_FORMAT_TWO_DIGITS.format(
                sizeInBytes / BASE_SIZE.pow(digitGroups.toDouble())
            )
        } ${SIZE_UNITS[digitGroups]}"
    }
}
