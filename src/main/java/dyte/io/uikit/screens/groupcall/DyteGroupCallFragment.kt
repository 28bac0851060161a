/*
 * Inflates the group call layout, then connects its header, control bar and grid views to the
 * meeting held by a fragment-scoped view model. All setup happens in onViewCreated in a fixed
 * order: find the views, get the view model, apply design tokens to each child, activate the
 * header and control bar, and activate the grid last. The control bar's more button opens a
 * meeting options bottom sheet.
 */
package dyte.io.uikit.screens.groupcall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dyte.io.uikit.R
import dyte.io.uikit.screens.meetingoptions.DyteMeetingOptionBottomSheet
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.view.controlbars.DyteMeetingControlBarView
import dyte.io.uikit.view.dytegrid.DyteGridViewV2
import dyte.io.uikit.view.headers.DyteMeetingHeaderView
import io.dyte.core.DyteMobileClient

internal class DyteGroupCallFragment : Fragment() {

    private lateinit var viewModel: DyteGroupCallViewModel
    /**
     * Nullable so that every header and control bar call is skipped with a safe call when the
     * layout has no such view, while the grid is required.
     */
    private var meetingHeaderView: DyteMeetingHeaderView? = null
    private var meetingControlBarView: DyteMeetingControlBarView? = null
    private lateinit var gridView: DyteGridViewV2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dyte_group_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gridView = view.findViewById(R.id.llGridView)

        meetingHeaderView = view.findViewById(R.id.dytemeetingheaderview_meeting_screen)
        meetingControlBarView = view.findViewById(R.id.dytemeetingcontrolbarview_meeting_screen)

        // Scoping the provider to this fragment returns the same view model across configuration
        // changes, and with it the same meeting.
        viewModel = ViewModelProvider(this)[DyteGroupCallViewModel::class.java]

        // Styling is applied before any child is activated with the meeting.
        applyUiTokens()
        bindMeetingToChildComponents(viewModel.meeting)
        gridView.activate(viewModel.meeting)
    }

    /**
     * Defaults to the module-level tokens, so the call in onViewCreated passes none.
     */
    private fun applyUiTokens(uiTokens: DyteDesignTokens = tokens) {
        meetingHeaderView?.applyDesignTokens(uiTokens)
        meetingControlBarView?.applyDesignTokens(uiTokens)
        gridView.applyDesignTokens(uiTokens)
    }

    private fun bindMeetingToChildComponents(meeting: DyteMobileClient) {
        meetingHeaderView?.activate(meeting)
        meetingControlBarView?.activate(meeting)

        // The listener is set only if the control bar and its button exist, and each tap shows a
        // new sheet tagged with this fragment's simple class name.
        meetingControlBarView?.moreToggleButton?.setOnClickListener {
            val dyteMeetingOptionBottomSheet = DyteMeetingOptionBottomSheet()
            dyteMeetingOptionBottomSheet.show(childFragmentManager, DyteGroupCallFragment::class.java.simpleName)
        }
    }
}
