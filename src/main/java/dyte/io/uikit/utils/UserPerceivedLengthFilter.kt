package dyte.io.uikit.utils

import android.icu.text.BreakIterator
import android.os.Build
import android.text.InputFilter
import android.text.Spanned
import io.dyte.core.utils.TextUtils

// TODO: Quite similar to GraphemeClusterLengthFilter. Could be merged

/**
 * An InputFilter that restricts the length of user-perceived characters in an EditText.
 * This class is similar to Android's built-in LengthFilter but takes into account
 * grapheme clusters, which means it correctly handles complex characters like emojis
 * and diacritical marks.
 *
 * @param max The maximum number of user-perceived characters allowed in the EditText.
 */
internal class UserPerceivedLengthFilter(max: Int) : InputFilter.LengthFilter(max) {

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
            return super.filter(source, start, end, dest, dstart, dend)
        }
        if (source == null || dest == null) return null

        val sourceText = source.toString()
        val destText = dest.toString()

        // keep is how many clusters of the insertion still fit after counting the text that
        // remains outside the replaced range [dstart, dend).
        val keep = max - destText.userPerceivedLengthWithoutActualRange(dstart, dend)

        return when {
            keep <= 0 -> ""
            // Returning null accepts the whole insertion when its own cluster count fits.
            keep >= sourceText.userPerceivedLength(start, end) -> null // Keep original.
            else -> {
                try {
                    // userPerceivedSubstring takes cluster indices, so the inserted range is cut
                    // out first and its first keep clusters are kept.
                    sourceText.substring(start, end).userPerceivedSubstring(
                        0,
                        keep
                    )
                } catch (e: Exception) {
                    ""
                }
            }
        }
    }

    companion object {
        /**
         * Returns the user-perceived length of the receiver excluding the text in the actual range
         * [startIndex, endIndex)
         *
         * @param startIndex the start of the actual range that has to be excluded
         * @param endIndex the end of the actual range that has to be excluded
         *
         * Note: to find the length of the text including the actual range, just use
         * getUserPerceivedLength(text).
         */
        fun String.userPerceivedLengthWithoutActualRange(
            startIndex: Int,
            endIndex: Int
        ): Int {
            if (startIndex < 0 || endIndex > this.length || startIndex > endIndex) {
                throw IllegalArgumentException("Invalid start or end indices. start $startIndex , end $endIndex, length ${this.length}")
            }

            if (this.isEmpty()) {
                return 0
            }
            // BreakIterator.getCharacterInstance is available from API 24
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below API 24 the result is a plain UTF-16 count. Example: length 10 with range
                // [2, 5) gives 7.
                return this.length - (endIndex - startIndex)
            }
            if (startIndex == endIndex) {
                return TextUtils.getUserPerceivedLength(this)
            }

            var textCount = 0
            val boundary = BreakIterator.getCharacterInstance()
            boundary.setText(this)

            // Skip characters till we reach the actual start index
            var currIndex = boundary.first()
            // Each boundary passed before startIndex adds one cluster on the left side of the
            // excluded range.
            while (currIndex != BreakIterator.DONE && currIndex < startIndex) {
                currIndex = boundary.next()
                ++textCount
            }

            // skip the characters in the actual range
            while (currIndex != BreakIterator.DONE && currIndex < endIndex) {
                currIndex = boundary.next()
            }

            // count from the actual end index till the end
            while (boundary.next() != BreakIterator.DONE) {
                ++textCount
            }
            return textCount
        }

        /**
         * Return the user-perceived length of the receiver in range [startIndex] inclusive to [endIndex] exclusive
         */
        fun String.userPerceivedLength(startIndex: Int, endIndex: Int): Int {
            if (startIndex < 0 || endIndex > this.length || startIndex > endIndex) {
                throw IllegalArgumentException("Invalid start or end indices. start $startIndex , end $endIndex, length ${this.length}")
            }
            if (startIndex == endIndex) {
                return 0
            }
            // BreakIterator.getCharacterInstance is available from API 24
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return endIndex - startIndex
            }

            var textCount = 0
            val boundary =
                BreakIterator.getCharacterInstance()

            boundary.setText(this)

            // skip the code points in start index
            var currIndex = boundary.first()
            while (currIndex != BreakIterator.DONE && currIndex < startIndex) {
                currIndex = boundary.next();
            }

            // count the elements between start index and end index
            while (currIndex != BreakIterator.DONE && currIndex < endIndex) {
                ++textCount
                currIndex = boundary.next()
            }
            return textCount
        }

        /**
         * Returns the substring of the receiver specified bythe range
         * @param startIndex inclusive
         * @param endIndex exclusive
         */
        fun String.userPerceivedSubstring(startIndex: Int, endIndex: Int): String {
            // BreakIterator.getCharacterInstance is available from API 24
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return this.substring(startIndex, endIndex)
            }

            // Below API 24 the check above returns early, so this validation only runs on API 24
            // and above.
            if (startIndex < 0 || endIndex < startIndex) {
                throw IllegalArgumentException("Invalid start or end indices")
            }
            val boundary = BreakIterator.getCharacterInstance()
            boundary.setText(this)

            var index = 0
            // The actual start and end index which will be returned
            var first = -1
            var last = -1

            var prevIndex = boundary.first()
            // index counts clusters walked so far. first and last record the char offsets of the
            // boundaries at cluster indices startIndex and endIndex.
            while (prevIndex != BreakIterator.DONE) {
                if (index == startIndex) {
                    first = prevIndex
                }
                if (index == endIndex) {
                    last = prevIndex
                    break
                }
                prevIndex = boundary.next()
                ++index
            }

            //ignore last = -1 case since that is allowed
            if (first == -1 || endIndex != index) {
                throw IllegalArgumentException("Start or end index is out of bounds")
            }

            if (last == -1) {
                last = this.length
            }

            return this.substring(first, last)
        }
    }

}
