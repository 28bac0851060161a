// Stand-in for the meeting SDK: text helpers counting what a reader sees as characters (no server here).
package io.dyte.core.utils

import java.text.BreakIterator

object TextUtils {
    /** The number of grapheme clusters, e.g. "e" plus a combining accent counts 1. */
    fun getUserPerceivedLength(text: String): Int = boundaries(text).size - 1

    /** The first [maxLength] grapheme clusters. */
    fun String.truncateToUserPerceivedLength(maxLength: Int): String {
        val ends = boundaries(this)
        return if (ends.size - 1 <= maxLength) this else substring(0, ends[maxLength.coerceAtLeast(0)])
    }

    private fun boundaries(text: String): List<Int> {
        val iterator = BreakIterator.getCharacterInstance().apply { setText(text) }
        return generateSequence(iterator.first()) { iterator.next().takeIf { it != BreakIterator.DONE } }.toList()
    }
}
