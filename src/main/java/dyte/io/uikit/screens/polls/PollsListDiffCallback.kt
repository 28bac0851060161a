/*
 * Lets a poll list update in place. A poll is the same item when its question and creator match,
 * and it rebinds when hideVotes or any option's text, count or voter ids change.
 */
package dyte.io.uikit.screens.polls

import androidx.recyclerview.widget.DiffUtil
import io.dyte.core.feat.DytePollMessage

class PollsListDiffCallback : DiffUtil.ItemCallback<DytePollMessage>() {
    override fun areItemsTheSame(oldItem: DytePollMessage, newItem: DytePollMessage): Boolean {
        return oldItem.question == newItem.question && oldItem.createdBy == newItem.createdBy
    }

    /**
     * Same options with the same counts and voters, so a new vote rebinds the poll.
     */
    override fun areContentsTheSame(oldItem: DytePollMessage, newItem: DytePollMessage): Boolean {
        return oldItem.hideVotes == newItem.hideVotes &&
            oldItem.options.map { Triple(it.text, it.count, it.votes.map { vote -> vote.id }) } ==
            newItem.options.map { Triple(it.text, it.count, it.votes.map { vote -> vote.id }) }
    }
}
