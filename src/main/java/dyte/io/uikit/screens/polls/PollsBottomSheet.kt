/*
 * Shows the meeting's polls in a full-height bottom sheet. When there are no polls it shows an
 * empty-state message instead, and the create button appears only for users with poll-create
 * permission. onViewCreated sets up the header and child views, registers a meeting listener and
 * renders the polls the meeting already holds. After that the listener re-renders on each poll
 * update until onDestroy removes it. onCreateDialog makes the sheet open expanded and as tall as
 * the screen, and the create button opens CreatePollBottomSheet as a child fragment.
 */
package dyte.io.uikit.screens.polls

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R

import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.models.DyteChatMessage
import io.dyte.core.models.DytePollMessage

class PollsBottomSheet : BottomSheetDialogFragment() {
    private lateinit var pollsRecyclerView: RecyclerView
    private lateinit var createPollButton: Button
    private lateinit var pollsAdapter: PollsListAdapter
    private lateinit var noActivePollsTextView: TextView

    /**
     * The meeting client is read from DyteUIKitBuilder on first use, so the builder's meeting must
     * be set before this sheet's view is created.
     */
    private val meetingRoom: DyteMobileClient by lazy {
        DyteUIKitBuilder.meeting
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_polls, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast relies on BottomSheetDialogFragment building a BottomSheetDialog. Dismissing
        // with animation makes dismiss() from the close button slide the sheet away.
        requireDialog().let {
            (it as BottomSheetDialog).setDismissWithAnimation(true)
        }

        setUpHeader(view)

        meetingRoom.addMeetingRoomEventsListener(pollUpdateListener)

        setUpChildViews(view)

        // This is the first render, from the meeting's current poll list; later renders come
        // through pollUpdateListener.
        refreshPolls(meetingRoom.polls.items)
    }

    /**
     * Every callback except onPollUpdates only delegates to the interface's default, so chat,
     * recording and waiting-room events leave this sheet unchanged.
     */
    private val pollUpdateListener: DyteMeetingRoomEventsListener = object :
        DyteMeetingRoomEventsListener {
        override fun onWaitingRoomEntered() {
            super.onWaitingRoomEntered()
        }

        override fun onWaitingRoomEntryAccepted() {
            super.onWaitingRoomEntryAccepted()
        }

        override fun onWaitingRoomEntryRejected() {
            super.onWaitingRoomEntryRejected()
        }

        override fun onMeetingRoomLeft() {
            super.onMeetingRoomLeft()
        }

        override fun onHostKicked() {
            super.onHostKicked()
        }

        override fun onMeetingInitStarted() {
            super.onMeetingInitStarted()
        }

        override fun onMeetingInitCompleted() {
            super.onMeetingInitCompleted()
        }

        override fun onMeetingInitFailed(exception: Exception) {
            super.onMeetingInitFailed(exception)
        }

        override fun onMeetingRecordingStarted() {
            super.onMeetingRecordingStarted()
        }

        override fun onMeetingRecordingEnded() {
            super.onMeetingRecordingEnded()
        }

        override fun onMeetingRecordingStopError(e: Exception) {
            super.onMeetingRecordingStopError(e)
        }

        override fun onPollUpdates(
            newPoll: Boolean,
            pollMessages: List<DytePollMessage>,
            updatedPollMessage: DytePollMessage?
        ) {
            super.onPollUpdates(newPoll, pollMessages, updatedPollMessage)
            // The sheet re-renders from the full pollMessages list rather than updatedPollMessage,
            // so new and changed polls are handled the same way and newPoll is never consulted.
            refreshPolls(pollMessages)
        }

        override fun onChatUpdates(
            newMessage: Boolean,
            message: DyteChatMessage?,
            messages: List<DyteChatMessage>
        ) {
            super.onChatUpdates(newMessage, message, messages)

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet's container view is looked up inside the show listener. If it is not found,
        // the sheet keeps its default size and state.
        dialog.setOnShowListener {
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet ?: return@setOnShowListener

            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // Skip COLLAPSED state
            behavior.skipCollapsed = true

            behavior.peekHeight

            // Stretch the sheet to the full screen height
            val layoutParams = bottomSheet.layoutParams
            // The height is the whole display's pixel height from system resources, not the
            // window's. For example, on a display 2400 pixels tall the sheet is set to 2400 px.
            layoutParams.height = Resources.getSystem().displayMetrics.heightPixels

            // Force layout update
            bottomSheet.layoutParams = layoutParams
        }
        return dialog
    }

    /**
     * This pairs with the registration in onViewCreated, so the meeting stops calling refreshPolls
     * on this fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        meetingRoom.removeMeetingRoomEventsListener(pollUpdateListener)
    }

    private fun setUpHeader(view: View) {
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Polls"
        view.findViewById<ImageButton>(R.id.header_button_close).setOnClickListener { dismiss() }
    }

    private fun setUpChildViews(view: View) {
        pollsRecyclerView = view.findViewById(R.id.polls_list)
        createPollButton = view.findViewById(R.id.polls_button_create_poll)
        noActivePollsTextView = view.findViewById(R.id.polls_text_view_no_polls)

        // This adapter only holds the list until the first non-empty refreshPolls call replaces
        // it.
        pollsAdapter = PollsListAdapter()
        pollsRecyclerView.adapter = pollsAdapter
        pollsRecyclerView.addItemDecoration(
            PollItemDecoration(
                resources.getDimensionPixelSize(
                    R.dimen.dyte_vertical_spacing_polls
                )
            )
        )

        // Permission is checked once, when the view is built. INVISIBLE keeps the button's layout
        // space, and disabling it also blocks clicks.
        if (meetingRoom.localUser.permissions.pollPermissions.canCreate){
            createPollButton.visibility = View.VISIBLE
            createPollButton.setOnClickListener {
                showCreatePollScreen()
            }
        }else {
            createPollButton.visibility = View.INVISIBLE
            createPollButton.isEnabled = false
        }
    }

    /**
     * Each non-empty list gets a brand-new PollsListAdapter with the list submitted to it. An
     * empty list only swaps visibility and leaves the previous items in the hidden RecyclerView.
     */
    private fun refreshPolls(polls: List<DytePollMessage>) {
        if (polls.isNotEmpty()) {
            noActivePollsTextView.visibility = View.GONE
            pollsRecyclerView.visibility = View.VISIBLE

            pollsAdapter = PollsListAdapter()
            pollsRecyclerView.adapter = pollsAdapter
            pollsAdapter.submitList(polls)
        } else {
            noActivePollsTextView.visibility = View.VISIBLE
            pollsRecyclerView.visibility = View.GONE
        }
    }

    private fun showCreatePollScreen() {
        val createPollBottomSheet = CreatePollBottomSheet()
        // Using childFragmentManager ties the create sheet to this fragment's lifecycle. Its tag
        // is the class's simple name.
        createPollBottomSheet.show(
            childFragmentManager,
            CreatePollBottomSheet::class.java.simpleName
        )
    }
}
