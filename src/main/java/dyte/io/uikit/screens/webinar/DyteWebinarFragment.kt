/*
 * Hosts the webinar screen: it inflates the layout, finds the header, grid and control bar, styles
 * them with the design tokens, and then activates them with the shared meeting from
 * DyteUIKitBuilder. The views must be looked up before tokens are applied or the meeting is
 * activated. A stage listener is registered in activate and removed in onDestroyView. While it is
 * registered, a received present request can open a join-stage dialog. The control bar's more
 * button opens an options bottom sheet, and the grid refreshes once that sheet is destroyed.
 */
package dyte.io.uikit.screens.webinar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import dyte.io.uikit.screens.meetingoptions.DyteMeetingOptionBottomSheet
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.view.DyteJoinStageDialog
import dyte.io.uikit.view.controlbars.DyteWebinarControlBarView
import dyte.io.uikit.view.dytegrid.DyteGridViewV2
import dyte.io.uikit.view.headers.DyteMeetingHeaderView
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteStageEventListener
import io.dyte.core.models.DyteJoinedMeetingParticipant

class DyteWebinarFragment : Fragment() {

    private var headerView: DyteMeetingHeaderView? = null
    /**
     * Used without a null check in applyDesignTokens, activate and the sheet observer, so it must
     * be assigned in onViewCreated before any of them run.
     */
    private lateinit var gridView: DyteGridViewV2
    private var controlBarView: DyteWebinarControlBarView? = null

    /**
     * Set in activate and cleared in onDestroyView; when it is null, the stage callback does
     * nothing.
     */
    private var meeting: DyteMobileClient? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dyte_webinar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView = view.findViewById(R.id.dytemeetingheaderview_webinar_screen)
        gridView = view.findViewById(R.id.dytegridview_webinar_screen)
        controlBarView = view.findViewById(R.id.dytewebinarcontrolbarview_webinar_screen)

        // Tokens are applied before activate, after all three lookups, because applyDesignTokens
        // dereferences the lateinit gridView.
        applyDesignTokens(tokens)
        activate(DyteUIKitBuilder.meeting)
    }

    private fun applyDesignTokens(designTokens: DyteDesignTokens) {
        headerView?.applyDesignTokens(designTokens)
        controlBarView?.applyDesignTokens(designTokens)
        gridView.applyDesignTokens(designTokens)
    }

    /**
     * Every override except onPresentRequestReceived only calls the interface's default;
     * onPresentRequestReceived is the only one that acts on the meeting.
     */
    private val webinarStageEventsListener = object : DyteStageEventListener {

        override fun onAddedToStage() {
            super.onAddedToStage()
        }

        override fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantStartedPresenting(participant)
        }

        override fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantStoppedPresenting(participant)
        }

        @Deprecated("use onParticipantStartedPresenting() instead", ReplaceWith("onParticipantStartedPresenting(participant)"))
        override fun onPresentRequestAccepted(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestAccepted(participant)
        }

        override fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantRemovedFromStage(participant)
        }

        override fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestAdded(participant)
        }

        override fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestClosed(participant)
        }

        override fun onPresentRequestReceived() {
            super.onPresentRequestReceived()
            meeting?.let {
                // The dialog appears only when the local stage status is ACCEPTED_TO_JOIN_STAGE; a
                // request under any other status is ignored here.
                if (it.stage.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
                    showJoinStageConfirmation(it)
                }
            }
        }

        override fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestRejected(participant)
        }

        override fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {
            super.onPresentRequestWithdrawn(participant)
        }

        override fun onRemovedFromStage() {
            super.onRemovedFromStage()
        }

        override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {
            super.onStageRequestsUpdated(accessRequests)
        }

        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            super.onStageStatusUpdated(stageStatus)
        }
    }

    private fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        // Kept as a field so that the same listener instance can be removed again in
        // onDestroyView.
        this.meeting?.addStageEventsListener(webinarStageEventsListener)

        headerView?.activate(meeting)
        controlBarView?.activate(meeting)
        gridView.activate(meeting)

        // Each click creates a new bottom sheet and attaches a new observer to that sheet's own
        // lifecycle.
        controlBarView?.moreToggleButton?.setOnClickListener {
            val dyteMeetingOptionBottomSheet = DyteMeetingOptionBottomSheet()
            dyteMeetingOptionBottomSheet.show(
                childFragmentManager,
                DyteGroupCallFragment::class.java.simpleName
            )

            // Refresh the grid once the options sheet is closed
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Runs when the sheet reaches ON_DESTROY, so the grid is refreshed only after
                    // the options sheet has fully closed.
                    gridView.refresh(true)
                }
            }

            dyteMeetingOptionBottomSheet.lifecycle.addObserver(observer)
        }
    }

    override fun onDestroyView() {
        // The listener is removed and the meeting cleared before super, so stage events after the
        // view is gone do not try to show a dialog.
        this.meeting?.removeStageEventsListener(webinarStageEventsListener)
        this.meeting = null
        super.onDestroyView()
    }

    private fun showJoinStageConfirmation(meeting: DyteMobileClient) {
        // Cancelling refreshes the control bar's stage toggle. Dismissing or showing notifies
        // every callback registered in joinStageDialogCallbacks.
        val dyteJoinStage = DyteJoinStageDialog(requireContext()).apply {
            setOnCancelListener {
                controlBarView?.refreshStageToggleButton()
            }
            setOnDismissListener {
                DyteUIKitBuilder.dyteUIKit.joinStageDialogCallbacks.forEach {
                    it.onDialogDismissed()
                }
            }
            setOnShowListener {
                DyteUIKitBuilder.dyteUIKit.joinStageDialogCallbacks.forEach {
                    it.onDialogShown()
                }
            }
        }
        dyteJoinStage.show()
        // The dialog is activated with the meeting right after show is called.
        dyteJoinStage.activate(meeting)
    }
}
