// Stand-in for the meeting SDK: chat of the in-process meeting, with private messages and a rate limit (no server here).
package io.dyte.core.feat

import android.net.Uri
import android.os.SystemClock
import android.provider.OpenableColumns
import io.dyte.core.ChatErrorCodes
import io.dyte.core.DyteError
import io.dyte.core.DyteMobileClient
import io.dyte.core.Peer
import io.dyte.core.mainHandler
import io.dyte.core.models.DyteJoinedMeetingParticipant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

enum class DyteMessageType { TEXT, IMAGE, FILE }

abstract class DyteChatMessage internal constructor(from: Peer, val type: DyteMessageType, internal val to: List<String>?) {
    internal val peerId = from.id
    val userId = from.userId
    val displayName = from.name
    val time: String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
}

class DyteTextMessage internal constructor(from: Peer, to: List<String>?, val message: String) :
    DyteChatMessage(from, DyteMessageType.TEXT, to)

class DyteImageMessage internal constructor(
    from: Peer,
    to: List<String>?,
    val link: String,
    val name: String,
    val size: Long,
) : DyteChatMessage(from, DyteMessageType.IMAGE, to)

class DyteFileMessage internal constructor(
    from: Peer,
    to: List<String>?,
    val link: String,
    val name: String,
    val size: Long,
) : DyteChatMessage(from, DyteMessageType.FILE, to)

/**
 * An empty peerIds list sends to everyone; otherwise only those participants (and the sender) get
 * the message. A result of null means the message was sent.
 */
class DyteChat internal constructor(private val client: DyteMobileClient) {
    /** The messages to everyone; private ones come from [getPrivateChatMessages]. */
    val messages: List<DyteChatMessage> get() = client.meeting.messages.filter { it.to == null }
    val characterLimit: Int get() = 2000

    fun sendTextMessage(message: String, peerIds: List<String> = emptyList()): DyteError? {
        if (message.isBlank()) return DyteError(400, "The message is empty")
        if (message.length > characterLimit) return DyteError(413, "The message is longer than $characterLimit characters")
        return send(peerIds, files = false) { to -> DyteTextMessage(client.peer, to, message) }
    }

    fun sendImageMessage(uri: Uri, peerIds: List<String> = emptyList(), onResult: (DyteError?) -> Unit) =
        sendFile(uri, peerIds, image = true, null, onResult)

    fun sendImageMessage(filePath: String, fileName: String) =
        sendFile(Uri.fromFile(File(filePath)), emptyList(), image = true, fileName) {}

    fun sendFileMessage(uri: Uri, peerIds: List<String> = emptyList(), onResult: (DyteError?) -> Unit) =
        sendFile(uri, peerIds, image = false, null, onResult)

    /** The private messages between the local user and [participant], oldest first. */
    fun getPrivateChatMessages(participant: DyteJoinedMeetingParticipant): List<DyteChatMessage> {
        val me = client.peer.id
        return client.meeting.messages.filter { m ->
            val to = m.to ?: return@filter false
            (m.peerId == me && participant.id in to) || (m.peerId == participant.id && me in to)
        }
    }

    private fun sendFile(uri: Uri, peerIds: List<String>, image: Boolean, fileName: String?, onResult: (DyteError?) -> Unit) {
        val (name, size) = describe(uri)
        val error = send(peerIds, files = true) { to ->
            if (image) DyteImageMessage(client.peer, to, uri.toString(), fileName ?: name, size)
            else DyteFileMessage(client.peer, to, uri.toString(), fileName ?: name, size)
        }
        mainHandler.post { onResult(error) }
    }

    /** The name and size (-1 when unknown) of what [uri] points at. */
    private fun describe(uri: Uri): Pair<String, Long> {
        runCatching {
            client.context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val name = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val size = c.getColumnIndex(OpenableColumns.SIZE)
                if (c.moveToFirst() && name >= 0) return c.getString(name) to (if (size >= 0) c.getLong(size) else -1L)
            }
        }
        val file = uri.path?.let(::File)?.takeIf { it.isFile }
        return (uri.lastPathSegment ?: "file") to (file?.length() ?: -1L)
    }

    private fun send(peerIds: List<String>, files: Boolean, make: (List<String>?) -> DyteChatMessage): DyteError? {
        val p = client.peer
        val m = p.meeting
        val perms = p.permissions
        val to = peerIds.takeIf { it.isNotEmpty() }?.map { id -> m.joined.find { it.id == id } ?: return DyteError(404, "$id is not in the meeting") }
        val allowed = when {
            to == null -> perms.chat.canSend && if (files) perms.chat.canSendFiles else perms.chat.canSendText
            else -> (if (files) perms.privateChat.canSendFiles else perms.privateChat.canSend) &&
                to.all { it.permissions.privateChat.canReceiveMessages }
        }
        if (!p.inRoom) return DyteError(409, "Join the meeting to chat")
        if (!allowed) return DyteError(403, "Not allowed to send this message")
        rateLimit(p)?.let { return it }
        val msg = make(to?.map { it.id })
        m.messages += msg
        val recipients = if (to == null) m.joined.toList() else (to + p).distinct()
        recipients.mapNotNull { it.client }.forEach { x ->
            x.onChat { it.onNewChatMessage(msg); it.onChatUpdates(x.chat.messages) }
            x.onRoom { it.onChatUpdates(true, msg, x.chat.messages) }
        }
        return null
    }

    /** At most the meeting's chatRateLimit messages per participant and minute. */
    private fun rateLimit(p: Peer): DyteError? {
        val now = SystemClock.uptimeMillis()
        if (p.windowStart < 0 || now - p.windowStart >= WINDOW_MS) {
            p.windowStart = now
            p.sentInWindow = 0
        }
        if (p.sentInWindow < p.meeting.chatRateLimit) {
            p.sentInWindow++
            return null
        }
        val left = p.windowStart + WINDOW_MS - now
        if (!p.resetPending) {
            p.resetPending = true
            mainHandler.postDelayed({
                p.resetPending = false
                p.client?.onChat { it.onMessageRateLimitReset() }
            }, left)
        }
        return DyteError(
            ChatErrorCodes.Rate_Limit_Breached.code,
            "Message limit reached",
            mapOf("dytechat_seconds_until_reset" to (left + 999) / 1000),
        )
    }

    private companion object {
        const val WINDOW_MS = 60_000L
    }
}
