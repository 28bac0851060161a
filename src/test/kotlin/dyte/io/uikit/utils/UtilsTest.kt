package dyte.io.uikit.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    @Test
    fun initialsComeFromTheFirstAndLastWordsOrTheFirstTwoLetters() {
        assertEquals("AL", Utils.getInitialsFromName("Ada B Lovelace"))
        assertEquals("AL", Utils.getInitialsFromName(" alice "))
        assertEquals("A", Utils.getInitialsFromName("a"))
        assertEquals("NN", Utils.getInitialsFromName("   "))
    }

    @Test
    fun elapsedTimeIsMinutesAndSecondsThenHoursThenHoursAlone() {
        val start = "2024-01-01T10:00:00.000000Z"
        assertEquals("00:05", Utils.getDiff(start, "2024-01-01T10:00:05.000000Z"))
        assertEquals("00:05", Utils.getDiff("2024-01-01T10:00:05.000000Z", start))
        assertEquals("00:05", Utils.getDiff(start, "2024-01-01T10:00:05.250000Z"))
        assertEquals("01:02:05", Utils.getDiff(start, "2024-01-01T11:02:05.000000Z"))
        assertEquals("12", Utils.getDiff(start, "2024-01-01T22:30:00.000000Z"))
    }

    @Test(expected = Exception::class)
    fun aTimeOutsideThePatternThrows() {
        Utils.getDiff("2024-01-01 10:00:00", "2024-01-01T10:00:05.000000Z")
    }
}
