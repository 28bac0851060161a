/*
 * Drives the participants list dialog: the joined list and search, waiting-room admission, host
 * controls on a participant, and webinar stage requests. One RecyclerView mixes section headers
 * with counts, a search box, participant rows and Accept all buttons, and texts() flattens it into
 * one ordered list. hostControl opens a new list, opens a row's menu, clicks one option and
 * dismisses, so each call starts from the current state. The tall h1000dp screen lets every row be
 * laid out and read through children.
 */
package dyte.io.uikit.screens.participant

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.screens.DyteMeetingViewModel.DyteMeetingState
import io.dyte.core.DytePreset
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.WaitListStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ParticipantsScreenTest {
    private fun KitRun.openList(): DyteParticipantsFragment =
        DyteParticipantsFragment().also { it.show(activity.supportFragmentManager, null); idle() }

    private fun DyteParticipantsFragment.rows() =
        requireView().findViewById<RecyclerView>(R.id.rvParticipantView).children.toList()

    /**
     * Header and button rows are TextViews themselves, participant rows yield their name view, the
     * search box is dropped, and rows with neither yield nothing.
     */
    private fun DyteParticipantsFragment.texts() = rows().filter { it !is EditText }.mapNotNull {
        (it as? TextView ?: it.findViewById<TextView>(R.id.tvParticipantName))?.text?.toString()
    }

    private fun KitRun.assertShows(list: DyteParticipantsFragment, vararg texts: String) {
        idle()
        assertEquals(texts.toList(), list.texts())
    }

    private fun DyteParticipantsFragment.row(name: String) =
        rows().single { it.findViewById<TextView>(R.id.tvParticipantName)?.text == name }

    private fun KitRun.click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the host controls of [name]'s row and clicks [option] in them. */
    private fun KitRun.hostControl(name: String, option: Int) {
        val list = openList()
        click(list.row(name), R.id.ivParticipantHostControls)
        // While the menu is open, it is the list's only child fragment.
        click(list.childFragmentManager.fragments.single().requireView(), option)
        list.dismiss()
        idle()
    }

    @Test
    fun theListShowsTheJoinedParticipantsAndTheSearchNarrowsItByName() {
        val run = KitRun()
        run.join()
        run.remote("Grace")
        run.remote("Linus")
        val list = run.openList()
        // The count of 3 includes the local user, Ada.
        assertEquals(listOf("Participants 3", "Ada", "Grace", "Linus"), list.texts())

        // The search box is in the first row; "gr" matches "Grace" only if matching ignores case,
        // and the header count follows the filter down to 1.
        list.rows().first().findViewById<EditText>(R.id.etSearchBox).setText("gr")
        run.assertShows(list, "Participants 1", "Grace")
    }

    @Test
    fun theHostAdmitsOrRejectsWaitingParticipantsOneByOneOrAll() {
        val run = KitRun(waitingRoom = true)
        run.join()
        val grace = run.remote("Grace")
        val linus = run.remote("Linus")
        val ken = run.remote("Ken")
        val list = run.openList()
        // Waiting people come first in join order, then Accept all, then the joined section
        // holding only the host.
        assertEquals(listOf("Waiting 3", "Grace", "Linus", "Ken", "Accept all", "Participants 1", "Ada"), list.texts())

        run.click(list.row("Grace"), R.id.ivAccept)
        assertTrue(grace.localUser.roomJoined)
        var linusStatus: WaitListStatus? = null
        // The listener is added before the reject so the status update is caught.
        linus.addSelfEventsListener(object : DyteSelfEventsListener {
            override fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {
                linusStatus = waitListStatus
            }
        })
        run.click(list.row("Linus"), R.id.ivReject)
        assertEquals(WaitListStatus.REJECTED, linusStatus)
        assertFalse(linus.localUser.roomJoined)
        // Grace has moved to the joined section and Linus is gone, leaving Ken alone waiting.
        run.assertShows(list, "Waiting 1", "Ken", "Accept all", "Participants 2", "Ada", "Grace")

        list.rows().single { (it as? TextView)?.text == "Accept all" }.performClick()
        run.idle()
        assertTrue(ken.localUser.roomJoined)
    }

    @Test
    fun aWaitingParticipantSeesTheWaitingMessageThenTheMeetingOrTheRefusal() {
        // Each outcome gets its own fresh run.
        for (admitted in listOf(true, false)) {
            val run = KitRun(waitingRoom = true, preset = DytePreset.PARTICIPANT, name = "Grace")
            // The host joins before Grace so that Grace lands in the host's waitlist.
            val host = run.remote("Ada", DytePreset.HOST)
            run.join()
            assertEquals(DyteMeetingState.WaitingRoom, run.state)
            assertTrue(run.shows("Waiting for the host to let you in"))
            // single(): Grace is the only one waiting.
            host.participants.waitlisted.single().apply { if (admitted) acceptWaitListedRequest() else rejectWaitListedRequest() }
            run.idle()
            assertEquals(if (admitted) DyteMeetingState.GroupCall else DyteMeetingState.WaitingRoomEntryRejected, run.state)
            // The refusal message appears only in the rejected case.
            assertEquals(!admitted, run.shows("The host did not let you into the meeting"))
        }
    }

    @Test
    fun hostControlsMuteTurnOffVideoPinUnpinAndRemoveAParticipant() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace")
        var removed = false
        grace.addSelfEventsListener(object : DyteSelfEventsListener {
            override fun onRemovedFromMeeting() {
                removed = true
            }
        })

        run.hostControl("Grace", R.id.rlAudio)
        run.hostControl("Grace", R.id.rlVideo)
        assertFalse(grace.localUser.audioEnabled || grace.localUser.videoEnabled)
        // Pinning is checked on the local client's meeting, then by the pin icon on the row.
        run.hostControl("Grace", R.id.rlPin)
        assertEquals("Grace", run.meeting.participants.pinned?.name)
        assertEquals(View.VISIBLE, run.openList().row("Grace").findViewById<View>(R.id.ivPinned).visibility)
        // The same option unpins a participant who is already pinned.
        run.hostControl("Grace", R.id.rlPin)
        assertEquals(null, run.meeting.participants.pinned)

        run.hostControl("Grace", R.id.rlKick)
        assertTrue(removed)
        // A removed participant leaves the list, so only Ada remains.
        assertEquals(listOf("Participants 1", "Ada"), run.openList().texts())
    }

    @Test
    fun inAWebinarTheHostGrantsStageRequestsAndPutsViewersOnOrOffStage() {
        val run = KitRun(DyteMeetingType.WEBINAR)
        run.join()
        val grace = run.remote("Grace", DytePreset.WEBINAR_VIEWER)
        val linus = run.remote("Linus", DytePreset.WEBINAR_VIEWER)
        grace.stage.join()
        run.idle()
        val list = run.openList()
        // The sections are stage requests with Accept all, then on stage, then viewers; Ada is on
        // stage as the host.
        assertEquals(listOf("Stage requests 1", "Grace", "Accept all", "On stage 1", "Ada", "Viewers 1", "Linus"), list.texts())

        run.click(list.row("Grace"), R.id.ivAccept)
        // Accepting moves Grace to ACCEPTED_TO_JOIN_STAGE, not ON_STAGE, because she still has to
        // confirm.
        assertEquals(StageStatus.ACCEPTED_TO_JOIN_STAGE, grace.stage.stageStatus)
        // The same option works both ways: it first invites Linus, who never asked, and then takes
        // him back off stage.
        run.hostControl("Linus", R.id.rlStageAddRemove)
        assertEquals(StageStatus.ACCEPTED_TO_JOIN_STAGE, linus.stage.stageStatus)
        run.hostControl("Linus", R.id.rlStageAddRemove)
        assertEquals(StageStatus.OFF_STAGE, linus.stage.stageStatus)
    }
}
