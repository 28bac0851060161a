/*
 * Checks the options sheet opened from the group call control bar. It covers the unread dots for
 * chat, polls and waiting participants, the recording, mute-all and screen-share rows, and the
 * rows a participant preset hides. The helpers find the newest sheet under the group call fragment
 * and read a row's visibility or label from that sheet's dialog by id.
 */
package dyte.io.uikit.screens.meetingoptions

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import io.dyte.core.DytePreset
import io.dyte.core.controllers.DyteRecordingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsSheetTest {
    /** Joins, then opens the options sheet from the control bar's more button. */
    private fun KitRun.openOptions(): DyteMeetingOptionBottomSheet {
        click(R.id.dytemoretoggle_dyte_meeting_controlbar)
        val screen = activity.supportFragmentManager.fragments.single() as DyteGroupCallFragment
        // last() takes the most recently added options sheet among the screen's child fragments.
        return screen.childFragmentManager.fragments.filterIsInstance<DyteMeetingOptionBottomSheet>().last()
    }

    /**
     * Rows sit in the dialog's view, and requireDialog throws if the sheet has no dialog yet.
     */
    private fun DyteMeetingOptionBottomSheet.row(id: Int): View = requireDialog().findViewById(id)

    private fun DyteMeetingOptionBottomSheet.shows(id: Int) = row(id).visibility == View.VISIBLE

    private fun DyteMeetingOptionBottomSheet.label(id: Int) = (row(id) as TextView).text.toString()

    @Test
    fun theDotsFollowUnreadChatNewPollsAndWaitingParticipantsUntilTheirScreenIsOpened() {
        // With the waiting room on, Linus has to wait, which lights the participant dot.
        val run = KitRun(waitingRoom = true)
        run.join()
        val grace = run.remote("Grace", DytePreset.HOST)
        grace.chat.sendTextMessage("Hello")
        grace.polls.create("Lunch?", listOf("Yes", "No"), false, false)
        run.remote("Linus")
        var sheet = run.openOptions()
        assertTrue(sheet.shows(R.id.newChat) && sheet.shows(R.id.newPoll) && sheet.shows(R.id.newParticipant))

        // Each row's screen is opened and dismissed, and only that row's dot is checked
        // afterwards.
        for (rowAndDot in listOf(R.id.rlChat to R.id.newChat, R.id.rlPoll to R.id.newPoll, R.id.rlParticipant to R.id.newParticipant)) {
            sheet.row(rowAndDot.first).performClick()
            run.idle()
            sheet.childFragmentManager.fragments.forEach { (it as DialogFragment).dismiss() }
            run.idle()
            assertFalse(sheet.shows(rowAndDot.second))
        }
        sheet.dismiss()
        sheet = run.openOptions()
        // A freshly opened sheet must show no dots either, so opening the screens cleared the
        // state and not just this sheet's views.
        assertFalse(sheet.shows(R.id.newChat) || sheet.shows(R.id.newPoll) || sheet.shows(R.id.newParticipant))
    }

    @Test
    fun theRecordingRowStartsAndStopsRecordingAndTheHeaderShowsIt() {
        val run = KitRun()
        run.join()
        val sheet = run.openOptions()
        sheet.row(R.id.rlRecording).performClick()
        run.idle()
        assertEquals(DyteRecordingState.RECORDING, run.meeting.recording.recordingState)
        // While recording, the row's label flips to Stop recording.
        assertEquals("Stop recording", sheet.label(R.id.tvRecording))
        assertEquals(View.VISIBLE, run.view<View>(R.id.dyterecordingindicator_dyte_header).visibility)
        sheet.row(R.id.rlRecording).performClick()
        run.idle()
        assertEquals(DyteRecordingState.IDLE, run.meeting.recording.recordingState)
        // The header indicator follows the recording state and is GONE once it is idle.
        assertEquals(View.GONE, run.view<View>(R.id.dyterecordingindicator_dyte_header).visibility)
    }

    @Test
    fun muteAllTurnsTheOthersAudioOff() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace")
        val linus = run.remote("Linus")
        run.openOptions().row(R.id.rlMuteAll).performClick()
        run.idle()
        // Mute all reaches the other clients; the local user's own audio is not checked.
        assertFalse(grace.localUser.audioEnabled || linus.localUser.audioEnabled)
    }

    @Test
    fun theScreenShareRowStartsAndStopsTheShareWithinTheLimit() {
        val run = KitRun()
        run.join()
        run.openOptions().row(R.id.rlScreenShare).performClick()
        run.idle()
        assertTrue(run.meeting.localUser.screenshareEnabled)
        var sheet = run.openOptions()
        assertEquals("Stop Screenshare", sheet.label(R.id.ssLable))
        sheet.row(R.id.rlScreenShare).performClick()
        run.idle()
        assertFalse(run.meeting.localUser.screenshareEnabled)

        val grace = run.remote("Grace")
        // While Grace is sharing, the local share is refused and the limit icon shows.
        grace.localUser.enableScreenshare()
        run.idle()
        // The sheet is reopened so that it reads the state after Grace began sharing.
        sheet.dismiss()
        sheet = run.openOptions()
        sheet.row(R.id.rlScreenShare).performClick()
        run.idle()
        assertFalse(run.meeting.localUser.screenshareEnabled)
        assertTrue(sheet.shows(R.id.ivScreenShareLimitReached))
    }

    @Test
    fun aParticipantSeesNoHostRows() {
        val run = KitRun(preset = DytePreset.PARTICIPANT)
        run.join()
        val sheet = run.openOptions()
        // With the participant preset the host rows are hidden, while chat and screen share
        // remain.
        assertFalse(sheet.shows(R.id.rlRecording) || sheet.shows(R.id.rlMuteAll) || sheet.shows(R.id.rlPlugins))
        assertTrue(sheet.shows(R.id.rlChat) && sheet.shows(R.id.rlScreenShare))
    }
}
