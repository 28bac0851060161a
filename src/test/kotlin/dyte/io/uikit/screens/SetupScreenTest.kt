/*
 * Drives the kit under Robolectric through its setup screen. Each test acts on setup views by id,
 * then checks the view model's meeting state and the meeting client behind it. The error test
 * builds the kit by hand, so it has to start the meeting activity itself and drain the main
 * looper.
 */
package dyte.io.uikit.screens

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.DyteUIKitInfo
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.screens.DyteMeetingViewModel.DyteMeetingState
import dyte.io.uikit.screens.setup.DyteSetupFragment
import dyte.io.uikit.view.DyteInputField
import io.dyte.core.models.DyteMeetingInfoV2
import io.dyte.core.models.DyteMeetingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupScreenTest {
    @Test
    fun startingTheKitShowsTheSetupScreen() {
        val run = KitRun()
        assertEquals(DyteMeetingState.Setup, run.state)
        assertTrue(run.activity.supportFragmentManager.fragments.single() is DyteSetupFragment)
        // The name field starts filled with "Ada", so joining without typing has a name to send.
        assertEquals("Ada", run.view<DyteInputField>(R.id.textInputEditText).text.toString())
    }

    @Test
    fun anEmptyNameIsRefusedAndNothingJoins() {
        val run = KitRun()
        run.view<DyteInputField>(R.id.textInputEditText).setText("")
        run.join()
        assertTrue(run.shows("Please enter name"))
        // Both the client and the state are checked, so a refusal that shows the message but still
        // joins would fail.
        assertFalse(run.meeting.localUser.roomJoined)
        assertEquals(DyteMeetingState.Setup, run.state)
    }

    @Test
    fun aTypedNameJoinsUnderThatNameOnTheScreenOfTheMeetingType() {
        val run = KitRun()
        // Grace is created before the join so her side can report the name the local user joined
        // under.
        val other = run.remote("Grace")
        run.view<DyteInputField>(R.id.textInputEditText).setText("Ada Lovelace")
        run.join()
        assertEquals(DyteMeetingState.GroupCall, run.state)
        // Reading the name from Grace's list shows that the typed name was sent, not the prefilled
        // one.
        assertTrue(other.participants.joined.any { it.name == "Ada Lovelace" })

        // A second run, differing only in meeting type, shows that the type picks the screen
        // state.
        val webinar = KitRun(DyteMeetingType.WEBINAR)
        webinar.join()
        assertEquals(DyteMeetingState.Webinar, webinar.state)
    }

    @Test
    fun theMicAndCameraTogglesSwitchTheLocalUsersAudioAndVideo() {
        val run = KitRun()
        // Both flags start on, so one click each must turn them off.
        assertTrue(run.meeting.localUser.audioEnabled && run.meeting.localUser.videoEnabled)
        run.click(R.id.dytemictoggle_setup_screen)
        run.click(R.id.dytecameratoggle_setup_screen)
        assertFalse(run.meeting.localUser.audioEnabled)
        assertFalse(run.meeting.localUser.videoEnabled)
        assertTrue(run.shows("Mic Off") && run.shows("Camera Off"))
    }

    @Test
    fun anUnknownTokenShowsTheErrorWithRetryAndBackClosesTheScreen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DyteUIKitBuilder.build(DyteUIKitInfo(host, DyteMeetingInfoV2("no such token"))).startMeeting()
        // startMeeting only records an intent on the host's shadow, so the activity is built from
        // that intent to get its extras.
        val controller = Robolectric.buildActivity(DyteMeetingActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Idling lets the token lookup fail and post Error before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertTrue(activity.viewModel().stateLiveData.value is DyteMeetingState.Error)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fsevMeetingError).visibility)
        // Retrying with the same token fails again, so the state stays Error.
        activity.findViewById<View>(R.id.btnRetry).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.viewModel().stateLiveData.value is DyteMeetingState.Error)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * The provider hands back the instance already stored for this activity, so the test reads the
     * screen's own state.
     */
    private fun DyteMeetingActivity.viewModel() = ViewModelProvider(this)[DyteMeetingViewModel::class.java]
}
