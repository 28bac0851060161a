/*
 * Bottom sheet where the user picks who to chat with. It lists a search row, an "everyone" row and
 * one row for each other joined participant. refreshList builds that list from the meeting and
 * submits it to the adapter. It runs when the view is created, each time the search text changes,
 * on participant updates and on chat messages from others. Listeners are added in onViewCreated
 * and removed in onDestroyView. Picking a row passes it to onClick and then dismisses the sheet.
 */
package dyte.io.uikit.screens.chat.participantselector

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.tokens
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken

import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DyteChatMessage
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.listeners.DyteChatEventsListener
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteParticipant
import io.dyte.core.models.DyteRoomParticipants

/**
 * selectedMode decides which row is drawn as selected, and onClick gets the plank the user picked.
 */
class DyteChatParticipantSelectorFragment(
    private val selectedMode: DyteParticipantSelectorPlank,
    private val onClick: (DyteParticipantSelectorPlank) -> Unit
) : BottomSheetDialogFragment() {
    /**
     * The system re-creates a shown sheet, after a rotation say, with no arguments. The caller's
     * onClick is not kept, so such a sheet closes itself in onCreate.
     */
    constructor() : this(DyteParticipantSelectorPlank.EveryOne(true), {})

    private lateinit var rvParticipant: RecyclerView
    private lateinit var dyteParticipantsAdapter: DyteChatParticipantSelectorAdapter

    private lateinit var rlParticipantContainer: ConstraintLayout
    private lateinit var dismiss: ImageView

    /**
     * This is first read by the refreshList call in onViewCreated, so the UI kit's meeting must
     * exist by then.
     */
    private val meeting: DyteMobileClient by lazy {
        DyteUIKitBuilder.dyteUIKit.meeting
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        // The theme is set before onCreateDialog builds the dialog that uses it.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_participantselector_list, container,
            false
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // Open the sheet fully expanded and skip the collapsed state
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging the sheet down hides it instead of leaving it at a
            // collapsed height.
            behavior.skipCollapsed = true
        }
        return dialog
    }

    /**
     * This holds the last query typed in the search row. Refreshes triggered by listeners reuse
     * it, so a participant or chat event does not clear the filter. It starts empty, which matches
     * every name.
     */
    private var searchText: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rlParticipantContainer = view.findViewById(R.id.rlParticipantContainer)
        val shape = GradientDrawable()

        // Set the background color
        shape.setColor(tokens.colors.background.shade900)

        // Set the corner radius of the two top-left and top-right corners
        val corner =
            tokens.borderRadius.getRadius(
                DyteBorderRadiusToken.BorderRadiusSize.TWO,
                requireContext().resources.displayMetrics.density,
            )

        // Each corner takes an x and a y radius, so eight values round only the two top corners.
        shape.cornerRadii = floatArrayOf(
            corner,
            corner,  // Top-left corner radius
            corner,
            corner,  // Top-right corner radius
            0f,
            0f,  // Bottom-right corner radius
            0f,
            0f   // Bottom-left corner radius
        )

        rlParticipantContainer.background = shape

        dismiss = view.findViewById(R.id.header_button_close)
        dismiss.setOnClickListener {
            dismiss()
        }

        rvParticipant = view.findViewById(R.id.rvParticipantView)
        // The first callback handles search text and the second handles a picked row.
        dyteParticipantsAdapter = DyteChatParticipantSelectorAdapter(
            {
                searchText = it
                refreshList(it)
            }, {
                onClick(it)
                // onClick runs before the dismiss, so the caller gets the choice while the sheet
                // still exists.
                dismissAllowingStateLoss()
            })
        rvParticipant.adapter = dyteParticipantsAdapter
        rvParticipant.layoutManager = LinearLayoutManager(requireContext())
        val tvTitle = view.findViewById<TextView>(R.id.header_text_view_title)
        tvTitle.text = "Chat with..."
        // The list is filled once before the listeners are added, so it shows the current
        // participants right away.
        refreshList()
        meeting.addParticipantEventsListener(participantEventsListener)
        meeting.addChatEventsListener(chatEventListener)
    }

    /**
     * Only onUpdate refreshes the list. Every other callback just falls through to the interface's
     * default.
     */
    private val participantEventsListener = object : DyteParticipantEventsListener {
        override fun onUpdate(participants: DyteRoomParticipants) {
            super.onUpdate(participants)
            refreshList(searchText)
        }

        override fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {
            super.onActiveParticipantsChanged(active)
        }

        override fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
            super.onActiveSpeakerChanged(participant)
        }

        override fun onAllParticipantsUpdated(allParticipants: MutableList<DyteParticipant>) {
            super.onAllParticipantsUpdated(allParticipants)
        }

        override fun onAudioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.onAudioUpdate(audioEnabled, participant)
        }

        override fun onNoActiveSpeaker() {
            super.onNoActiveSpeaker()
        }

        override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantJoin(participant)
        }

        override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantLeave(participant)
        }

        override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantPinned(participant)
        }

        override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantUnpinned(participant)
        }

        override fun onScreenShareEnded(participant: DyteJoinedMeetingParticipant) {
            super.onScreenShareEnded(participant)
        }

        override fun onScreenShareStarted(participant: DyteJoinedMeetingParticipant) {
            super.onScreenShareStarted(participant)
        }

        override fun onScreenSharesUpdated() {
            super.onScreenSharesUpdated()
        }

        override fun onVideoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.onVideoUpdate(videoEnabled, participant)
        }
    }

    private val chatEventListener = object : DyteChatEventsListener {
        override fun onNewChatMessage(message: DyteChatMessage) {
            super.onNewChatMessage(message)
            // Only messages from other users trigger a refresh, which re-reads each participant's
            // unread flag from isUnread.
            if (message.userId!=meeting.localUser.userId){
                refreshList(searchText)
            }
        }

        override fun onChatUpdates(messages: List<DyteChatMessage>) {
            super.onChatUpdates(messages)
        }

        override fun onMessageRateLimitReset() {
            super.onMessageRateLimitReset()
        }

    }

    /**
     * The listeners are removed before super so that later meeting callbacks do not call
     * refreshList after the view is gone.
     */
    override fun onDestroyView() {
        meeting.removeParticipantEventsListener(participantEventsListener)
        meeting.removeChatEventsListener(chatEventListener)
        super.onDestroyView()
    }

    /**
     * Builds the rows in this fixed order: search, everyone, then participants. A null searchText
     * is treated as "" and keeps every name. The match is case-sensitive: "al" keeps "Sal" but
     * drops "Alex".
     */
    private fun refreshList(searchText: String? = null) {
        val items: ArrayList<DyteParticipantSelectorPlank> = arrayListOf()
        items.add(DyteParticipantSelectorPlank.Search)
        // The everyone row is selected only in EveryOne mode. It shows a new-message flag only
        // when another mode is active and the kit reports new chat.
        items.add(
            DyteParticipantSelectorPlank.EveryOne(
                selectedMode is DyteParticipantSelectorPlank.EveryOne,
                selectedMode !is DyteParticipantSelectorPlank.EveryOne
                        && DyteUIKitBuilder.dyteUIKit.isNewChatAvailable
            )
        )
        val allParticipants =
            meeting.participants.joined
                .filter { it.name.contains(searchText ?: "") }
        items.addAll(
            allParticipants
                .filter { it.id != meeting.localUser.id }
                .map {
                    // A row is selected only in PrivateChat mode and only for the participant with
                    // the same id. Because selectedMode is a private val, Kotlin can smart-cast it
                    // here.
                    val isSelected = selectedMode is DyteParticipantSelectorPlank.PrivateChat &&
                            selectedMode.participant.id == it.id
                    System.out.println("dytelog::DyteChatParticipantSelectorFragment::refreshList::unread for " + DyteUIKitBuilder.dyteUIKit
                        .isUnread(it))
                    DyteParticipantSelectorPlank.PrivateChat(
                        it,
                        isSelected,
                        DyteUIKitBuilder.dyteUIKit.isUnread(it)
                    )
                }
        )
        // A new list is built on every call and handed to the adapter whole.
        dyteParticipantsAdapter.submitList(
            items
        )
    }
}
