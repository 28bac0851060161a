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

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R

import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.models.DyteMeetingParticipant
import io.dyte.core.models.DyteRoomParticipants

class ParticipantsFragment : BottomSheetDialogFragment() {
    private lateinit var rvParticipant: RecyclerView
    private lateinit var dyteParticipantsAdapter: DyteParticipantsAdapter
    private lateinit var dismiss: View
    /**
     * Read from DyteUIKitBuilder on first use, not when the fragment is constructed.
     */
    private val meeting: DyteMobileClient by lazy {
        DyteUIKitBuilder.meeting
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before onCreateDialog builds the dialog, which happens after
        // onCreate.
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
            val d = dialog as BottomSheetDialog
            // The sheet container only exists once the dialog is shown. If it is missing, the
            // sheet keeps its default behaviour.
            val bottomSheet =
                d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from<View>(bottomSheet as View)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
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
        dyteParticipantsAdapter = DyteParticipantsAdapter { dyteMeetingParticipant ->
            val hostControlsBottomsheet = ParticipantHostControlsBottomsheet(dyteMeetingParticipant)
            // Uses childFragmentManager so the host-controls sheet belongs to this fragment.
            hostControlsBottomsheet.show(childFragmentManager, ParticipantsFragment::class.java.simpleName)

        }

        rvParticipant.adapter = dyteParticipantsAdapter
        rvParticipant.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Participants"
        refreshList()

        // Registered only after the adapter exists and the first list is submitted, because every
        // event calls refreshList, which uses the lateinit adapter.
        meeting.addParticipantEventsListener(participantEventsListener)
    }

    /**
     * Rebuilds the whole list from the meeting's current state. Waitlisted people come first, and
     * only when there are any: a label, one row each, then an accept-all row. The joined label is
     * always added, even at zero. For example, 2 waitlisted and 3 joined give 8 rows: label, 2
     * waitlisted, accept-all, label, 3 joined.
     */
    private fun refreshList() {
        val participantPlanks = mutableListOf<UiParticipantPlank>()

        val waitingParticipants = meeting.participants.waitlisted
        if (waitingParticipants.isNotEmpty()) {
            participantPlanks.add(UiParticipantPlank.Lable("Waiting ${waitingParticipants.size}"))
            waitingParticipants.forEach {
                participantPlanks.add(UiParticipantPlank.WaitListed(it))
            }
            participantPlanks.add(UiParticipantPlank.AcceptAll)
        }

        val joinedParticipants = meeting.participants.joined
        participantPlanks.add(UiParticipantPlank.Lable("Participants ${joinedParticipants.size}"))
        joinedParticipants.forEach {
            participantPlanks.add(UiParticipantPlank.Joined(it))
        }

        dyteParticipantsAdapter.submitList(participantPlanks)
    }

    /**
     * Every event, including a single mic or camera toggle, rebuilds and resubmits the full list
     * rather than patching one row.
     */
    private val participantEventsListener: DyteParticipantEventsListener =
        object : DyteParticipantEventsListener {
            override fun audioUpdate(
                audioEnabled: Boolean,
                participant: DyteMeetingParticipant
            ) {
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

        }


}
