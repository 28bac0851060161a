/*
 * Shows a bottom sheet of host actions for one joined participant: mute audio, mute video, add to
 * or remove from stage, kick, and pin or unpin. onViewCreated decides each row's visibility from
 * the local user's host permissions, the meeting type and the participant's stage status. It then
 * wires each visible row to one call on the participant or on meeting.stage, followed by
 * dismiss(). Labels and visibility reflect state at the moment the view is created, and nothing
 * here updates them afterwards.
 */
package dyte.io.uikit.screens.participant

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteImageView
import dyte.io.uikit.view.DyteLabel

import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingType

/**
 * Every row's action targets this participant, and its name fills the header.
 */
class ParticipantHostControlsBottomsheet(private val dyteMeetingParticipant: DyteJoinedMeetingParticipant) :
    BottomSheetDialogFragment() {

    /**
     * Evaluated on first access, which happens in onViewCreated, not when the sheet is
     * constructed.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.dyteUIKit.meeting }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_participant_host_controls, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val hostContainer = view.findViewById<View>(R.id.rlHostContainer)
        hostContainer.background = GradientDrawable().apply {
            setColor(tokens.colors.background.shade900)
            // The display density is passed so the TWO size token becomes a pixel radius for this
            // screen. cornerRadii holds x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the first four entries are non-zero.
            val radius = tokens.borderRadius.getRadius(
                DyteBorderRadiusToken.BorderRadiusSize.TWO,
                requireContext().resources.displayMetrics.density,
            )
            // Round only the top corners
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }

        view.findViewById<TextView>(R.id.tvParticipantName).text = dyteMeetingParticipant.name

        // These two flags gate the mute and pin rows: in a group call any participant qualifies,
        // while in other meeting types only one already on stage does.
        val participantIsOnStage = dyteMeetingParticipant.stageStatus == StageStatus.ON_STAGE
        val meetingIsGroupCall = meeting.meta.meetingType == DyteMeetingType.GROUP_CALL

        val audioView = view.findViewById<View>(R.id.rlAudio)
        // Example: the host may mute, the meeting is a webinar and the participant is not on
        // stage, so the row is hidden; the same participant in a group call shows it.
        val shouldShowMuteAudio =
            meeting.localUser.permissions.host.canMuteAudio == true &&
                (participantIsOnStage || meetingIsGroupCall)
        if (shouldShowMuteAudio) {
            ViewUtils.visible(audioView)
            audioView.setOnClickListener {
                // The action is sent and the sheet closes at once, without waiting for any result.
                dyteMeetingParticipant.disableAudio()
                dismiss()
            }
        } else {
            ViewUtils.gone(audioView)
        }

        val videoView = view.findViewById<View>(R.id.rlVideo)
        val shouldShowMuteVideo =
            meeting.localUser.permissions.host.canMuteVideo == true &&
                (participantIsOnStage || meetingIsGroupCall)
        if (shouldShowMuteVideo) {
            ViewUtils.visible(videoView)
            videoView.setOnClickListener {
                dyteMeetingParticipant.disableVideo()
                dismiss()
            }
        } else {
            ViewUtils.gone(videoView)
        }

        val stageAddRemoveView = view.findViewById<View>(R.id.rlStageAddRemove)
        // Stage add and remove exist only for webinar and livestream meetings and need
        // canAcceptRequests; the participant's stage status only picks which of the two is
        // offered.
        val shouldShowStageAddRemoveView =
            (
                meeting.meta.meetingType == DyteMeetingType.WEBINAR ||
                    meeting.meta.meetingType == DyteMeetingType.LIVESTREAM
                ) &&
                meeting.localUser.permissions.host.canAcceptRequests == true
        if (shouldShowStageAddRemoveView) {
            val optionTextView = stageAddRemoveView.findViewById<DyteLabel>(R.id.tvAddRemoveFromStage)
            val optionIconView = stageAddRemoveView.findViewById<DyteImageView>(R.id.ivAddRemoveFromStage)

            // ACCEPTED_TO_JOIN_STAGE is treated like ON_STAGE, so a participant who was accepted
            // but has not yet joined is offered removal through kick. Every other status is
            // offered grantAccess.
            when {
                dyteMeetingParticipant.stageStatus == StageStatus.ON_STAGE ||
                    dyteMeetingParticipant.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                    optionTextView.setText(R.string.dytehostcontrols_option_remove_from_stage)
                    optionIconView.setImageResource(R.drawable.ic_leave_stage_24)

                    stageAddRemoveView.setOnClickListener {
                        meeting.stage.kick(dyteMeetingParticipant.id)
                        dismiss()
                    }
                }
                else -> {
                    optionTextView.setText(R.string.dytehostcontrols_option_add_to_stage)
                    optionIconView.setImageResource(R.drawable.ic_join_stage_24)

                    stageAddRemoveView.setOnClickListener {
                        meeting.stage.grantAccess(dyteMeetingParticipant.id)
                        dismiss()
                    }
                }
            }

            // The row is shown only after its label, icon and click action are set.
            ViewUtils.visible(stageAddRemoveView)
        } else {
            ViewUtils.gone(stageAddRemoveView)
        }

        val kickView = view.findViewById<View>(R.id.rlKick)
        // The row is hidden when the participant is the local user, so a host cannot kick
        // themselves from this sheet.
        val shouldShowKickOption =
            (dyteMeetingParticipant.id != meeting.localUser.id) &&
                meeting.localUser.permissions.host.canKickParticipant == true
        if (shouldShowKickOption) {
            // The kick label and icon are tinted with the danger status colour to mark a
            // destructive action.
            view.findViewById<TextView>(R.id.tvKick).setTextColor(tokens.colors.status.danger)
            view.findViewById<ImageView>(R.id.ivKick).imageTintList =
                ColorStateList.valueOf(tokens.colors.status.danger)
            ViewUtils.visible(kickView)
            kickView.setOnClickListener {
                dyteMeetingParticipant.kick()
                dismiss()
            }
        } else {
            ViewUtils.gone(kickView)
        }

        val pinView = view.findViewById<View>(R.id.rlPin)
        val shouldShowPinOption =
            meeting.localUser.permissions.host.canPinParticipant == true &&
                (participantIsOnStage || meetingIsGroupCall)
        if (shouldShowPinOption) {
            ViewUtils.visible(pinView)

            val tvPin = view.findViewById<TextView>(R.id.tvPin)
            val ivPin = view.findViewById<ImageView>(R.id.ivPin)
            // The label and icon follow the pin state at the moment the sheet opens.
            if (dyteMeetingParticipant.isPinned) {
                tvPin.text = "Unpin"
                ivPin.setImageResource(R.drawable.ic_unpin)
            } else {
                tvPin.text = "Pin"
                ivPin.setImageResource(R.drawable.ic_pin)
            }

            // isPinned is read again at tap time, so the action matches the current pin state even
            // if it changed after the label was set.
            pinView.setOnClickListener {
                if (dyteMeetingParticipant.isPinned) {
                    dyteMeetingParticipant.unpin()
                } else {
                    dyteMeetingParticipant.pin()
                }
                dismiss()
            }
        } else {
            ViewUtils.gone(pinView)
        }

        // Cancel is always wired, whichever rows are visible.
        view.findViewById<View>(R.id.rlCancel).setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before the dialog is built, and that happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)

        super.onCreate(savedInstanceState)
    }
}
