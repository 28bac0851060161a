/*
 * Renders each poll as a card showing its creator, its question and one checkbox row per option.
 * Changes between submitted lists are worked out by PollsListDiffCallback. Each bind rebuilds the
 * option rows from scratch and works out whether the local user has voted by finding their user id
 * among the options' votes. If they have voted, their option is checked, all rows are locked and
 * counts are shown. If they have not, checking a row sends a vote, and counts are shown only when
 * the poll does not hide votes.
 */
package dyte.io.uikit.screens.polls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteCheckBox
import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.feat.DytePollOption

class PollsListAdapter : ListAdapter<DytePollMessage, PollsListAdapter.PollViewHolder>(
    PollsListDiffCallback()
) {
    /**
     * Read lazily from the UI kit builder, so the adapter's meeting is only fetched on first bind.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.dyteUIKit.meeting }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PollViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_poll, parent, false)
        return PollViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: PollViewHolder,
        position: Int
    ) {
        holder.bindView(getItem(position))
    }

    /**
     * An inner class so binding can reach the adapter's meeting for the local user and for voting.
     */
    inner class PollViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val pollCreatorTextView: TextView = itemView.findViewById(R.id.poll_text_view_creator)
        private val pollQuestionTextView: TextView = itemView.findViewById(R.id.poll_text_view_question)
        private val pollOptionsContainer: LinearLayout = itemView.findViewById(R.id.poll_options_container)
        private val pollContainer: LinearLayout = itemView.findViewById(R.id.llPollContainer)

        fun bindView(dytePollMessage: DytePollMessage) {
            pollCreatorTextView.text = "Poll by ${dytePollMessage.createdBy}"
            pollQuestionTextView.text = dytePollMessage.question
            pollQuestionTextView.setTextColor(tokens.colors.text.onBackground.shade600)
            ViewUtils.setBackground(
                pollContainer, tokens.borderRadius, tokens.colors.background.shade1000
            )
            // Holders are recycled, so rows left from the previously bound poll must be cleared
            // before new ones are added.
            if (pollOptionsContainer.childCount != 0) {
                pollOptionsContainer.removeAllViews()
            }
            // For example, if options A and B have votes from u1 and u2 and the local user is u2,
            // the index is 1, so B is checked and both rows are locked.
            val userSelectedOptionIndex =
                findUserSelectedOptionIndex(meeting.localUser.userId, dytePollMessage.options)
            val userHasVoted = userSelectedOptionIndex != -1

            // Each option gets a newly inflated row, so checkbox listeners and checked states from
            // earlier binds never carry over.
            for ((optionIndex, dytePollOption) in dytePollMessage.options.withIndex()) {
                val pollOptionView = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.list_item_poll_option, pollOptionsContainer, false)
                ViewUtils.setBackground(
                    pollOptionView, tokens.borderRadius, tokens.colors.background.shade900
                )
                val pollOptionCheckBox = pollOptionView.findViewById<DyteCheckBox>(R.id.poll_option_checkbox)
                pollOptionView.findViewById<TextView>(R.id.poll_option_text_view).text = dytePollOption.text
                val voteCountTextView = pollOptionView.findViewById<TextView>(R.id.poll_option_text_view_vote_count)
                if (userHasVoted) {
                    if (optionIndex == userSelectedOptionIndex) {
                        pollOptionCheckBox.isChecked = true
                    }
                    // Every row, not only the chosen one, is made unclickable, so a voter cannot
                    // pick a second option.
                    pollOptionCheckBox.isClickable = false
                } else {
                    // Only a change to checked sends a vote. A failed vote is printed and unchecked.
                    pollOptionCheckBox.setOnCheckedChangeListener { _, check ->
                        if (check) {
                            try {
                                meeting.polls.vote(
                                    dytePollMessage, dytePollOption
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Unchecking calls the listener again with false, which sends no
                                // vote.
                                pollOptionCheckBox.isChecked = false
                            }
                        }
                    }
                }
                // For example, with hideVotes true, a user who has not voted sees blank counts,
                // and after voting a row with two votes shows "(2)".
                val shouldShowResult = !dytePollMessage.hideVotes || userHasVoted
                if (shouldShowResult) {
                    voteCountTextView.text = "(${dytePollOption.count})"
                } else {
                    voteCountTextView.text = ""
                }

                // Applied after the vote logic, so a user without vote permission sees disabled
                // checkboxes whether or not they have voted.
                pollOptionCheckBox.isEnabled = meeting.localUser.permissions.polls.canVote
                pollOptionsContainer.addView(pollOptionView)
            }
        }

        // Index of the option the given user voted for, or -1 if none
        private fun findUserSelectedOptionIndex(
            userId: String, pollOptions: List<DytePollOption>
        ): Int {
            // Options are scanned in order and the first option holding a matching vote id wins,
            // so a user id found under several options yields the lowest index.
            for ((index, dytePollOption) in pollOptions.withIndex()) {
                for (vote in dytePollOption.votes) {
                    if (vote.id == userId) return index
                }
            }
            return -1
        }
    }
}
