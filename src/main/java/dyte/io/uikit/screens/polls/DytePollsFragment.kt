/*
 * Shows the meeting's polls in a list, with an empty-state message when there are none and a
 * create button only for users allowed to create polls. The view is inflated in onCreateView and
 * wired in onViewCreated, which registers a poll events listener, binds the child views, styles
 * the button and renders the client's current polls. Each listener callback sends a full poll list
 * to refreshPolls, which switches between the list and the empty message and hands a copy of the
 * list to the adapter. The header's close button stays hidden unless a host calls
 * setBottomSheetEnabled after the view exists.
 */
package dyte.io.uikit.screens.polls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.button.DyteButton
import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DytePollMessage
import io.dyte.core.listeners.DytePollEventsListener

class DytePollsFragment : Fragment() {
    /**
     * Resolved from the UI kit builder on first use, so the builder must already hold a meeting
     * when the view is created.
     */
    private val meetingRoom: DyteMobileClient
            by lazy { DyteUIKitBuilder.dyteUIKit.meeting }
    private lateinit var pollsRecyclerView: RecyclerView
    private lateinit var createPollButton: DyteButton
    private lateinit var pollsAdapter: PollsListAdapter
    private lateinit var noActivePollsTextView: TextView
    private lateinit var closeButton: View

    /**
     * Both callbacks re-render the full list: bulk updates pass their own list, while a single new
     * poll makes the fragment re-read every poll from the client instead of appending one item.
     */
    private val pollUpdateListener = object : DytePollEventsListener {
        override fun onPollUpdates(pollMessages: MutableList<DytePollMessage>) {
            super.onPollUpdates(pollMessages)
            refreshPolls(pollMessages)
        }

        override fun onNewPoll(poll: DytePollMessage) {
            super.onNewPoll(poll)
            refreshPolls(meetingRoom.polls.polls)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dyte_polls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpHeader(view)
        // The listener is added once per view creation, but it is removed only in onDestroy.
        meetingRoom.addPollEventsListener(pollUpdateListener)

        setUpChildViews(view)
        applyDesignTokens(tokens)
        refreshPolls(meetingRoom.polls.polls)
        // Called after the current polls are rendered, on each view creation.
        DyteUIKitBuilder.dyteUIKit.resetNewPolls()
    }

    override fun onDestroy() {
        super.onDestroy()
        meetingRoom.removePollEventsListener(pollUpdateListener)
    }

    /**
     * Does nothing if the fragment has no view yet, or has lost it, because of the safe call on
     * view.
     */
    fun hideHeader() {
        view?.findViewById<View>(R.id.polls_header)?.let { ViewUtils.gone(it) }
    }

    private fun applyDesignTokens(tokens: DyteDesignTokens) {
        createPollButton.applyDesignTokens(tokens)
    }

    private fun setUpHeader(view: View) {
        // The title is a fixed literal rather than a string resource.
        view.findViewById<TextView>(R.id.header_text_view_title).let { it.text = "Polls" }
        closeButton = view.findViewById<View>(R.id.header_button_close)
        // Hidden by default, so the close button appears only when setBottomSheetEnabled is
        // called.
        ViewUtils.gone(closeButton)
    }

    /**
     * closeButton is lateinit, so this must run after onViewCreated; an earlier call throws
     * UninitializedPropertyAccessException.
     */
    fun setBottomSheetEnabled(onClick: () -> Unit) {
        ViewUtils.visible(closeButton)
        closeButton.setOnClickListener {
            onClick()
        }
    }

    private fun setUpChildViews(view: View) {
        pollsRecyclerView = view.findViewById(R.id.polls_list)
        createPollButton = view.findViewById(R.id.polls_button_create_poll)
        noActivePollsTextView = view.findViewById(R.id.polls_text_view_no_polls)

        pollsAdapter = PollsListAdapter()
        pollsRecyclerView.adapter = pollsAdapter
        pollsRecyclerView.addItemDecoration(
            PollItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dyte_vertical_spacing_polls)
            )
        )
        // The permission is read once here, so a later permission change is not reflected until
        // the view is created again.
        if (meetingRoom.localUser.permissions.polls.canCreate) {
            ViewUtils.visible(createPollButton)
            createPollButton.setOnClickListener {
                showCreatePollScreen()
            }
        } else {
            ViewUtils.gone(createPollButton)
            // The button is disabled as well as hidden, so it cannot fire even if another path
            // makes it visible.
            createPollButton.isEnabled = false
        }
    }

    private fun refreshPolls(polls: List<DytePollMessage>) {
        if (polls.isNotEmpty()) {
            noActivePollsTextView.visibility = View.GONE
            pollsRecyclerView.visibility = View.VISIBLE
            // A fresh copy is passed because ListAdapter skips diffing when it receives the same
            // list instance, and the caller's list may be mutable.
            pollsAdapter.submitList(ArrayList(polls))
        } else {
            // On an empty list only visibility changes, and the adapter keeps its previous items
            // behind the hidden list.
            noActivePollsTextView.visibility = View.VISIBLE
            pollsRecyclerView.visibility = View.GONE
        }
    }

    private fun showCreatePollScreen() {
        // The class's simple name is used as the fragment tag in the child fragment manager.
        DyteCreatePollBottomSheet().show(
            childFragmentManager,
            DyteCreatePollBottomSheet::class.java.simpleName
        )
    }
}
