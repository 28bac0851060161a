// Stand-in for the meeting SDK: what a participant's preset lets them do in the in-process meeting (no server here).
package io.dyte.core.network.info

import io.dyte.core.DytePreset
import io.dyte.core.models.DyteMediaPermission

/**
 * Every value here follows only from whether the preset is HOST, PARTICIPANT or another kind, with
 * fixed limits such as one screen share and an always editable name; the SDK reads each permission
 * from the preset the server sends.
 */
class SelfPermissions internal constructor(preset: DytePreset) {
    private val isHost = preset == DytePreset.HOST
    private val publishes = isHost || preset == DytePreset.PARTICIPANT

    val chat = Chat(canSend = true, canSendText = true, canSendFiles = publishes)
    val privateChat = PrivateChat(canSend = publishes, canReceiveMessages = publishes, canSendFiles = publishes)
    val polls = Polls(canCreate = isHost, canView = true, canVote = true)
    val plugins = Plugins(isHost)
    val host = Host(isHost)
    val media = Media(publishes)
    val liveStream = LiveStream(isHost)
    val miscellaneous = Miscellaneous(canEditDisplayName = true)
    val userConfig: UserConfig? = UserConfig(maxScreenShareCount = 1)

    // names of the older API
    val chatPermission get() = chat
    val pollPermissions get() = polls
    val pluginPermissions get() = plugins
    val hostPermissions get() = host

    class Chat internal constructor(val canSend: Boolean, val canSendText: Boolean, val canSendFiles: Boolean)

    class PrivateChat internal constructor(val canSend: Boolean, val canReceiveMessages: Boolean, val canSendFiles: Boolean)

    class Polls internal constructor(val canCreate: Boolean, val canView: Boolean, val canVote: Boolean)

    class Plugins internal constructor(allowed: Boolean) {
        val canLaunch = allowed
        val canStart = allowed
        val canClose = allowed
    }

    class Host internal constructor(allowed: Boolean) {
        val canAcceptRequests = allowed
        val canKickParticipant = allowed
        val canMuteAudio = allowed
        val canMuteVideo = allowed
        val canPinParticipant = allowed
        val canTriggerRecording = allowed
        val canStartRecording = allowed
        val canDisableParticipantAudio = allowed
    }

    /** Viewers may not publish but may request the stage (CAN_REQUEST). */
    class Media internal constructor(publishes: Boolean) {
        val canPublishAudio = publishes
        val canPublishVideo = publishes
        val audioPermission = if (publishes) DyteMediaPermission.ALLOWED else DyteMediaPermission.CAN_REQUEST
        val video = Video(audioPermission)
        val screenshare = if (publishes) DyteMediaPermission.ALLOWED else DyteMediaPermission.NOT_ALLOWED

        class Video internal constructor(val permission: DyteMediaPermission)
    }

    class LiveStream internal constructor(val canLiveStream: Boolean)

    class Miscellaneous internal constructor(val canEditDisplayName: Boolean)

    class UserConfig internal constructor(val maxScreenShareCount: Int)

    /** The older API's `permission.theme.grid.multi.maxVideoCount`: the meeting's page size. */
    class Preset internal constructor(pageSize: Int) {
        val theme: Theme? = Theme(Grid(Multi(pageSize)))

        class Theme internal constructor(val grid: Grid?)

        class Grid internal constructor(val multi: Multi?)

        class Multi internal constructor(val maxVideoCount: Int)
    }
}
