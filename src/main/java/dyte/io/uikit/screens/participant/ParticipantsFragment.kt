/*
 * Shows the meeting's people as a bottom sheet list that can be searched and that opens fully
 * expanded. Each refreshList call reads the meeting's current waitlist, joined people and stage
 * state, builds a flat list of rows with section labels, and hands it to DyteParticipantsAdapter.
 * The adapter reports row taps, search text and stage-request decisions back through callbacks. A
 * participant events listener, added when the view is built and removed when it is destroyed,
 * rebuilds the list on every audio, video, join, leave, update and waitlist event.
 */
package dyte.io.uikit.screens.participant

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.R

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingParticipant
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.DyteRoomParticipants

class ParticipantsFragment : BottomSheetDialogFragment() {
    private lateinit var rvParticipant: RecyclerView
    private lateinit var dyteParticipantsAdapter: DyteParticipantsAdapter
    private lateinit var dismiss: View
    /**
     * Resolved on first use, which is the first refreshList call in onViewCreated; every later
     * read gets the same client.
     */
    private val meeting: DyteMobileClient by lazy(DyteParticipantsFragmentMeetingGetter)
    /**
     * Set by the adapter's search callback and read by every name filter in refreshList and
     * addStageSections.
     */
    private var searchText = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, because the dialog that onCreateDialog
        // builds picks up this style.
        setStyle(
            STYLE_NORMAL,
            R.style.AppBottomSheetDialogTheme
        )
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_participant_list,
            container,
            false
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =   super.onCreateDialog(savedInstanceState)

        // Open the sheet fully expanded and skip the collapsed state
        dialog.setOnShowListener {
            // The cast relies on BottomSheetDialogFragment building a BottomSheetDialog.
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from<View>(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With collapsing skipped, dragging down from expanded hides the sheet instead of
            // stopping at a peek height.
            behavior.skipCollapsed = true
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismiss = view.findViewById<View>(R.id.header_button_close)
        dismiss.setOnClickListener {
            dismiss()
        }
        rvParticipant = view.findViewById<RecyclerView>(R.id.rvParticipantView)
        // Tapping a row opens a host-controls sheet for that participant as a child of this
        // fragment, so it belongs to this fragment's manager.
        dyteParticipantsAdapter = DyteParticipantsAdapter({ dyteMeetingParticipant ->
            val hostControlsBottomsheet = ParticipantHostControlsBottomsheet(dyteMeetingParticipant)
            hostControlsBottomsheet.show(childFragmentManager, ParticipantsFragment::class.java.simpleName)

        }, { text ->
            searchText = text
            // Each change to the search text rebuilds every section, not just the matching rows.
            refreshList()
        }, ::acceptStageRequest, ::rejectStageRequest, ::acceptStageRequest, ::rejectStageRequest)

        rvParticipant.adapter = dyteParticipantsAdapter
        rvParticipant.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Participants"
        // Fills the list once before the listener is added, so the sheet is not empty until the
        // first event arrives.
        refreshList()

        // Paired with the removal in onDestroyView, so events stop updating the list once the view
        // is gone.
        meeting.addParticipantEventsListener(participantEventsListener)
    }

    /**
     * Rebuilds the whole list from the meeting's current state, keeping only names that contain
     * the search text. The search box comes first, then waitlisted people, and only when there
     * are any: a label, one row each, then an accept-all row. The joined label is always added,
     * even at zero. For example, 2 waitlisted and 3 joined give 9 rows: search box, label, 2
     * waitlisted, accept-all, label, 3 joined. Webinars and livestreams list stage requests, those
     * on stage and viewers instead of the joined section.
     */
    private fun refreshList() {
        val participantPlanks = mutableListOf<UiParticipantPlank>(UiParticipantPlank.SearchBox)

        // The match ignores case, so "ann" finds "Ann" and "JoANNa".
        val waitingParticipants = meeting.participants.waitlisted.filter { it.name.contains(searchText, true) }
        if (waitingParticipants.isNotEmpty()) {
            participantPlanks.add(UiParticipantPlank.Label("Waiting ${waitingParticipants.size}"))
            waitingParticipants.forEachIndexed { i, it ->
                val last = i == waitingParticipants.lastIndex
                // The last flag is true only for the final waitlisted row. These rows get null for
                // the picture.
                participantPlanks.add(UiParticipantPlank.WaitListed(UiParticipantWaitlisted(it.id, it.name, null, it, last)))
            }
            participantPlanks.add(UiParticipantPlank.AcceptAll)
        }

        val joinedParticipants = meeting.participants.joined.filter { it.name.contains(searchText, true) }
        val meetingType = meeting.meta.meetingType
        // Only webinars and livestreams get stage sections; any other meeting type gets the single
        // joined section.
        if (meetingType == DyteMeetingType.WEBINAR || meetingType == DyteMeetingType.LIVESTREAM) {
            addStageSections(participantPlanks, joinedParticipants, meetingType == DyteMeetingType.LIVESTREAM)
        } else {
            participantPlanks.add(UiParticipantPlank.Label("Participants ${joinedParticipants.size}"))
            joinedParticipants.forEachIndexed { i, it ->
                participantPlanks.add(UiParticipantPlank.Joined(uiJoined(it, i == joinedParticipants.lastIndex)))
            }
        }

        // A new list is built and submitted on every call, even when nothing changed.
        dyteParticipantsAdapter.submitList(participantPlanks)
    }

    /**
     * Stage requests show only to a host who can accept them, as livestream request rows in a
     * livestream; the rest are on stage or viewers.
     */
    private fun addStageSections(
        planks: MutableList<UiParticipantPlank>,
        joined: List<DyteJoinedMeetingParticipant>,
        isLiveStream: Boolean
    ) {
        val requests = joined.filter { it.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE }
            .takeIf { meeting.localUser.permissions.host.canAcceptRequests }.orEmpty()
        if (requests.isNotEmpty()) {
            planks.add(UiParticipantPlank.Label("Stage requests ${requests.size}"))
            requests.forEachIndexed { i, p ->
                val last = i == requests.lastIndex
                planks.add(
                    if (isLiveStream) {
                        UiParticipantPlank.WaitListedLiveStream(UiParticipantWaitlistedLiveStream(p.id, p.name, p.picture, p, last))
                    } else {
                        UiParticipantPlank.StageAccessRequest(UiParticipantStageAccessRequest(p.id, p.name, p.picture, p, last))
                    }
                )
            }
            planks.add(UiParticipantPlank.AcceptAllStageAccessRequests)
        }
        val onStage = joined.filter { it.stageStatus == StageStatus.ON_STAGE }
        // Like the joined label in refreshList, this label is added even when nobody is on stage.
        planks.add(UiParticipantPlank.Label("On stage ${onStage.size}"))
        onStage.forEachIndexed { i, p -> planks.add(UiParticipantPlank.OnStage(uiJoined(p, i == onStage.lastIndex))) }
        // Removes by equality everyone already shown as on stage or as a visible request, so no
        // participant appears in two sections.
        val viewers = joined - onStage.toSet() - requests.toSet()
        if (viewers.isNotEmpty()) {
            planks.add(UiParticipantPlank.Label("Viewers ${viewers.size}"))
            viewers.forEachIndexed { i, p ->
                planks.add(UiParticipantPlank.Viewer(UiParticipantViewer(p.id, p.name, p.picture, p, i == viewers.lastIndex)))
            }
        }
    }

    /**
     * Shared by plain joined rows and on-stage rows, so both carry the same audio, video and pin
     * state.
     */
    private fun uiJoined(p: DyteJoinedMeetingParticipant, isLast: Boolean) =
        UiParticipantJoined(p.id, p.name, p.picture, p.audioEnabled, p.videoEnabled, p.isPinned, p, isLast)

    private fun acceptStageRequest(participant: DyteJoinedMeetingParticipant) {
        meeting.stage.grantAccess(participant.id)
    }

    private fun rejectStageRequest(participant: DyteJoinedMeetingParticipant) {
        // Rejecting a request calls stage.kick with the participant's id.
        meeting.stage.kick(participant.id)
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView so no event can call refreshList against a destroyed
        // view.
        meeting.removeParticipantEventsListener(participantEventsListener)
        super.onDestroyView()
    }

    /**
     * Built when the fragment is constructed, so the same object is both added and removed.
     */
    private val participantEventsListener: DyteParticipantEventsListener =
        object : DyteParticipantEventsListener {
            override fun audioUpdate(
                audioEnabled: Boolean,
                participant: DyteMeetingParticipant
            ) {
                // Runs the interface's default handling first, then rebuilds the whole list.
                super.audioUpdate(audioEnabled, participant)
                refreshList()
            }

            override fun videoUpdate(
                videoEnabled: Boolean,
                participant: DyteMeetingParticipant
            ) {
                super.videoUpdate(videoEnabled, participant)
                refreshList()
            }

            override fun onParticipantLeave(participant: DyteMeetingParticipant) {
                super.onParticipantLeave(participant)
                refreshList()
            }

            override fun onParticipantJoin(participant: DyteMeetingParticipant) {
                super.onParticipantJoin(participant)
                refreshList()
            }

            override fun onUpdate(participants: DyteRoomParticipants) {
                super.onUpdate(participants)
                refreshList()
            }

            // The waitlist events only rebuild the list and skip the interface's default handling.
            override fun onWaitListParticipantJoined(participant: DyteMeetingParticipant) = refreshList()

            override fun onWaitListParticipantRejected(participant: DyteMeetingParticipant) = refreshList()

            override fun onWaitListParticipantClosed(participant: DyteMeetingParticipant) = refreshList()

        }


}
