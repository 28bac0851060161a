/*
 * A limit of 5 clusters, with two emoji already in dest and "abcdef" inserted at the end (dstart =
 * dend = 4), leaves room for 3, so "abc" is kept.
 */
package dyte.io.uikit.utils

import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GraphemeClusterLengthFilterTest {
    @Test
    fun aPastePastTheLimitKeepsAsManyClustersAsAreLeft() {
        val dest = SpannedString("😀😀")
        assertEquals("abc", GraphemeClusterLengthFilter(5).filter("abcdef", 0, 6, dest, 4, 4).toString())
    }
}
