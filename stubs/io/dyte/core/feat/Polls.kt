// Stand-in for the meeting SDK: polls of the in-process meeting, one vote per participant (no server here).
package io.dyte.core.feat

import io.dyte.core.DyteMobileClient
import io.dyte.core.PollState
import io.dyte.core.newId

class DytePollMessage internal constructor(
    internal val id: String,
    val question: String,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<DytePollOption>,
)

/** [votes] names the voters, except in an anonymous poll, where it holds only the local user's vote. */
class DytePollOption internal constructor(internal val index: Int, val text: String, val count: Int, val votes: List<DytePollVote>)

class DytePollVote internal constructor(val id: String)

class DytePolls internal constructor(private val client: DyteMobileClient) {
    val polls: List<DytePollMessage> get() = client.meeting.polls.map { it.seenBy(client.peer.userId) }
    val items get() = polls

    fun create(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        val m = client.meeting
        m.requireHost(client.peer, client.peer.permissions.polls.canCreate)
        // The server turns down a poll without a question or options, and nobody hears of it.
        if (question.isBlank() || options.isEmpty()) return
        val poll = PollState(newId(), question, options, anonymous, hideVotes, client.peer.name)
        m.polls += poll
        changed(poll, isNew = true)
    }

    /** Throws when the local user may not vote or has already voted in this poll. */
    fun vote(poll: DytePollMessage, option: DytePollOption) {
        val m = client.meeting
        val me = client.peer
        val state = requireNotNull(m.polls.find { it.id == poll.id }) { "Unknown poll" }
        m.requireHost(me, me.permissions.polls.canVote)
        check(me.userId !in state.votes) { "${me.name} has already voted" }
        require(option.index in state.options.indices) { "Unknown option" }
        state.votes[me.userId] = option.index
        changed(state, isNew = false)
    }

    private fun changed(poll: PollState, isNew: Boolean) = client.meeting.each { x ->
        val seen = poll.seenBy(x.peer.userId)
        x.onPoll {
            if (isNew) it.onNewPoll(seen)
            it.onPollUpdates(x.polls.polls)
        }
        x.onRoom { it.onPollUpdates(isNew, x.polls.polls, seen) }
    }
}
