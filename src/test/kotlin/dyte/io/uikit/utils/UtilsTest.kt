/*
 * Plain JUnit checks of Utils.getInitialsFromName and Utils.getDiff, with one getDiff case also
 * compared against dyte.io.uikit.Utils.
 */
package dyte.io.uikit.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class UtilsTest {
    @Test
    fun initialsComeFromTheFirstAndLastWordsOrTheFirstTwoLetters() {
        assertEquals("AL", Utils.getInitialsFromName("Ada B Lovelace"))
        assertEquals("AL", Utils.getInitialsFromName(" alice "))
        assertEquals("A", Utils.getInitialsFromName("a"))
        // A name made only of spaces gives "NN".
        assertEquals("NN", Utils.getInitialsFromName("   "))
    }

    @Test
    fun elapsedTimeIsMinutesAndSecondsThenHoursThenHoursAlone() {
        val start = "2024-01-01T10:00:00.000000Z"
        // Swapping the arguments gives the same result, and the 0.25 s fraction is dropped. From
        // one hour up, the format becomes hours:minutes:seconds. At 12 h 30 min apart, only "12"
        // is returned.
        assertEquals("00:05", Utils.getDiff(start, "2024-01-01T10:00:05.000000Z"))
        assertEquals("00:05", Utils.getDiff("2024-01-01T10:00:05.000000Z", start))
        assertEquals("00:05", Utils.getDiff(start, "2024-01-01T10:00:05.250000Z"))
        assertEquals("01:02:05", Utils.getDiff(start, "2024-01-01T11:02:05.000000Z"))
        assertEquals("12", Utils.getDiff(start, "2024-01-01T22:30:00.000000Z"))
        // The old header's timer reads the same times in minutes and seconds.
        assertEquals("00:05", dyte.io.uikit.Utils.getDiff(start, "2024-01-01T10:00:05.250000Z"))
    }

    @Test
    fun elapsedTimeIsCountedInUtcAcrossALocalClockChange() {
        // The default zone is changed for this check and restored in finally, so later tests keep
        // the original zone. 01:30Z to 03:30Z is two hours in UTC.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            assertEquals("02:00:00", Utils.getDiff("2024-03-10T01:30:00.000000Z", "2024-03-10T03:30:00.000000Z"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * A space in place of "T", with no fraction, does not match the expected pattern. Any
     * Exception satisfies the test.
     */
    @Test(expected = Exception::class)
    fun aTimeOutsideThePatternThrows() {
        Utils.getDiff("2024-01-01 10:00:00", "2024-01-01T10:00:05.000000Z")
    }
}
