// Stand-in for the meeting SDK: the in-process meeting server that every client of the process shares (no network here).
package io.dyte.core

import android.os.Handler
import android.os.Looper
import io.dyte.core.controllers.DyteRecordingState
import io.dyte.core.controllers.LiveStreamState
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.feat.DytePollOption
import io.dyte.core.feat.DytePollVote
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.DyteMediaPermission
import io.dyte.core.models.WaitListStatus
import io.dyte.core.network.info.SelfPermissions
import java.util.UUID

/** What a participant may do; [SelfPermissions] spells it out. */
enum class DytePreset { HOST, PARTICIPANT, WEBINAR_VIEWER, LIVESTREAM_VIEWER }

/**
 * The host's backend part: creates meetings and their participants. Each participant gets an auth
 * token for DyteMeetingInfoV2 / DyteMeetingInfo; a client that joins with it is that participant.
 * Call it from the main thread, like the clients.
 */
object DyteMeetingServer {
    private val meetings = HashMap<String, Meeting>()
    private val tokens = HashMap<String, Peer>()

    /** [plugins] maps each offered plugin's name to the address its WebView loads. Returns the meeting id. */
    fun createMeeting(
        title: String,
        type: DyteMeetingType = DyteMeetingType.GROUP_CALL,
        waitingRoom: Boolean = false,
        plugins: Map<String, String> = emptyMap(),
        pageSize: Int = 6,
        chatRateLimit: Int = 10,
    ): String {
        val meeting = Meeting(title, type, waitingRoom, plugins, pageSize, chatRateLimit)
        meetings[meeting.id] = meeting
        return meeting.id
    }

    /** Returns the participant's auth token. */
    fun addParticipant(meetingId: String, name: String, preset: DytePreset): String {
        val meeting = requireNotNull(meetings[meetingId]) { "Unknown meeting $meetingId" }
        val peer = Peer(meeting, name, preset)
        meeting.peers += peer
        tokens[peer.token] = peer
        return peer.token
    }

    /** Ends the meeting for everyone; its tokens stop working. */
    fun endMeeting(meetingId: String) {
        meetings.remove(meetingId)?.end()
    }

    /**
     * Drops the connection of the participant in the room with [authToken], as the network would: their
     * client hears onReconnectingToMeetingRoom, then, [RECONNECT_MILLIS] later, onReconnectedToMeetingRoom
     * if [reconnects], else onMeetingRoomReconnectionFailed, and they are out of the meeting for the
     * others until they join again.
     */
    fun dropConnection(authToken: String, reconnects: Boolean) {
        val p = requireNotNull(resolve(authToken)?.takeIf { it.inRoom }) { "No participant in a room has this token" }
        val c = checkNotNull(p.client)
        c.onRoom { it.onReconnectingToMeetingRoom() }
        mainHandler.postDelayed({
            if (!reconnects && p.inRoom) p.meeting.removeFromRoom(p)
            c.onRoom { if (reconnects) it.onReconnectedToMeetingRoom() else it.onMeetingRoomReconnectionFailed() }
        }, RECONNECT_MILLIS)
    }

    /**
     * A fixed delay; a real connection recovers or fails whenever the network does.
     */
    const val RECONNECT_MILLIS = 5000L

    internal fun resolve(token: String): Peer? = tokens[token]?.takeIf { !it.meeting.ended }
}

internal val mainHandler = Handler(Looper.getMainLooper())

internal fun newId() = UUID.randomUUID().toString()

internal class Peer(val meeting: Meeting, var name: String, val preset: DytePreset) {
    val token = newId()
    val id = newId()
    val userId = newId()
    val permissions = SelfPermissions(preset)
    val publishes = permissions.media.canPublishAudio || permissions.media.canPublishVideo
    var client: DyteMobileClient? = null
    var waiting = false
    var audio = permissions.media.canPublishAudio
    var video = permissions.media.canPublishVideo
    var screenShare = false
    var stage = if (publishes) StageStatus.ON_STAGE else StageStatus.OFF_STAGE
    val inRoom get() = this in meeting.joined
    val isHost get() = permissions.host.canAcceptRequests

    // chat rate limit: a fixed window of one minute
    var windowStart = -1L
    var sentInWindow = 0
    var resetPending = false
}

internal class PluginSpec(val id: String, val name: String, val url: String)

internal class PollState(
    val id: String,
    val question: String,
    val options: List<String>,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
) {
    val votes = LinkedHashMap<String, Int>() // userId -> option index

    /** What [viewer] sees: counts for everyone, voter ids only for open polls or the viewer's own vote. */
    fun seenBy(viewer: String) = DytePollMessage(id, question, hideVotes, createdBy, options.mapIndexed { i, text ->
        val voters = votes.filterValues { it == i }.keys
        DytePollOption(i, text, voters.size, voters.filter { !anonymous || it == viewer }.map(::DytePollVote))
    })
}

internal class Meeting(
    val title: String,
    val type: DyteMeetingType,
    private val waitingRoom: Boolean,
    plugins: Map<String, String>,
    val pageSize: Int,
    val chatRateLimit: Int,
) {
    val id = newId()
    val createdAt = System.currentTimeMillis()
    val peers = ArrayList<Peer>()
    val joined = ArrayList<Peer>()
    var pinned: Peer? = null
    var ended = false
    val messages = ArrayList<DyteChatMessage>()
    val polls = ArrayList<PollState>()
    val plugins = plugins.map { (name, url) -> PluginSpec(newId(), name, url) }
    val activePlugins = LinkedHashSet<String>()
    var recording = DyteRecordingState.IDLE
    var liveStream = LiveStreamState.NONE
    var liveStreamUrl: String? = null

    fun each(block: (DyteMobileClient) -> Unit) = joined.mapNotNull { it.client }.forEach(block)

    fun hosts(block: (DyteMobileClient) -> Unit) =
        joined.filter { it.isHost }.mapNotNull { it.client }.forEach(block)

    fun byId(id: String) = requireNotNull(peers.find { it.id == id }) { "Unknown participant $id" }

    fun requireHost(actor: Peer, allowed: Boolean) =
        check(allowed && actor.inRoom) { "${actor.name} may not do this in meeting $title" }

    // --- room ---

    fun join(p: Peer) {
        val c = p.client ?: return
        c.onRoom { it.onMeetingRoomJoinStarted() }
        if (waitingRoom && !p.isHost) {
            p.waiting = true
            c.onSelf { it.onWaitListStatusUpdate(WaitListStatus.WAITING) }
            c.onRoom { it.onWaitingRoomEntered() }
            hosts { x ->
                val w = x.waiting(p)
                val v = x.view(p)
                x.onWaitlist { it.onWaitListParticipantJoined(w) }
                x.onParts { it.onWaitListParticipantJoined(v) }
            }
        } else {
            admit(p)
        }
    }

    private fun admit(p: Peer) {
        p.waiting = false
        p.stage = if (p.publishes) StageStatus.ON_STAGE else StageStatus.OFF_STAGE
        joined += p
        each { x ->
            val v = x.view(p)
            x.onParts { it.onParticipantJoin(v) }
            x.rosterChanged()
        }
        p.client?.onRoom { it.onMeetingRoomJoinCompleted() }
    }

    fun admitFromWaitlist(host: Peer, p: Peer, accept: Boolean) {
        requireHost(host, host.isHost)
        if (!p.waiting) return
        p.waiting = false
        p.client?.onSelf { it.onWaitListStatusUpdate(if (accept) WaitListStatus.ACCEPTED else WaitListStatus.REJECTED) }
        p.client?.onRoom { if (accept) it.onWaitingRoomEntryAccepted() else it.onWaitingRoomEntryRejected() }
        hosts { x ->
            val v = x.view(p)
            x.onParts { if (accept) it.onWaitListParticipantAccepted(v) else it.onWaitListParticipantRejected(v) }
        }
        if (accept) admit(p)
    }

    /** Leaving, or a host's kick ([kicked]); the client no longer hears the meeting afterwards. */
    fun leave(p: Peer, kicked: Boolean = false) {
        val c = p.client
        if (p.waiting) {
            p.waiting = false
            hosts { x -> x.view(p).let { v -> x.onParts { it.onWaitListParticipantClosed(v) } } }
        } else if (p.inRoom) {
            removeFromRoom(p)
        }
        p.client = null
        if (kicked) {
            c?.onSelf { it.onRemovedFromMeeting() }
            c?.onRoom { it.onHostKicked() }
        } else {
            c?.onRoom {
                it.onMeetingRoomLeaveCompleted()
                it.onMeetingRoomLeft()
            }
        }
    }

    /** Takes [p] out of the room; everyone in it, [p] too, hears them leave. */
    fun removeFromRoom(p: Peer) {
        if (p.screenShare) setScreenShare(p, false)
        if (pinned === p) unpin(p)
        val recipients = joined.mapNotNull { it.client }
        joined -= p
        recipients.forEach { x ->
            val v = x.view(p)
            x.onParts { it.onParticipantLeave(v) }
            x.rosterChanged()
        }
    }

    fun end() {
        ended = true
        peers.mapNotNull { it.client }.forEach { x -> x.onRoom { it.onMeetingEnded() } }
        joined.clear()
        peers.forEach { it.waiting = false }
    }

    // --- media ---

    fun setAudio(p: Peer, on: Boolean) {
        if (p.audio == on) return
        p.audio = on
        p.client?.let { c -> c.onSelf { it.onAudioUpdate(on); it.onUpdate(c.localUser) } }
        if (p.inRoom) each { x ->
            val v = x.view(p)
            x.onParts { it.onAudioUpdate(on, v); it.audioUpdate(on, v); it.onParticipantUpdated(v) }
            x.fire(v.updateListeners) { it.onAudioUpdate(on); it.onUpdate(v) }
        }
    }

    fun setVideo(p: Peer, on: Boolean) {
        if (p.video == on) return
        p.video = on
        p.client?.let { c -> c.onSelf { it.onVideoUpdate(on); it.onUpdate(c.localUser) } }
        if (p.inRoom) each { x ->
            val v = x.view(p)
            x.onParts { it.onVideoUpdate(on, v); it.videoUpdate(on, v); it.onParticipantUpdated(v) }
            x.fire(v.updateListeners) { it.onVideoUpdate(on); it.onUpdate(v) }
            mainHandler.post { v.videoView.invalidate() }
        }
    }

    fun canPublish(p: Peer, permission: DyteMediaPermission) =
        permission == DyteMediaPermission.ALLOWED || p.stage == StageStatus.ON_STAGE || p.stage == StageStatus.ACCEPTED_TO_JOIN_STAGE

    fun setScreenShare(p: Peer, on: Boolean) {
        if (p.screenShare == on) return
        if (on) {
            val limit = p.permissions.userConfig?.maxScreenShareCount ?: 1
            val reason = when {
                !p.inRoom -> "Join the meeting first"
                !canPublish(p, p.permissions.media.screenshare) -> "Screen share is not allowed"
                joined.count { it.screenShare } >= limit -> "Limit of $limit screen shares reached"
                else -> null
            }
            if (reason != null) {
                p.client?.onSelf { it.onScreenShareStartFailed(reason) }
                return
            }
        }
        p.screenShare = on
        p.client?.onSelf { if (on) it.onScreenShareStarted() else it.onScreenShareStopped() }
        each { x ->
            val v = x.view(p)
            val s = x.share(p)
            x.onParts {
                if (on) it.onScreenShareStarted(v) else it.onScreenShareEnded(v)
                if (on) it.onScreenShareStarted(s) else it.onScreenShareEnded(s)
                it.onScreenSharesUpdated()
            }
            x.fire(v.updateListeners) { if (on) it.onScreenShareStarted() else it.onScreenShareEnded() }
        }
    }

    fun pin(p: Peer) {
        if (pinned === p || !p.inRoom) return
        pinned?.let(::unpin)
        pinned = p
        each { x ->
            val v = x.view(p)
            x.onParts { it.onParticipantPinned(v) }
            x.fire(v.updateListeners) { it.onPinned() }
            x.rosterChanged()
        }
    }

    fun unpin(p: Peer) {
        if (pinned !== p) return
        pinned = null
        each { x ->
            val v = x.view(p)
            x.onParts { it.onParticipantUnpinned(v); it.onParticipantUnpinned() }
            x.fire(v.updateListeners) { it.onUnpinned() }
            x.rosterChanged()
        }
    }

    fun rename(p: Peer, name: String) {
        p.name = name
        p.client?.let { c -> c.onSelf { it.onUpdate(c.localUser) } }
        if (p.inRoom) each { x ->
            val v = x.view(p)
            x.onParts { it.onParticipantUpdated(v) }
            x.fire(v.updateListeners) { it.onUpdate(v) }
        }
    }

    // --- stage ---

    fun stageRequests(x: DyteMobileClient) =
        joined.filter { it.stage == StageStatus.REQUESTED_TO_JOIN_STAGE }.map(x::view)

    @Suppress("DEPRECATION")
    private fun setStage(p: Peer, status: StageStatus) {
        p.stage = status
        p.client?.onStage { it.onStageStatusUpdated(status) }
        p.client?.onSelf { it.onStageStatusUpdated(status) }
        if (status != StageStatus.ON_STAGE) {
            setScreenShare(p, false)
            setAudio(p, false)
            setVideo(p, false)
        }
        each { it.rosterChanged() }
    }

    private fun requestsChanged(block: (DyteMobileClient, io.dyte.core.models.DyteJoinedMeetingParticipant) -> Unit, p: Peer) =
        hosts { x ->
            block(x, x.view(p))
            x.onStage { it.onStageRequestsUpdated(stageRequests(x)) }
        }

    fun stageJoin(p: Peer) {
        val media = p.permissions.media
        val canRequest = media.audioPermission == DyteMediaPermission.CAN_REQUEST ||
            media.video.permission == DyteMediaPermission.CAN_REQUEST
        when (p.stage) {
            StageStatus.ON_STAGE, StageStatus.REQUESTED_TO_JOIN_STAGE -> Unit
            StageStatus.ACCEPTED_TO_JOIN_STAGE -> putOnStage(p)
            else -> when {
                p.publishes -> putOnStage(p)
                canRequest && p.inRoom -> {
                    setStage(p, StageStatus.REQUESTED_TO_JOIN_STAGE)
                    requestsChanged({ x, v -> x.onStage { it.onPresentRequestAdded(v) } }, p)
                }
                else -> error("${p.name} may not join the stage")
            }
        }
    }

    private fun putOnStage(p: Peer) {
        setStage(p, StageStatus.ON_STAGE)
        p.client?.onStage { it.onAddedToStage() }
        each { x -> x.view(p).let { v -> x.onStage { it.onParticipantStartedPresenting(v) } } }
    }

    fun stageLeave(p: Peer) {
        if (p.stage != StageStatus.ON_STAGE) return
        setStage(p, StageStatus.OFF_STAGE)
        each { x -> x.view(p).let { v -> x.onStage { it.onParticipantStoppedPresenting(v) } } }
    }

    fun cancelStageRequest(p: Peer) {
        if (p.stage != StageStatus.REQUESTED_TO_JOIN_STAGE) return
        setStage(p, StageStatus.OFF_STAGE)
        requestsChanged({ x, v -> x.onStage { it.onPresentRequestWithdrawn(v) } }, p)
    }

    @Suppress("DEPRECATION")
    fun grantStage(host: Peer, p: Peer) {
        requireHost(host, host.permissions.host.canAcceptRequests)
        if (!p.inRoom || p.stage == StageStatus.ON_STAGE || p.stage == StageStatus.ACCEPTED_TO_JOIN_STAGE) return
        setStage(p, StageStatus.ACCEPTED_TO_JOIN_STAGE)
        p.client?.onStage { it.onPresentRequestReceived() }
        requestsChanged({ x, v -> x.onStage { it.onPresentRequestAccepted(v); it.onPresentRequestClosed(v) } }, p)
    }

    /** Removes [p] from the stage, or rejects [p]'s pending request. */
    fun kickFromStage(host: Peer, p: Peer) {
        requireHost(host, host.permissions.host.canAcceptRequests)
        when (p.stage) {
            StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                setStage(p, StageStatus.REJECTED_TO_JOIN_STAGE)
                requestsChanged({ x, v -> x.onStage { it.onPresentRequestRejected(v) } }, p)
            }
            StageStatus.ON_STAGE, StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                setStage(p, StageStatus.OFF_STAGE)
                p.client?.onStage { it.onRemovedFromStage() }
                each { x -> x.view(p).let { v -> x.onStage { it.onParticipantRemovedFromStage(v) } } }
            }
            else -> Unit
        }
    }
}
