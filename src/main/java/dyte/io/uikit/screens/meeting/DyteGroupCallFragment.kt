/*
 * Builds the group-call meeting screen by inflating its layout, finding the header, control bar
 * and grid views, and linking them to a meeting client taken from a view model scoped to this
 * fragment. In onViewCreated, design tokens are applied first, then the header and control bar are
 * activated, and the grid is activated last. The control bar's more button opens an options bottom
 * sheet, and the grid refreshes when that sheet is destroyed. The lateinit views are set only in
 * onViewCreated, so both helper methods must run after those lookups.
 */
package dyte.io.uikit.screens.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider

import dyte.io.uikit.R
import dyte.io.uikit.view.dytegrid.DyteGridViewV2
import dyte.io.uikit.screens.meetingoptions.DyteMeetingOptionBottomSheet
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.view.controlbars.DyteMeetingControlBarView
import dyte.io.uikit.view.headers.DyteMeetingHeaderView

import io.dyte.core.DyteMobileClient

class DyteGroupCallFragment : Fragment() {

    private lateinit var meetingHeaderView: DyteMeetingHeaderView
    private lateinit var meetingControlBarView: DyteMeetingControlBarView
    private lateinit var viewModel: DyteGroupCallViewModel
    private lateinit var gridView: DyteGridViewV2

    /**
     * Applies Dyte Design Tokens to the UI components inside meeting screen.
     *
     * @param uiTokens [DyteDesignTokens] that has to be applied. Defaults to the UI kit's tokens
     */
    private fun applyUiTokens(uiTokens: DyteDesignTokens = tokens) {
        meetingHeaderView.applyDesignTokens(uiTokens)
        meetingControlBarView.applyDesignTokens(uiTokens)
        gridView.applyDesignTokens(uiTokens)

    }

    private fun bindMeetingToChildComponents(meeting: DyteMobileClient) {
        meetingHeaderView.activate(meeting)
        meetingControlBarView.activate(meeting)
        // The more button is nullable, so when the control bar has none, no listener is set and
        // the options sheet cannot be opened.
        meetingControlBarView.moreToggleButton?.setOnClickListener { view ->
            val bottomSheet = DyteMeetingOptionBottomSheet().apply {
                show(this@DyteGroupCallFragment.childFragmentManager, TAG)
                // Refresh the grid once the options sheet is gone
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY)
                        gridView.refresh(true)
                })
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dyte_group_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gridView = view.findViewById(R.id.llGridView)
        meetingHeaderView = view.findViewById(R.id.dytemeetingheaderview_meeting_screen)
        meetingControlBarView = view.findViewById(R.id.dytemeetingcontrolbarview_meeting_screen)
        // Scoping the provider to this fragment keeps the same view model across configuration
        // changes, so the lazily fetched meeting client is reused instead of fetched again.
        viewModel = ViewModelProvider(this).get(DyteGroupCallViewModel::class.java)

        // Tokens are applied before any child view gets the meeting client.
        applyUiTokens()
        bindMeetingToChildComponents(viewModel.meeting)
        gridView.activate(viewModel.meeting)
    }

    companion object {
        /**
         * Used as the fragment tag when the options bottom sheet is shown.
         */
        private const val TAG = "DyteGroupCallFragment"
    }
}
