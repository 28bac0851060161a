package dyte.io.uikit

import android.app.Activity
import android.content.Intent
import dyte.io.uikit.callbacks.DyteJoinStageDialogCallback
import dyte.io.uikit.screens.DyteMeetingActivity
import dyte.io.uikit.screens.chat.participantselector.DyteParticipantSelectorPlank
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.token.DyteGlobalDesignTokensFactory
import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DytePollEventsListener
import io.dyte.core.listeners.DyteWaitlistEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingInfo
import io.dyte.core.models.DyteMeetingInfoV2

/**
 * The kit built by DyteUIKitBuilder: the meeting client, what it was built from, and the state
 * its screens share.
 */
class DyteUIKit(
    private val activity: Activity,
    val meetingInfo: DyteMeetingInfo?,
    val meetingInfoV2: DyteMeetingInfoV2?,
    val meeting: DyteMobileClient,
    val designTokens: DyteDesignTokens = DyteGlobalDesignTokensFactory.create(),
    uiKitConfig: DyteUIKitConfig = DyteUIKitConfig()
) {
    val config: DyteUIKitConfig = uiKitConfig

    /** The host adds its callbacks here; they hear when the join-stage dialog shows and closes. */
    val joinStageDialogCallbacks = mutableListOf<DyteJoinStageDialogCallback>()

    /** Whom the chat screen writes to: everyone, or one participant. */
    var chatMode: DyteParticipantSelectorPlank = DyteParticipantSelectorPlank.EveryOne(true)

    /** A message to everyone came since the chat was last opened. */
    var isNewChatAvailable = false
        private set
    /**
     * Sender userIds with unread private messages. As a set, many messages from one sender count
     * once, and setReadFor clears them all together.
     */
    private val unreadPrivateChats = mutableSetOf<String>()
    val isUnreadPrivateChatAvailable get() = unreadPrivateChats.isNotEmpty()
    val isUnreadChatAvailable get() = isNewChatAvailable || isUnreadPrivateChatAvailable
    var isNewPollAvailable = false
        private set
    var isNewWaitlistParticipantAvailable = false
        private set

    init {
        meeting.addChatEventsListener(object : DyteChatEventsListener {
            override fun onNewChatMessage(message: DyteChatMessage) {
                // The local user's own messages never raise an unread flag.
                if (message.userId == meeting.localUser.userId) return
                // A message already in meeting.chat.messages raises the everyone flag; any other
                // message adds its sender's userId to the private unread set.
                if (message in meeting.chat.messages) isNewChatAvailable = true else unreadPrivateChats += message.userId
            }
        })
        meeting.addPollEventsListener(object : DytePollEventsListener {
            override fun onNewPoll(poll: DytePollMessage) {
                // Stays true until resetNewPolls, however many polls arrive.
                isNewPollAvailable = true
            }
        })
        meeting.addWaitlistEventsListener(object : DyteWaitlistEventsListener {
            override fun onWaitListParticipantJoined(participant: DyteWaitlistedParticipant) {
                isNewWaitlistParticipantAvailable = true
            }
        })
    }

    /** Whether [participant] sent private messages that the local user has not opened. */
    fun isUnread(participant: DyteJoinedMeetingParticipant) = participant.userId in unreadPrivateChats

    /**
     * Clears every unread private message from this participant at once; an unknown userId is
     * ignored.
     */
    fun setReadFor(participant: DyteJoinedMeetingParticipant) {
        unreadPrivateChats -= participant.userId
    }

    fun resetNewChat() {
        isNewChatAvailable = false
    }

    fun resetNewPolls() {
        isNewPollAvailable = false
    }

    fun resetParticipantsDot() {
        isNewWaitlistParticipantAvailable = false
    }

    /** Opens the meeting screens over the activity the kit was built with. */
    fun startMeeting() {
        activity.startActivity(Intent(activity, DyteMeetingActivity::class.java))
    }

    /** Runs the meeting's init again from the info the kit was built with; V1 info comes first. */
    fun init() {
        // When meetingInfo is non-null, meetingInfoV2 is never used; when both are null, nothing
        // runs.
        meetingInfo?.let { meeting.init(it) } ?: meetingInfoV2?.let { meeting.init(it) }
    }

    fun leaveRoom() {
        meeting.leaveRoom()
    }
}
