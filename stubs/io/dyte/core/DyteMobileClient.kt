// Stand-in for the meeting SDK: the meeting client, a participant of the in-process DyteMeetingServer (no server or camera here).
package io.dyte.core

import android.app.Activity
import io.dyte.core.controllers.DyteLiveStream
import io.dyte.core.controllers.DyteMeta
import io.dyte.core.controllers.DyteRecording
import io.dyte.core.controllers.DyteStage
import io.dyte.core.controllers.GridPagesInfo
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteChat
import io.dyte.core.feat.DytePlugin
import io.dyte.core.feat.DytePlugins
import io.dyte.core.feat.DytePolls
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DyteLiveStreamEventsListener
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.listeners.DytePollEventsListener
import io.dyte.core.listeners.DyteRecordingEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.listeners.DyteStageEventListener
import io.dyte.core.listeners.DyteWaitlistEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingInfo
import io.dyte.core.models.DyteMeetingInfoV2
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.DyteParticipant
import io.dyte.core.models.DyteRoomParticipants
import io.dyte.core.models.DyteScreenShareMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant

typealias VideoView = io.dyte.core.media.VideoView

object DyteMeetingBuilder {
    fun build(activity: Activity): DyteMobileClient = DyteMobileClient(activity)
}

open class DyteError(val code: Int, message: String, val userInfo: Map<String, Any?> = emptyMap()) : Exception(message)

enum class ChatErrorCodes(val code: Int) { Rate_Limit_Breached(429) }

/**
 * One participant's view of a meeting. State changes apply at once; their events are posted to the
 * main looper, in order, to this client and to every other client in the meeting.
 */
class DyteMobileClient internal constructor(internal val context: Activity) {
    private var meetingOrNull: Meeting? = null
    private var peerOrNull: Peer? = null
    private var self: DyteSelfParticipant? = null
    private var uiKitInfo = ""
    internal val meeting get() = checkNotNull(meetingOrNull) { NOT_READY }
    internal val peer get() = checkNotNull(peerOrNull) { NOT_READY }

    val localUser: DyteSelfParticipant get() = checkNotNull(self) { NOT_READY }
    val participants = DyteRoomParticipants(this)
    val chat = DyteChat(this)
    val polls = DytePolls(this)
    val plugins = DytePlugins(this)
    val meta = DyteMeta(this)
    val stage = DyteStage(this)
    val recording = DyteRecording(this)
    val liveStream = DyteLiveStream(this)

    fun setUiKitInfo(name: String, version: String) {
        uiKitInfo = "$name/$version"
    }

    fun init(info: DyteMeetingInfo) = init(info.authToken)

    fun init(info: DyteMeetingInfoV2) = init(info.authToken)

    /**
     * The token resolves at once against the in-process server, so init fails only for an unknown
     * or ended token; the real client fetches the meeting over the network.
     */
    private fun init(token: String) {
        onRoom { it.onMeetingInitStarted() }
        val p = DyteMeetingServer.resolve(token)
        if (p == null) {
            val e = DyteError(401, "Unknown auth token, or its meeting has ended")
            onRoom { it.onMeetingInitFailed(e) }
            return
        }
        if (p !== peerOrNull) {
            views.clear(); shares.clear(); waits.clear(); pluginViews.clear()
            meetingOrNull = p.meeting
            peerOrNull = p
            self = DyteSelfParticipant(this, p)
        }
        p.client = this
        onRoom { it.onMeetingInitCompleted() }
        val (audio, video) = p.audio to p.video
        onSelf { it.onAudioUpdate(audio); it.onVideoUpdate(video) }
    }

    /** Joins, or waits in the waiting room; does nothing while already in the room or waiting. */
    fun joinRoom(onInitFailed: () -> Unit = {}, onRoomJoinFailed: () -> Unit = {}) {
        val p = peerOrNull ?: return run { mainHandler.post { onInitFailed() } }
        if (p.meeting.ended) {
            val e = DyteError(410, "The meeting has ended")
            onRoom { it.onMeetingRoomJoinFailed(e) }
            mainHandler.post { onRoomJoinFailed() }
        } else if (!p.inRoom && !p.waiting) {
            p.client = this
            p.meeting.join(p)
        }
    }

    fun leaveRoom(onSuccess: () -> Unit = {}, onFailure: (DyteError) -> Unit = {}) {
        val p = peerOrNull?.takeIf { it.inRoom || it.waiting }
            ?: return run { mainHandler.post { onFailure(DyteError(409, "Not in the meeting room")) } }
        p.meeting.leave(p)
        mainHandler.post { onSuccess() }
    }

    /** Leaves the room if in it, and stops hearing the meeting. */
    fun release(onSuccess: () -> Unit = {}, onFailure: (DyteError) -> Unit = {}) {
        peerOrNull?.let { p -> if (p.inRoom || p.waiting) p.meeting.leave(p) else if (p.client === this) p.client = null }
        mainHandler.post { onSuccess() }
    }

    // --- mirrors of the meeting's participants, one per participant and client ---

    private val views = HashMap<Peer, DyteJoinedMeetingParticipant>()
    private val shares = HashMap<Peer, DyteScreenShareMeetingParticipant>()
    private val waits = HashMap<Peer, DyteWaitlistedParticipant>()
    private val pluginViews = HashMap<String, DytePlugin>()

    internal fun view(p: Peer): DyteJoinedMeetingParticipant =
        if (p === peerOrNull) localUser else views.getOrPut(p) { DyteJoinedMeetingParticipant(this, p) }

    internal fun share(p: Peer) = shares.getOrPut(p) { DyteScreenShareMeetingParticipant(this, p) }

    internal fun waiting(p: Peer) = waits.getOrPut(p) { DyteWaitlistedParticipant(this, p) }

    internal fun plugin(s: PluginSpec) = pluginViews.getOrPut(s.id) { DytePlugin(this, s) }

    internal fun rosterChanged() {
        val rp = participants
        onParts {
            it.onUpdate(rp)
            it.onParticipantsUpdated(rp, GridPagesInfo())
            it.onParticipantsUpdated(rp, rp.canGoNextPage(), rp.canGoPreviousPage())
            it.onActiveParticipantsChanged(rp.active)
            it.onAllParticipantsUpdated(meeting.peers.map(::DyteParticipant))
        }
        if (meeting.type == DyteMeetingType.LIVESTREAM) {
            val onStage = meeting.joined.count { it.stage == StageStatus.ON_STAGE }
            val viewers = meeting.joined.size - onStage
            onLive { it.onStageCountUpdated(onStage); it.onViewerCountUpdated(viewers) }
        }
    }

    // --- listeners ---

    private val roomListeners = LinkedHashSet<DyteMeetingRoomEventsListener>()
    private val selfListeners = LinkedHashSet<DyteSelfEventsListener>()
    private val participantListeners = LinkedHashSet<DyteParticipantEventsListener>()
    private val chatListeners = LinkedHashSet<DyteChatEventsListener>()
    private val waitlistListeners = LinkedHashSet<DyteWaitlistEventsListener>()
    private val pollListeners = LinkedHashSet<DytePollEventsListener>()
    private val stageListeners = LinkedHashSet<DyteStageEventListener>()
    private val pluginListeners = LinkedHashSet<DytePluginEventsListener>()
    private val recordingListeners = LinkedHashSet<DyteRecordingEventsListener>()
    private val liveStreamListeners = LinkedHashSet<DyteLiveStreamEventsListener>()

    internal fun <L> fire(listeners: Collection<L>, event: (L) -> Unit) {
        mainHandler.post { listeners.toList().forEach(event) }
    }

    internal fun onRoom(e: (DyteMeetingRoomEventsListener) -> Unit) = fire(roomListeners, e)
    internal fun onSelf(e: (DyteSelfEventsListener) -> Unit) = fire(selfListeners, e)
    internal fun onParts(e: (DyteParticipantEventsListener) -> Unit) = fire(participantListeners, e)
    internal fun onChat(e: (DyteChatEventsListener) -> Unit) = fire(chatListeners, e)
    internal fun onWaitlist(e: (DyteWaitlistEventsListener) -> Unit) = fire(waitlistListeners, e)
    internal fun onPoll(e: (DytePollEventsListener) -> Unit) = fire(pollListeners, e)
    internal fun onStage(e: (DyteStageEventListener) -> Unit) = fire(stageListeners, e)
    internal fun onPlugin(e: (DytePluginEventsListener) -> Unit) = fire(pluginListeners, e)
    internal fun onRec(e: (DyteRecordingEventsListener) -> Unit) = fire(recordingListeners, e)
    internal fun onLive(e: (DyteLiveStreamEventsListener) -> Unit) = fire(liveStreamListeners, e)

    fun addMeetingRoomEventsListener(l: DyteMeetingRoomEventsListener) { roomListeners += l }
    fun removeMeetingRoomEventsListener(l: DyteMeetingRoomEventsListener) { roomListeners -= l }

    /** A listener added after init also gets the current audio and video state. */
    fun addSelfEventsListener(l: DyteSelfEventsListener) {
        selfListeners += l
        peerOrNull?.let { p ->
            val (audio, video) = p.audio to p.video
            fire(listOf(l)) { it.onAudioUpdate(audio); it.onVideoUpdate(video) }
        }
    }

    fun removeSelfEventsListener(l: DyteSelfEventsListener) { selfListeners -= l }
    fun addParticipantEventsListener(l: DyteParticipantEventsListener) { participantListeners += l }
    fun removeParticipantEventsListener(l: DyteParticipantEventsListener) { participantListeners -= l }
    fun addChatEventsListener(l: DyteChatEventsListener) { chatListeners += l }
    fun removeChatEventsListener(l: DyteChatEventsListener) { chatListeners -= l }
    fun addWaitlistEventsListener(l: DyteWaitlistEventsListener) { waitlistListeners += l }
    fun removeWaitlistEventsListener(l: DyteWaitlistEventsListener) { waitlistListeners -= l }
    fun addPollEventsListener(l: DytePollEventsListener) { pollListeners += l }
    fun removePollEventsListener(l: DytePollEventsListener) { pollListeners -= l }
    fun addStageEventsListener(l: DyteStageEventListener) { stageListeners += l }
    fun removeStageEventsListener(l: DyteStageEventListener) { stageListeners -= l }
    fun addPluginEventsListener(l: DytePluginEventsListener) { pluginListeners += l }
    fun removePluginEventsListener(l: DytePluginEventsListener) { pluginListeners -= l }
    fun addRecordingEventsListener(l: DyteRecordingEventsListener) { recordingListeners += l }
    fun removeRecordingEventsListener(l: DyteRecordingEventsListener) { recordingListeners -= l }
    fun addLiveStreamEventsListener(l: DyteLiveStreamEventsListener) { liveStreamListeners += l }
    fun removeLiveStreamEventsListener(l: DyteLiveStreamEventsListener) { liveStreamListeners -= l }

    private companion object {
        const val NOT_READY = "init(info) has not resolved a meeting for this client yet"
    }
}
