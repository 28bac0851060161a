/*
 * Robolectric tests of the group call screen as a user sees it. Each test starts a KitRun, joins
 * from the setup screen and drives remote participants on their own clients. They cover the peer
 * grid with join and leave notices, the mic and camera toggles and the tile, and the header text.
 * They also cover the pinned or screen-shared floating tile with the strip, the loader and error
 * view on a dropped connection, and the leave confirmation.
 */
package dyte.io.uikit.screens

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.DyteNotificationConfig
import dyte.io.uikit.DyteUIKitConfig
import dyte.io.uikit.DyteUiKitNotificationsConfig
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import dyte.io.uikit.view.DytePeerNameTag
import dyte.io.uikit.view.headers.DyteMeetingHeaderView
import io.dyte.core.DyteMeetingServer
import io.dyte.core.DytePreset
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GroupCallScreenTest {
    /**
     * Reads the name tag of each tile the RecyclerView has attached, in child order; items not
     * attached as children are not listed.
     */
    private fun KitRun.names(list: Int) = view<RecyclerView>(list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<DytePeerNameTag>(R.id.tvName).name() }
    }

    /**
     * Reads the inner text view, so the result includes what the tag shows beyond the name, such
     * as " (you)".
     */
    private fun DytePeerNameTag.name() = findViewById<TextView>(R.id.tvNameTag).text.toString()

    @Test
    fun theGridHasATilePerParticipantAndAJoinAddsATileAndANotice() {
        val run = KitRun()
        run.join()
        assertTrue(run.activity.supportFragmentManager.fragments.single() is DyteGroupCallFragment)
        assertEquals(listOf("Ada (you)"), run.names(R.id.rvPeers))

        val grace = run.remote("Grace")
        assertEquals(listOf("Ada (you)", "Grace"), run.names(R.id.rvPeers))
        assertTrue(run.shows("Grace just joined"))
        // The join notice must time out first, or the leave notice would queue behind it.
        run.letNoticeTimeOut()
        grace.leaveRoom()
        run.idle()
        assertEquals(listOf("Ada (you)"), run.names(R.id.rvPeers))
        assertTrue(run.shows("Grace left"))

        // With DyteNotificationConfig(false) the grid still updates, but the join text never
        // appears.
        val quiet = KitRun(config = DyteUIKitConfig(DyteUiKitNotificationsConfig(DyteNotificationConfig(false))))
        quiet.join()
        quiet.remote("Grace")
        assertEquals(listOf("Ada (you)", "Grace"), quiet.names(R.id.rvPeers))
        assertFalse(quiet.shows("Grace just joined"))
    }

    @Test
    fun theMicAndCameraTogglesChangeTheLocalUserAndTheirTile() {
        val run = KitRun()
        run.join()
        val tile = run.view<RecyclerView>(R.id.rvPeers).getChildAt(0)
        // Right after joining with the camera on, the self tile's renderer is visible.
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.selfVideoRenderer).visibility)

        run.click(R.id.dytemictoggle_dyte_meeting_controlbar)
        run.click(R.id.dytecameratoggle_dyte_meeting_controlbar)
        assertFalse(run.meeting.localUser.audioEnabled || run.meeting.localUser.videoEnabled)
        assertTrue(run.shows("Mic Off") && run.shows("Camera Off"))
        val mic = tile.findViewById<ImageView>(R.id.ivMic).drawable.constantState
        // Drawables are compared by constantState, since getDrawable returns a new instance each
        // time while instances of one resource share that state.
        assertEquals(run.activity.getDrawable(R.drawable.ic_mic_off)!!.constantState, mic)
        assertEquals(View.GONE, tile.findViewById<View>(R.id.selfVideoRenderer).visibility)
        // With video off the tile shows initials instead, here made from the name "Ada".
        assertEquals("AD", tile.findViewById<TextView>(R.id.tvSelfInitials).text.toString())
    }

    @Test
    fun theHeaderShowsTheTitleTheParticipantCountAndTheTimeSinceTheStart() {
        val run = KitRun()
        run.join()
        run.remote("Grace")
        assertEquals("Design review", run.view<TextView>(R.id.textview_dyte_header_meeting_title).text.toString())
        val meta = run.view<TextView>(R.id.textview_dyte_header_meeting_meta).text.toString()
        // Only the prefix is checked: two participants, the separator and a timer under ten
        // seconds, because the exact seconds depend on elapsed time. The meta text is also the
        // failure message.
        assertTrue(meta, meta.startsWith("2 participants \u25cf 00:0"))

        // A header taken off the screen before it was activated leaves quietly.
        val header = DyteMeetingHeaderView(run.activity)
        run.view<ViewGroup>(android.R.id.content).apply { addView(header); removeView(header) }
    }

    @Test
    fun aPinnedPeerOrAScreenShareTakesTheStageAndTheOthersMoveToTheStrip() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace")
        run.meeting.participants.joined.first { it.name == "Grace" }.pin()
        run.idle()
        // Pinning a remote peer shows the floating tile with that peer and moves the rest into the
        // horizontal strip.
        assertEquals(View.VISIBLE, run.view<View>(R.id.dvpFloating).visibility)
        assertEquals("Grace", run.view<View>(R.id.dvpFloating).findViewById<DytePeerNameTag>(R.id.tvName).name())
        assertEquals(listOf("Ada (you)"), run.names(R.id.rvPeersHorizontal))

        // Pinning Linus hands him the tile; Grace turning her camera off no longer reaches it.
        run.remote("Linus")
        run.meeting.participants.joined.first { it.name == "Linus" }.pin()
        run.idle()
        grace.localUser.disableVideo()
        run.idle()
        assertEquals("Linus", run.view<View>(R.id.dvpFloating).findViewById<DytePeerNameTag>(R.id.tvName).name())
        assertEquals(View.VISIBLE, run.view<View>(R.id.dvpFloating).findViewById<View>(R.id.selfVideoRenderer).visibility)

        // With nobody pinned, the screen share fills the floating tile.
        run.meeting.participants.pinned!!.unpin()
        grace.localUser.enableScreenshare()
        run.idle()
        val share = run.view<View>(R.id.dvpFloating).findViewById<ViewGroup>(R.id.selfVideoRenderer).getChildAt(0)
        // Identity check: the floating tile hosts the very view the share object exposes.
        assertTrue(share === run.meeting.participants.screenshares.single().screenShareVideoView)
        // Three items, one for each of the three joined participants.
        assertEquals(3, run.view<RecyclerView>(R.id.rvPeersHorizontal).adapter!!.itemCount)
    }

    @Test
    fun aLostConnectionShowsTheLoaderOverTheCallUntilRestoredOrTheErrorWhoseRetryRejoins() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace")
        run.letNoticeTimeOut()
        val token = run.kit.meetingInfoV2!!.authToken
        // Idling for the server's reconnect delay lets the reconnect, or its failure, complete.
        val afterReconnect = Duration.ofMillis(DyteMeetingServer.RECONNECT_MILLIS)

        DyteMeetingServer.dropConnection(token, reconnects = true)
        run.idle()
        assertTrue(run.shows("Connection lost. Trying to reconnect..."))
        assertEquals(View.VISIBLE, run.view<View>(R.id.pbMeetingLoader).visibility)
        // The call stays in place under the loader rather than being replaced.
        assertEquals(View.VISIBLE, run.view<View>(R.id.flFragmentContainer).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(afterReconnect)
        assertTrue(run.shows("Connection restored"))
        assertEquals(View.GONE, run.view<View>(R.id.pbMeetingLoader).visibility)
        assertTrue(run.activity.supportFragmentManager.fragments.single() is DyteGroupCallFragment)

        // A drop without reconnect ends in the error view, and the local user leaves the other
        // client's joined list.
        DyteMeetingServer.dropConnection(token, reconnects = false)
        shadowOf(Looper.getMainLooper()).idleFor(afterReconnect)
        assertEquals(View.VISIBLE, run.view<View>(R.id.fsevMeetingError).visibility)
        assertEquals(View.GONE, run.view<View>(R.id.pbMeetingLoader).visibility)
        assertEquals(listOf("Grace"), grace.participants.joined.map { it.name })

        // Retry rejoins: the call fragment returns, and the other client lists the local user
        // again, now after itself in join order.
        run.click(R.id.btnRetry)
        assertEquals(View.VISIBLE, run.view<View>(R.id.flFragmentContainer).visibility)
        assertTrue(run.activity.supportFragmentManager.fragments.single() is DyteGroupCallFragment)
        assertEquals(listOf("Grace", "Ada"), grace.participants.joined.map { it.name })
    }

    @Test
    fun theLeaveButtonAsksFirstThenLeavesAndTheScreenCloses() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace", DytePreset.PARTICIPANT)

        run.click(R.id.dyteleavebutton_dyte_meeting_controlbar)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button cancels, so the user stays in the room.
        run.idle()
        assertTrue(run.meeting.localUser.roomJoined)

        run.click(R.id.dyteleavebutton_dyte_meeting_controlbar)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.idle()
        // The positive button leaves: the local client is out, the other client no longer lists
        // it, and the activity finishes.
        assertFalse(run.meeting.localUser.roomJoined)
        assertEquals(listOf("Grace"), grace.participants.joined.map { it.name })
        assertTrue(run.activity.isFinishing)
    }
}
