/*
 * Robolectric tests that a kit from DyteUIKitBuilder joins a meeting end to end. Each test starts
 * the kit from a plain host activity, joins from the setup screen of the DyteMeetingActivity it
 * opened, and checks the local user joined. One builds from version-one meeting info, the other on
 * a client the host built.
 */
package dyte.io.uikit

import android.app.Activity
import android.os.Looper
import android.view.View
import dyte.io.uikit.screens.DyteMeetingActivity
import dyte.io.uikit.screens.setup.DyteSetupFragment
import io.dyte.core.DyteMeetingBuilder
import io.dyte.core.DyteMeetingServer
import io.dyte.core.DytePreset
import io.dyte.core.models.DyteMeetingInfo
import io.dyte.core.models.DyteMeetingInfoV2
import io.dyte.core.models.DyteMeetingType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuilderTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each test instance gets a new meeting without a waiting room, and token() adds HOST
     * participants to it.
     */
    private val meetingId = DyteMeetingServer.createMeeting("Retro", DyteMeetingType.GROUP_CALL, false, emptyMap())

    private fun token(name: String) = DyteMeetingServer.addParticipant(meetingId, name, DytePreset.HOST)

    /** Starts the kit as a host does, shows its setup screen and joins from it. */
    private fun startAndJoin(kit: DyteUIKit) {
        kit.startMeeting()
        // Robolectric records the activity the kit started instead of launching it, so the test
        // builds that activity from the recorded intent.
        val screen = Robolectric.buildActivity(DyteMeetingActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.fragments.single() is DyteSetupFragment)
        screen.findViewById<View>(R.id.dytejoinbutton_setup_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aKitBuiltFromVersionOneInfoJoinsTheMeeting() {
        // As in a fresh process: the V1 build hands back any kit built before.
        DyteUIKitBuilder::class.java.getDeclaredField("_dyteUIKit").apply { isAccessible = true }.set(null, null)
        val kit = DyteUIKitBuilder.build(DyteUIKitInfoV1(host, DyteMeetingInfo(token("Ada"))))
        startAndJoin(kit)
        assertTrue(kit.meeting.localUser.roomJoined && kit.meeting.localUser.name == "Ada")
    }

    @Test
    fun aKitBuiltOnTheHostsOwnClientJoinsThatClient() {
        val client = DyteMeetingBuilder.build(host)
        startAndJoin(DyteUIKitBuilder.build(host, client, DyteMeetingInfoV2(token("Grace"))))
        assertTrue(client.localUser.roomJoined)
    }
}
