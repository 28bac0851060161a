/*
 * Checks that ColorRepo turns the colour names in a DyteDesignToken into colour ints, and that an
 * unknown name throws.
 */
package dyte.io.uikit.designtokens

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorRepoTest {
    @Test
    fun tokenNamesResolveToTheirColours() {
        val repo = ColorRepo(DyteDesignToken(defaultBgColor = "color-bg-800", iconColor = "color-text-on-bg-900"))
        assertEquals(Color.parseColor("#333333"), repo.getBackgroundColor())
        // No brand name is passed here, so this value comes from defaults outside the two named
        // arguments.
        assertEquals(Color.parseColor("#2160FD"), repo.getBrandColor())
        assertEquals(Color.parseColor("#E0FFFFFF"), repo.getIconColor())
    }

    @Test
    fun anUnknownColourNameThrows() {
        val repo = ColorRepo(DyteDesignToken(defaultBgColor = "color-bg-50"))
        assertThrows(Exception::class.java) { repo.getBackgroundColor() }
    }
}
