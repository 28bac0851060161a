/*
 * Checks the webinar and livestream stage flows, with a local kit and remote clients created from
 * the same KitRun. The helpers read peer tile names, record the kit's join-stage dialog callbacks,
 * and have a host grant the local user's request so the dialog appears. The usual path is: the
 * attendee requests, the status becomes REQUESTED_TO_JOIN_STAGE, the host grants, the dialog
 * shows, and confirm or cancel decides whether the attendee ends ON_STAGE. The livestream test
 * also follows the IVS player from PLAYING to IDLE as the viewer moves between the stream and the
 * stage.
 */
package dyte.io.uikit.screens

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.player.Player
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.callbacks.DyteJoinStageDialogCallback
import dyte.io.uikit.screens.livestream.DyteLiveStreamFragment
import dyte.io.uikit.screens.webinar.DyteWebinarFragment
import dyte.io.uikit.view.DyteJoinStageDialog
import dyte.io.uikit.view.DytePeerNameTag
import io.dyte.core.DyteMobileClient
import io.dyte.core.DytePreset
import io.dyte.core.controllers.LiveStreamState
import io.dyte.core.controllers.StageStatus
import io.dyte.core.models.DyteMeetingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StageScreensTest {
    /**
     * Reads only the RecyclerView's laid-out children, in layout order, so it lists tiles on
     * screen and not adapter data.
     */
    private fun KitRun.tiles() = view<RecyclerView>(R.id.rvPeers).children.map {
        it.findViewById<DytePeerNameTag>(R.id.tvName).findViewById<TextView>(R.id.tvNameTag).text.toString()
    }.toList()

    /** Records the kit's join-stage dialog events. */
    private fun KitRun.dialogEvents() = mutableListOf<String>().also { events ->
        kit.joinStageDialogCallbacks += object : DyteJoinStageDialogCallback {
            // The listener is never removed, so it records for the rest of the run; it must be
            // added before the action whose events are wanted.
            override fun onDialogShown() { events += "shown" }
            override fun onDialogDismissed() { events += "dismissed" }
        }
    }

    /** The join-stage dialog the kit shows once [host] grants this participant's request. */
    private fun KitRun.grantedDialog(host: DyteMobileClient): DyteJoinStageDialog {
        // The grant is made on the host's client with the local user's id, and idle delivers it to
        // this run's screen.
        host.stage.grantAccess(meeting.localUser.id)
        idle()
        // getLatestDialog returns the last dialog shown, so the cast fails if any other dialog
        // appeared after the grant.
        return (ShadowDialog.getLatestDialog() as DyteJoinStageDialog).also { assertTrue(it.isShowing) }
    }

    private fun KitRun.clickIn(dialog: DyteJoinStageDialog, id: Int) {
        // The !! makes a missing id fail at once instead of skipping the click.
        dialog.findViewById<View>(id)!!.performClick()
        idle()
    }

    @Test
    fun inAWebinarTheHostHearsOfARequestAndTheGrantedAttendeeConfirmsTheirWayOnStage() {
        val host = KitRun(DyteMeetingType.WEBINAR)
        host.join()
        val grace = host.remote("Grace", DytePreset.WEBINAR_VIEWER)
        // Called before the request so the notice checked next belongs to the stage request.
        host.letNoticeTimeOut()
        grace.stage.join()
        host.idle()
        assertTrue(host.shows("Grace has requested to join stage"))

        // A separate run seen from Grace's side, with Ada as the host; it shares nothing with the
        // host run above.
        val run = KitRun(DyteMeetingType.WEBINAR, DytePreset.WEBINAR_VIEWER, "Grace")
        run.join()
        assertTrue(run.activity.supportFragmentManager.fragments.single() is DyteWebinarFragment)
        val ada = run.remote("Ada", DytePreset.HOST)
        // Only Ada has a tile, because a viewer who is off stage has none.
        assertEquals(listOf("Ada"), run.tiles())
        val events = run.dialogEvents()
        run.click(R.id.dytejoinstage_dyte_webinar_controlbar)
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, run.meeting.stage.stageStatus)
        assertTrue(run.shows("Cancel request"))

        val dialog = run.grantedDialog(ada)
        // Only "shown" so far: dismissal waits for the attendee's choice in the dialog.
        assertEquals(listOf("shown"), events)
        run.clickIn(dialog, R.id.dytebutton_join_webinar_stage_confirmation_confirm)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("shown", "dismissed"), events)
        assertEquals(StageStatus.ON_STAGE, run.meeting.stage.stageStatus)
        // The local tile comes first and carries the " (you)" suffix.
        assertEquals(listOf("Grace (you)", "Ada"), run.tiles())
        assertTrue(run.shows("Leave Stage") && run.shows("Mic Off"))
    }

    @Test
    fun cancellingTheJoinStageDialogTurnsTheMicAndCameraOffAndKeepsTheAttendeeOffStage() {
        val run = KitRun(DyteMeetingType.WEBINAR, DytePreset.WEBINAR_VIEWER, "Grace")
        run.join()
        val ada = run.remote("Ada", DytePreset.HOST)
        val events = run.dialogEvents()
        run.click(R.id.dytejoinstage_dyte_webinar_controlbar)
        val dialog = run.grantedDialog(ada)
        run.clickIn(dialog, R.id.dytemictoggle_join_webinar_stage_confirmation)
        run.clickIn(dialog, R.id.dytecameratoggle_join_webinar_stage_confirmation)
        // Both flags end on after one click each, so the dialog opened with audio and video off.
        assertTrue(run.meeting.localUser.audioEnabled && run.meeting.localUser.videoEnabled)

        run.clickIn(dialog, R.id.dytebutton_join_webinar_stage_confirmation_cancel)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("shown", "dismissed"), events)
        // Cancel also reverts the toggles, so both flags end off again.
        assertFalse(run.meeting.localUser.audioEnabled || run.meeting.localUser.videoEnabled)
        // Still only Ada, so cancelling kept the attendee off stage.
        assertEquals(listOf("Ada"), run.tiles())

        // Built with a cancel listener of its own, the dialog wraps that listener too.
        var cancelled = false
        // activate binds the meeting after show and before cancel; idle then lets any posted work
        // finish before the flag is read.
        DyteJoinStageDialog(run.activity, true) { cancelled = true }.apply { show(); activate(run.meeting); cancel() }
        run.idle()
        assertTrue(cancelled)
    }

    @Test
    fun aLivestreamHostsToggleStartsAndStopsTheStream() {
        val run = KitRun(DyteMeetingType.LIVESTREAM)
        run.join()
        // One toggle both starts and stops the stream, and its label flips between End Live and Go
        // Live.
        run.click(R.id.dytelivestreamtoggle_dyte_meeting_controlbar)
        assertEquals(LiveStreamState.STARTED, run.meeting.liveStream.state)
        assertTrue(run.shows("End Live"))
        run.click(R.id.dytelivestreamtoggle_dyte_meeting_controlbar)
        assertEquals(LiveStreamState.STOPPED, run.meeting.liveStream.state)
        assertTrue(run.shows("Go Live"))
    }

    @Test
    fun aLivestreamViewerWatchesTheStartedStreamAndJoinsTheStageOnceGranted() {
        val run = KitRun(DyteMeetingType.LIVESTREAM, DytePreset.LIVESTREAM_VIEWER, "Grace")
        run.join()
        // Until a host starts the stream, the viewer sees the waiting message.
        assertTrue(run.shows("Waiting to go live"))
        val ada = run.remote("Ada", DytePreset.HOST)
        ada.liveStream.start()
        run.idle()
        // The device creates the player's surface once it is laid out.
        val surface = run.view<ViewGroup>(R.id.clSurfaceContainer).getChildAt(0) as SurfaceView
        // surfaceCreated is called on every callback registered with the shadow's holder, in place
        // of the device.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        val fragment = run.activity.supportFragmentManager.fragments.single() as DyteLiveStreamFragment
        // player is private and read by reflection, so renaming it or changing its type breaks
        // this line.
        val player = DyteLiveStreamFragment::class.java.getDeclaredField("player")
            .apply { isAccessible = true }.get(fragment) as Player
        // The player must play the exact URL the meeting reports for the stream.
        assertEquals(run.meeting.liveStream.liveStreamUrl, player.uri.toString())
        assertEquals(Player.State.PLAYING, player.state)
        assertFalse(run.shows("Waiting to go live"))
        assertTrue(run.shows("LIVE"))

        val events = run.dialogEvents()
        run.click(R.id.dytejoinstage_dyte_livestream_controlbar)
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, run.meeting.stage.stageStatus)
        val dialog = run.grantedDialog(ada)
        // Accepted, the viewer's bar shows a working mic, and no live stream control they may not use.
        run.click(R.id.dytemictoggle_dyte_livestream_controlbar)
        assertTrue(run.meeting.localUser.audioEnabled)
        // GONE, not INVISIBLE, so the toggle takes no space in the viewer's bar.
        assertEquals(View.GONE, run.view<View>(R.id.dytelivestreamtoggle_dyte_livestream_controlbar).visibility)
        run.clickIn(dialog, R.id.dytebutton_join_webinar_stage_confirmation_confirm)
        assertEquals(listOf("shown", "dismissed"), events)
        assertEquals(StageStatus.ON_STAGE, run.meeting.stage.stageStatus)
        // On stage they get the group call, and the stream's player is let go with the viewer screen.
        assertEquals(DyteMeetingViewModel.DyteMeetingState.GroupCall, run.state)
        // The test still holds the same player instance, and IDLE shows it was stopped when the
        // viewer screen went away.
        assertEquals(Player.State.IDLE, player.state)

        run.meeting.stage.leave()
        run.idle()
        // Leaving the stage from the client returns the state to LiveStream without any click.
        assertEquals(DyteMeetingViewModel.DyteMeetingState.LiveStream, run.state)
        ada.liveStream.stop()
        run.idle()
        // Stopping the stream brings back the waiting message and removes the LIVE badge.
        assertTrue(run.shows("Waiting to go live"))
        assertFalse(run.shows("LIVE"))
    }
}
