// Stand-in for the meeting SDK: meeting facts, stage, recording and livestream of the in-process meeting (no server here).
package io.dyte.core.controllers

import io.dyte.core.DyteMobileClient
import io.dyte.core.Meeting
import io.dyte.core.listeners.DyteLiveStreamEventsListener
import io.dyte.core.mainHandler
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.newId
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

enum class StageStatus { OFF_STAGE, REQUESTED_TO_JOIN_STAGE, ACCEPTED_TO_JOIN_STAGE, ON_STAGE, REJECTED_TO_JOIN_STAGE }

enum class DyteRecordingState { IDLE, STARTING, RECORDING, STOPPING, PAUSED }

enum class LiveStreamState { NONE, STARTING, STARTED, STOPPING, STOPPED, ERRORED }

class GridPagesInfo internal constructor()

class DyteLivestreamData internal constructor(internal val state: LiveStreamState, internal val url: String?)

class DyteMeta internal constructor(private val client: DyteMobileClient) {
    val meetingTitle: String get() = client.meeting.title
    val meetingType: DyteMeetingType get() = client.meeting.type

    /** Epoch milliseconds of the meeting's creation. */
    val meetingStartedTimeInEpox: Long get() = client.meeting.createdAt

    /** The same instant in UTC, as yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'. */
    val meetingStartedTimestamp: String
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(meetingStartedTimeInEpox))
}

/** The local user's stage; the participant-id calls are a host's. */
class DyteStage internal constructor(private val client: DyteMobileClient) {
    val stageStatus: StageStatus get() = client.peer.stage

    /** Requests the stage, or goes on it once accepted (or when allowed to publish). */
    fun join() = client.meeting.stageJoin(client.peer)

    fun leave() = client.meeting.stageLeave(client.peer)

    fun cancelRequestAccess() = client.meeting.cancelStageRequest(client.peer)

    /** Removes the participant from the stage, or rejects their pending request. */
    fun kick(participantId: String) = client.meeting.let { it.kickFromStage(client.peer, it.byId(participantId)) }

    fun grantAccess(participantId: String) = client.meeting.let { it.grantStage(client.peer, it.byId(participantId)) }

    fun grantAccessAll() = client.meeting.let { m ->
        m.joined.filter { it.stage == StageStatus.REQUESTED_TO_JOIN_STAGE }.forEach { m.grantStage(client.peer, it) }
    }
}

/** IDLE -> STARTING -> RECORDING -> STOPPING -> IDLE; each step reaches every client in the room. */
class DyteRecording internal constructor(private val client: DyteMobileClient) {
    val recordingState: DyteRecordingState get() = client.meeting.recording

    fun start() {
        val m = allowed()
        if (m.recording != DyteRecordingState.IDLE) return
        set(m, DyteRecordingState.STARTING)
        mainHandler.post {
            if (m.recording != DyteRecordingState.STARTING) return@post
            set(m, DyteRecordingState.RECORDING)
            m.each { x -> x.onRec { it.onMeetingRecordingStarted() }; x.onRoom { it.onMeetingRecordingStarted() } }
        }
    }

    /** Stopping anything but a running recording fails through onMeetingRecordingStopError. */
    fun stop() {
        val m = allowed()
        if (m.recording != DyteRecordingState.RECORDING) {
            val e = IllegalStateException("No recording is running (${m.recording})")
            client.onRec { it.onMeetingRecordingStopError(e) }
            client.onRoom { it.onMeetingRecordingStopError(e) }
            return
        }
        set(m, DyteRecordingState.STOPPING)
        mainHandler.post {
            if (m.recording != DyteRecordingState.STOPPING) return@post
            set(m, DyteRecordingState.IDLE)
            m.each { x -> x.onRec { it.onMeetingRecordingEnded() }; x.onRoom { it.onMeetingRecordingEnded() } }
        }
    }

    private fun allowed() = client.meeting.also { it.requireHost(client.peer, client.peer.permissions.host.canTriggerRecording) }

    private fun set(m: Meeting, state: DyteRecordingState) {
        m.recording = state
        m.each { x -> x.onRec { it.onMeetingRecordingStateUpdated(state) } }
    }
}

/** NONE -> STARTING -> STARTED (with a playback URL) -> STOPPING -> STOPPED, in livestream meetings. */
class DyteLiveStream internal constructor(private val client: DyteMobileClient) {
    val state: LiveStreamState get() = client.meeting.liveStream
    val liveStreamUrl: String? get() = client.meeting.liveStreamUrl

    fun start() {
        val m = allowed()
        if (m.liveStream != LiveStreamState.NONE && m.liveStream != LiveStreamState.STOPPED) return
        set(m, LiveStreamState.STARTING) { it.onLiveStreamStarting() }
        mainHandler.post {
            if (m.liveStream != LiveStreamState.STARTING) return@post
            // The playback address is made up under the reserved .invalid domain, so it never
            // resolves and nothing can play it. The SDK instead reports the address of a real
            // stream.
            m.liveStreamUrl = "https://livestream.invalid/${m.id}/${newId()}.m3u8"
            set(m, LiveStreamState.STARTED) { it.onLiveStreamStarted() }
        }
    }

    fun stop() {
        val m = allowed()
        if (m.liveStream != LiveStreamState.STARTED) return
        set(m, LiveStreamState.STOPPING) { it.onLiveStreamEnding() }
        mainHandler.post {
            if (m.liveStream != LiveStreamState.STOPPING) return@post
            m.liveStreamUrl = null
            set(m, LiveStreamState.STOPPED) { it.onLiveStreamEnded() }
        }
    }

    private fun allowed() = client.meeting.also {
        it.requireHost(client.peer, client.peer.permissions.liveStream.canLiveStream && it.type == DyteMeetingType.LIVESTREAM)
    }

    private fun set(m: Meeting, state: LiveStreamState, event: (DyteLiveStreamEventsListener) -> Unit) {
        m.liveStream = state
        val data = DyteLivestreamData(state, m.liveStreamUrl)
        m.each { x -> x.onLive { event(it); it.onLiveStreamStateUpdate(data) } }
    }
}
