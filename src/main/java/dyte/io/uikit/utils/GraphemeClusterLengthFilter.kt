package dyte.io.uikit.utils

import android.os.Build
import android.text.InputFilter
import android.text.Spanned
import io.dyte.core.utils.TextUtils
import io.dyte.core.utils.TextUtils.truncateToUserPerceivedLength

/**
 * An InputFilter that limits the number of grapheme clusters (user-perceived characters)
 * in an EditText to a specified maximum length.
 *
 * This filter is particularly useful when dealing with characters that might be composed
 * of multiple code points, such as emojis or characters with combining diacritical marks.
 *
 * @param maxLength The maximum number of grapheme clusters allowed in the EditText
 *
 * Note: This filter is only effective on API level 24 and above for accurate grapheme cluster
 * counting. On lower API levels, it falls back to the standard LengthFilter behavior.
 */
internal class GraphemeClusterLengthFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength) {

    companion object {
        /**
         * Counts the number of grapheme clusters (user-perceived characters) in a given text.
         *
         * See [TextUtils.getUserPerceivedLength] for more information about correct handling of edge
         * cases related to combining characters.
         */
        fun count(text: String): Int {
            // This counts user-perceived clusters, so "e" plus a combining accent counts as 1.
            return TextUtils.getUserPerceivedLength(text)
        }
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // BreakIterator.getCharacterInstance is available from API 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 the inherited filter limits by UTF-16 unit count instead of by cluster
            // count.
            return super.filter(source, start, end, dest, dstart, dend)
        }

        // The new text is rebuilt the way the edit would leave it: the kept prefix, then the
        // inserted range, then the kept suffix.
        val currentText = dest?.toString() ?: ""
        val newText = currentText.substring(0, dstart) +
                (source?.subSequence(start, end)?.toString() ?: "") +
                currentText.substring(dend)

        // max is the limit inherited from LengthFilter. The check counts clusters in the whole
        // text as it would be after the edit, not just in the inserted part.
        if (count(newText) > max) {
            // Calculate how many clusters we can add without exceeding the limit
            val remainingLength = max - count(currentText.removeRange(dstart, dend))

            return if (remainingLength <= 0) {
                ""
            } else {
                source?.subSequence(start, end)?.toString()?.truncateToUserPerceivedLength(remainingLength) ?: ""
            }
        }

        // The new text is within the limit, allow the entire operation
        return null
    }
}
