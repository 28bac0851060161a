/*
 * Tests the polls bottom sheets under Robolectric: the list sheet is shown straight on the
 * activity, and the create sheet is opened from it. Polls and votes are also checked as they reach
 * a remote participant made by KitRun. tap() sends real touch events, so a view that is not
 * clickable ignores them, unlike performClick. rows() reads the single listed poll into a map from
 * option text to its checkbox and count text. The tests use that map both to read counts and to
 * pick what to tap. Every state change is followed by run.idle() so UI updates land before the
 * assertions.
 */
package dyte.io.uikit.screens.polls

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import io.dyte.core.DytePreset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PollsScreenTest {
    /**
     * Shown with no tag on the activity's fragment manager. idle() runs the pending show, so the
     * dialog exists before find() is called on it.
     */
    private fun openPolls(run: KitRun) = DytePollsBottomSheet().also {
        it.show(run.activity.supportFragmentManager, null)
        run.idle()
    }

    private fun openCreate(run: KitRun, polls: DialogFragment): DyteCreatePollBottomSheet {
        tap(run, polls.find(R.id.polls_button_create_poll))
        // The create sheet is nested two levels down: it is the only child of the polls sheet's
        // only child fragment. Any extra fragment at either level makes single() throw.
        return polls.childFragmentManager.fragments.single().childFragmentManager.fragments.single() as DyteCreatePollBottomSheet
    }

    private fun <T : View> DialogFragment.find(id: Int): T = requireDialog().findViewById(id)

    /** A finger's tap: a view that is not clickable ignores it. */
    private fun tap(run: KitRun, view: View) {
        // Both events share the down time t. The up event comes 50 ms later at the same point
        // (1,1), so the view receives a complete press and release.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        run.idle()
    }

    /** The option rows of the listed poll: text to (checkbox, count text). */
    private fun rows(polls: DialogFragment) = polls.find<RecyclerView>(R.id.polls_list).children.single()
        .findViewById<ViewGroup>(R.id.poll_options_container).children.associate {
            it.findViewById<TextView>(R.id.poll_option_text_view).text.toString() to
                (it.findViewById<CheckBox>(R.id.poll_option_checkbox) to
                    it.findViewById<TextView>(R.id.poll_option_text_view_vote_count).text.toString())
        }

    @Test
    fun aPollCreatedOnTheCreateSheetIsListedForItsCreatorAndTheOthers() {
        val run = KitRun()
        run.join()
        val grace = run.remote("Grace")
        run.letNoticeTimeOut()
        val polls = openPolls(run)
        // Before any poll exists, the empty-state text is visible.
        assertTrue(polls.find<View>(R.id.polls_text_view_no_polls).visibility == View.VISIBLE)
        val create = openCreate(run, polls)
        create.find<EditText>(R.id.create_poll_edit_text_question).setText("Lunch?")
        // Each tap on "add option" appends a row, and the last row gets the text, so the options
        // end up in the order Pizza, Soup.
        listOf("Pizza", "Soup").forEach { option ->
            tap(run, create.find(R.id.create_poll_button_add_option))
            create.find<ViewGroup>(R.id.create_poll_options_container).children.last()
                .findViewById<EditText>(R.id.create_poll_option_edit_text).setText(option)
        }
        // Both the anonymous and hide-result boxes are ticked. The remote side checks hideVotes
        // below, and the vote count checks anonymity.
        tap(run, create.find(R.id.create_poll_checkbox_anonymous))
        tap(run, create.find(R.id.create_poll_checkbox_hide_result))
        tap(run, create.find(R.id.create_poll_button))

        // Submitting closes the create sheet. The local user appears as "Ada" both in the notice
        // and in the list item.
        assertFalse(create.isAdded)
        assertTrue(run.shows("New poll created by Ada"))
        val item = polls.find<RecyclerView>(R.id.polls_list).children.single()
        assertEquals("Poll by Ada", item.findViewById<TextView>(R.id.poll_text_view_creator).text.toString())
        assertEquals("Lunch?", item.findViewById<TextView>(R.id.poll_text_view_question).text.toString())
        assertEquals(listOf("Pizza", "Soup"), rows(polls).keys.toList())

        val seen = grace.polls.polls.single()
        assertEquals("Lunch?" to listOf("Pizza", "Soup"), seen.question to seen.options.map { it.text })
        assertTrue(seen.hideVotes)
        // Grace votes for the second option, Soup. The count is then read from the creator's own
        // meeting.
        grace.polls.vote(seen, seen.options[1])
        run.idle()
        val mine = run.meeting.polls.polls.single().options[1]
        assertEquals(1 to 0, mine.count to mine.votes.size) // anonymous: counted, voter not named
    }

    @Test
    fun aVoteCountsOnceAndHiddenResultsShowOnlyAfterVoting() {
        val run = KitRun(preset = DytePreset.PARTICIPANT)
        run.join()
        val polls = openPolls(run)
        // As a PARTICIPANT, the local user gets no create button, so the HOST Grace creates the
        // poll instead.
        assertEquals(View.GONE, polls.find<View>(R.id.polls_button_create_poll).visibility)
        val grace = run.remote("Grace", DytePreset.HOST)
        grace.polls.create("Ship it?", listOf("Yes", "No"), false, true)
        run.idle()
        grace.polls.vote(grace.polls.polls.single(), grace.polls.polls.single().options[1])
        run.idle()
        // Grace has already voted, but results are hidden until the local user votes, so both rows
        // show empty count text.
        assertEquals(listOf("", ""), rows(polls).values.map { it.second })

        tap(run, rows(polls).getValue("Yes").first)
        // After the local vote for Yes, the counts appear: one for Yes from the local vote, and
        // one for No from Grace.
        assertEquals(listOf("(1)", "(1)"), rows(polls).values.map { it.second })
        // A second tap, this time on No, does not move or add a vote. Yes stays checked, and both
        // the remote counts and the shown counts stay at 1 and 1.
        tap(run, rows(polls).getValue("No").first)
        assertEquals(listOf(true, false), rows(polls).values.map { it.first.isChecked })
        assertEquals(listOf(1, 1), grace.polls.polls.single().options.map { it.count })
        assertEquals(listOf("(1)", "(1)"), rows(polls).values.map { it.second })
    }

    @Test
    fun theCreateSheetRefusesAnEmptyQuestion() {
        val run = KitRun()
        run.join()
        val polls = openPolls(run)
        val create = openCreate(run, polls)
        // One empty option row is added, and the question is left blank.
        tap(run, create.find(R.id.create_poll_button_add_option))
        tap(run, create.find(R.id.create_poll_button))
        assertEquals("Question cannot be blank", ShadowToast.getTextOfLatestToast())
        assertEquals("Please fill this field", create.find<EditText>(R.id.create_poll_edit_text_question).error)
        // The sheet stays open and no poll reaches the meeting.
        assertTrue(create.isAdded && run.meeting.polls.polls.isEmpty())
    }
}
