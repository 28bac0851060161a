// Stand-in for the meeting SDK: participants as one client sees them, read live from the in-process meeting (no server or camera here).
package io.dyte.core.models

import io.dyte.core.DyteMobileClient
import io.dyte.core.Peer
import io.dyte.core.controllers.StageStatus
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.listeners.DyteParticipantUpdateListener
import io.dyte.core.media.VideoView
import io.dyte.core.network.info.SelfPermissions

typealias DyteMeetingParticipant = DyteJoinedMeetingParticipant
typealias DyteChatMessage = io.dyte.core.feat.DyteChatMessage
typealias DyteTextMessage = io.dyte.core.feat.DyteTextMessage
typealias DyteMessageType = io.dyte.core.feat.DyteMessageType
typealias DytePlugin = io.dyte.core.feat.DytePlugin
typealias DytePollMessage = io.dyte.core.feat.DytePollMessage

open class DyteJoinedMeetingParticipant internal constructor(
    internal val client: DyteMobileClient,
    internal val peer: Peer,
) {
    val id: String get() = peer.id
    val userId: String get() = peer.userId
    val name: String get() = peer.name
    /**
     * Always null in this stub, whereas the SDK gives the participant's profile picture URL when
     * one is set.
     */
    val picture: String? get() = null
    val audioEnabled: Boolean get() = peer.audio
    val videoEnabled: Boolean get() = peer.video
    val isPinned: Boolean get() = peer.meeting.pinned === peer
    val stageStatus: StageStatus get() = peer.stage

    /** Shows the camera picture (the screen share, for a screen-share participant) while it is on. */
    @get:JvmName("videoViewValue")
    val videoView: VideoView = VideoView(client.context).bind(this, this is DyteScreenShareMeetingParticipant)
    val screenShareVideoView: VideoView = VideoView(client.context).bind(this, true)
    internal val updateListeners = LinkedHashSet<DyteParticipantUpdateListener>()

    fun getVideoView(): VideoView = videoView

    fun addParticipantUpdateListener(l: DyteParticipantUpdateListener) { updateListeners += l }
    fun removeParticipantUpdateListener(l: DyteParticipantUpdateListener) { updateListeners -= l }
    fun removeParticipantUpdateListeners() = updateListeners.clear()

    // host actions on this participant, for everyone in the meeting
    fun pin() = host { it.canPinParticipant }.pin(peer)
    fun unpin() = host { it.canPinParticipant }.unpin(peer)
    fun kick() = host { it.canKickParticipant }.leave(peer, kicked = true)
    open fun disableAudio() = host { it.canMuteAudio }.setAudio(peer, false)
    open fun disableVideo() = host { it.canMuteVideo }.setVideo(peer, false)

    private fun host(allowed: (SelfPermissions.Host) -> Boolean) =
        peer.meeting.also { it.requireHost(client.peer, allowed(client.peer.permissions.host)) }
}

open class DyteScreenShareMeetingParticipant internal constructor(client: DyteMobileClient, peer: Peer) :
    DyteJoinedMeetingParticipant(client, peer)

class DyteSelfParticipant internal constructor(client: DyteMobileClient, peer: Peer) :
    DyteJoinedMeetingParticipant(client, peer) {
    private val meeting get() = peer.meeting
    val permissions: SelfPermissions get() = peer.permissions
    val permission: SelfPermissions.Preset get() = SelfPermissions.Preset(meeting.pageSize)
    val roomJoined: Boolean get() = peer.inRoom
    val screenshareEnabled: Boolean get() = peer.screenShare

    // The stand-in devices need no Android permission.
    val isCameraPermissionGranted: Boolean get() = true
    val isMicrophonePermissionGranted: Boolean get() = true

    /**
     * A fixed pair of labels in this stub; the SDK lists the audio outputs the device actually
     * has, such as a wired or Bluetooth headset while one is connected.
     */
    val audioDevices = listOf(DyteAudioDevice("speaker"), DyteAudioDevice("earpiece"))
    var selectedAudioDevice: DyteAudioDevice? = audioDevices[0]
        private set

    @get:JvmName("videoDevicesValue")
    val videoDevices = listOf(DyteVideoDevice("front"), DyteVideoDevice("rear"))

    @get:JvmName("selectedVideoDeviceValue")
    var selectedVideoDevice: DyteVideoDevice = videoDevices[0]
        private set

    fun getVideoDevices(): List<DyteVideoDevice> = videoDevices
    fun getSelectedVideoDevice(): DyteVideoDevice? = selectedVideoDevice

    /**
     * Only records the choice, tells the self listeners and redraws the view's label; unlike the
     * SDK, no camera feed is switched.
     */
    fun setVideoDevice(device: DyteVideoDevice) {
        selectedVideoDevice = device
        client.onSelf { it.onVideoDeviceChanged(device) }
        videoView.postInvalidate()
    }

    fun switchCamera(device: DyteVideoDevice) = setVideoDevice(device)

    /**
     * Only records the choice and tells the self listeners; unlike the SDK, no audio is rerouted.
     */
    fun setAudioDevice(device: DyteAudioDevice) {
        selectedAudioDevice = device
        client.onSelf { it.onAudioDevicesUpdated() }
    }

    fun setName(name: String) {
        if (permissions.miscellaneous.canEditDisplayName) meeting.rename(peer, name)
    }

    // Requests; the outcome arrives as onAudioUpdate / onVideoUpdate.
    fun enableAudio() {
        if (meeting.canPublish(peer, permissions.media.audioPermission)) meeting.setAudio(peer, true)
    }

    override fun disableAudio() = meeting.setAudio(peer, false)

    fun enableVideo() {
        if (meeting.canPublish(peer, permissions.media.video.permission)) meeting.setVideo(peer, true)
    }

    override fun disableVideo() = meeting.setVideo(peer, false)

    fun enableScreenshare() = meeting.setScreenShare(peer, true)
    fun disableScreenshare() = meeting.setScreenShare(peer, false)

    fun shouldShowSetupScreen() = peer.publishes

    fun canDoParticipantHostControls() =
        with(permissions.host) { canKickParticipant || canMuteAudio || canMuteVideo || canPinParticipant }
}

class DyteParticipant internal constructor(internal val peer: Peer)

/** The meeting's participants as this client sees them; `active` is the current page of those on stage, pinned first. */
class DyteRoomParticipants internal constructor(private val client: DyteMobileClient) {
    private val meeting get() = client.meeting
    private val onStage get() = meeting.joined.filter { it.stage == StageStatus.ON_STAGE }.sortedByDescending { it === meeting.pinned }

    val joined: List<DyteJoinedMeetingParticipant> get() = meeting.joined.map(client::view)
    val active: List<DyteJoinedMeetingParticipant>
        get() = onStage.drop(currentPageNumber * meeting.pageSize).take(meeting.pageSize).map(client::view)
    val screenshares: List<DyteScreenShareMeetingParticipant> get() = meeting.joined.filter { it.screenShare }.map(client::share)
    val screenShares get() = screenshares
    val pinned: DyteJoinedMeetingParticipant? get() = meeting.pinned?.let(client::view)
    val activeSpeaker: DyteJoinedMeetingParticipant? get() = null // no audio here, so nobody is heard speaking
    /** Who waits to be let in; only hosts hear of them. */
    val waitlisted: List<DyteWaitlistedParticipant>
        get() = meeting.peers.filter { it.waiting && client.peer.isHost }.map(client::waiting)

    val pageCount: Int get() = maxOf(1, (onStage.size + meeting.pageSize - 1) / meeting.pageSize)
    var currentPageNumber = 0
        private set

    fun setPage(page: Int) {
        val target = page.coerceIn(0, pageCount - 1)
        if (target == currentPageNumber) return
        currentPageNumber = target
        client.rosterChanged()
    }

    fun canGoNextPage() = currentPageNumber < pageCount - 1
    fun canGoPreviousPage() = currentPageNumber > 0
    fun shouldShowPaginator() = pageCount > 1

    fun disableAllAudio() {
        meeting.requireHost(client.peer, client.peer.permissions.host.canMuteAudio)
        meeting.joined.filter { it !== client.peer }.forEach { meeting.setAudio(it, false) }
    }

    fun acceptAllWaitingRequests() = meeting.peers.filter { it.waiting }.forEach { meeting.admitFromWaitlist(client.peer, it, true) }
}

enum class DyteMeetingType { GROUP_CALL, WEBINAR, LIVESTREAM, AUDIO_ROOM, CHAT }

enum class WaitListStatus { NONE, WAITING, ACCEPTED, REJECTED }

enum class DyteMediaPermission { ALLOWED, CAN_REQUEST, NOT_ALLOWED }

class DyteAudioDevice internal constructor(private val label: String) {
    override fun toString() = label
}

class DyteVideoDevice internal constructor(val type: String) {
    override fun toString() = "$type camera"
}

class DyteMeetingInfo(internal val authToken: String)

class DyteMeetingInfoV2(val authToken: String)
