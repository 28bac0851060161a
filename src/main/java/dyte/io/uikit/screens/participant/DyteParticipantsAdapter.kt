/*
 * Shows a meeting's participant list in a RecyclerView as rows of mixed kinds: section labels, a
 * search box, joined, on-stage and viewer participants, waiting-room and livestream requests,
 * stage access requests, and two accept-all buttons. Each UiParticipantPlank carries a viewType
 * that getItemViewType hands to RecyclerView, onCreateViewHolder maps that number to a holder
 * class and layout, and onBindViewHolder passes the plank to that holder's bind, which casts it
 * back to its own subclass. List changes pass through a DiffUtil callback that matches rows by
 * viewType and participant id, so only changed rows rebind. Host actions either go out through the
 * constructor callbacks or call the meeting client or participant directly.
 */
package dyte.io.uikit.screens.participant

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils.gone
import dyte.io.uikit.utils.ViewUtils.visible
import dyte.io.uikit.view.DyteParticipantAudioIndicator
import dyte.io.uikit.view.DyteParticipantVideoIndicator
import dyte.io.uikit.view.avatarview.DyteAvatarView

import io.dyte.core.DyteMobileClient
import io.dyte.core.models.DyteJoinedMeetingParticipant

/**
 * The six constructor lambdas are the only way row clicks reach the owner for host controls,
 * livestream requests and stage requests. Waiting-room accept and reject, and both accept-all
 * buttons, skip them and act on the participant or meeting client directly.
 */
class DyteParticipantsAdapter(
    private val onHostControlsClicked: (DyteJoinedMeetingParticipant) -> Unit,
    internal val onSearchTextChanged: (String) -> Unit,
    private val onLiveStreamRequestAcceptClicked: (DyteJoinedMeetingParticipant) -> Unit,
    private val onLiveStreamRequestRejectClicked: (DyteJoinedMeetingParticipant) -> Unit,
    private val onStageAccessRequestAcceptClicked: (DyteJoinedMeetingParticipant) -> Unit,
    private val onStageAccessRequestRejectClicked: (DyteJoinedMeetingParticipant) -> Unit
) : ListAdapter<UiParticipantPlank, DyteParticipantsAdapter.BaseViewHolder>(
    ParticipantListDiffCallback
) {
    
    companion object {
        /**
         * A single stateless callback shared by every instance of the adapter; ListAdapter runs it
         * to turn one submitted list into the next.
         */
        private val ParticipantListDiffCallback =
            object : DiffUtil.ItemCallback<UiParticipantPlank>() {
                // Decides whether two planks are the same row. Participant rows match on
                // participant id, labels match on text, and the one-off rows (search box and both
                // accept-all buttons) always match their own kind. For example, a Joined row with
                // id "a" and a Joined row with id "a" but new audio state are the same item, so
                // that row is updated in place rather than removed and inserted.
                override fun areItemsTheSame(
                    oldItem: UiParticipantPlank,
                    newItem: UiParticipantPlank
                ): Boolean {
                    // The viewType test runs first and && stops there on a mismatch, so the casts
                    // of newItem below are reached only when both items share a viewType; this
                    // relies on each viewType belonging to exactly one plank subclass, or a cast
                    // would throw ClassCastException.
                    return oldItem.viewType == newItem.viewType && when (oldItem) {
                        // AcceptAll and SearchBox are matched by equality with the objects
                        // themselves rather than with is, and any subclass not listed falls to
                        // else and is never treated as the same item.
                        UiParticipantPlank.AcceptAll -> true
                        is UiParticipantPlank.Joined -> (newItem as UiParticipantPlank.Joined).participant.id == oldItem.participant.id
                        is UiParticipantPlank.Label -> (newItem as UiParticipantPlank.Label).label == oldItem.label
                        is UiParticipantPlank.WaitListed -> (newItem as UiParticipantPlank.WaitListed).participant.id == oldItem.participant.id
                        is UiParticipantPlank.WaitListedLiveStream -> (newItem as UiParticipantPlank.WaitListedLiveStream).participant.id == oldItem.participant.id
                        UiParticipantPlank.SearchBox -> true
                        is UiParticipantPlank.OnStage -> (newItem as UiParticipantPlank.OnStage).participant.id == oldItem.participant.id
                        is UiParticipantPlank.Viewer -> (newItem as UiParticipantPlank.Viewer).participant.id == oldItem.participant.id
                        is UiParticipantPlank.StageAccessRequest -> (newItem as UiParticipantPlank.StageAccessRequest).participant.id == oldItem.participant.id
                        is UiParticipantPlank.AcceptAllStageAccessRequests -> true
                        else -> false
                    }
                }
    
                // Runs only for pairs that areItemsTheSame accepted; returning false makes
                // RecyclerView rebind that row. Waiting-list, livestream, viewer and stage-request
                // rows compare only name and id, so, like Joined, a change to isLast alone leaves
                // the divider as it was drawn.
                override fun areContentsTheSame(
                    oldItem: UiParticipantPlank,
                    newItem: UiParticipantPlank
                ): Boolean {
                    // The same viewType guard as above keeps each newItem cast behind a matching
                    // type.
                    return oldItem.viewType == newItem.viewType && when (oldItem) {
                        // Joined rows are compared on name, audio, video and pinned; a change to
                        // isLast alone is not redrawn.
                        UiParticipantPlank.AcceptAll -> true
                        is UiParticipantPlank.Joined -> (newItem as UiParticipantPlank.Joined).participant.name == oldItem.participant.name &&
                                newItem.participant.audioEnabled == oldItem.participant.audioEnabled &&
                                newItem.participant.videoEnabled == oldItem.participant.videoEnabled &&
                                newItem.participant.pinned == oldItem.participant.pinned
                        is UiParticipantPlank.Label -> (newItem as UiParticipantPlank.Label).label == oldItem.label
                        is UiParticipantPlank.WaitListed ->
                            (newItem as UiParticipantPlank.WaitListed).participant.name == oldItem.participant.name &&
                                    newItem.participant.id == oldItem.participant.id
                        is UiParticipantPlank.WaitListedLiveStream ->
                            (newItem as UiParticipantPlank.WaitListedLiveStream).participant.name == oldItem.participant.name &&
                                    newItem.participant.id == oldItem.participant.id
                        // Constant rows always report equal contents, so once bound they are not
                        // rebound by a list update; their colours and listeners are set only when
                        // a holder is bound.
                        UiParticipantPlank.SearchBox -> true
                        is UiParticipantPlank.OnStage -> {
                            (newItem as UiParticipantPlank.OnStage).participant.id == oldItem.participant.id &&
                                    newItem.participant.name == oldItem.participant.name &&
                                    newItem.participant.audioEnabled == oldItem.participant.audioEnabled &&
                                    newItem.participant.videoEnabled == oldItem.participant.videoEnabled &&
                                    newItem.participant.pinned == oldItem.participant.pinned
                        }
                        is UiParticipantPlank.Viewer -> {
                            (newItem as UiParticipantPlank.Viewer).participant.name == oldItem.participant.name &&
                                    newItem.participant.id == oldItem.participant.id
                        }
                        is UiParticipantPlank.StageAccessRequest -> {
                            (newItem as UiParticipantPlank.StageAccessRequest).participant.name == oldItem.participant.name &&
                                    newItem.participant.id == oldItem.participant.id
                        }
                        is UiParticipantPlank.AcceptAllStageAccessRequests -> true
                        else -> false
                    }
                }
            }
    }
    
    /**
     * Inner so every holder can reach the adapter's callbacks and the shared tokens. Each subclass
     * binds one plank subclass only.
     */
    abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Receives whatever getItem returned for the position; each implementation casts to its
         * own subclass and throws ClassCastException if onCreateViewHolder and the plank's
         * viewType disagree.
         */
        abstract fun bind(plank: UiParticipantPlank)
    }
    
    inner class LabelViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Looked up once per holder, not on every bind.
         */
        private val tvLabel = view.findViewById<TextView>(R.id.tvLable)
        override fun bind(plank: UiParticipantPlank) {
            val label = plank as UiParticipantPlank.Label
            tvLabel.text = label.label
        }
    }
    
    /**
     * Holder for the search row; styling and the text watcher are both applied inside bind, not
     * when the holder is built.
     */
    inner class SearchBoxViewHolder(view: View) : BaseViewHolder(view) {
        private val etSearchBox = view.findViewById<EditText>(R.id.etSearchBox)
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.SearchBox
            // A new GradientDrawable is built on each bind, filled with the background shade900
            // token and given the ONE radius token, which is computed with this item's screen
            // density.
            etSearchBox.background = GradientDrawable().apply {
                setColor(tokens.colors.background.shade900)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            etSearchBox.setTextColor(tokens.colors.text.onBackground.shade1000)
            etSearchBox.setHintTextColor(tokens.colors.text.onBackground.shade800)
            // Each bind adds a new watcher rather than replacing the old one,
            // so a rebound search box reports each edit once per bind. areContentsTheSame for
            // SearchBox keeps rebinding rare.
            etSearchBox.addTextChangedListener(SearchBoxTextWatcher(this@DyteParticipantsAdapter))
        }
    }
    
    /**
     * Row for a joined participant; shares the participant_item layout with on-stage and viewer
     * rows but shows mic and camera indicators and offers host controls only under the narrower
     * permission check.
     */
    inner class JoinedParticipantViewHolder(view: View) : BaseViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val davAvatar = view.findViewById<DyteAvatarView>(R.id.davAvatar)
        private val ivMic = view.findViewById<DyteParticipantAudioIndicator>(R.id.ivMic)
        private val ivCamera =
            view.findViewById<DyteParticipantVideoIndicator>(R.id.ivCameraIndicator)
        private val divider = view.findViewById<View>(R.id.divider)
        private val ivPinned = view.findViewById<View>(R.id.ivPinned)
        private val ivParticipantHostControls =
            view.findViewById<ImageView>(R.id.ivParticipantHostControls)
        
        /**
         * Resolved once per holder through the JoinedParticipantViewHolderMeeting initializer on
         * first use, which is the first bind, and reused for every later bind.
         */
        private val meeting: DyteMobileClient by lazy(JoinedParticipantViewHolderMeeting)
    
        init {
            // Tokens are applied to the avatar once when the holder is created; bind only
            // activates it for each participant.
            davAvatar.applyDesignTokens(tokens)
        }
    
        /**
         * Every view whose state depends on the participant is set on both branches, since a
         * recycled holder may still show the previous participant's icons, divider or pin.
         */
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.Joined
            
            // Host controls depend only on canDoParticipantHostControls here; on-stage and viewer
            // rows also accept canAcceptRequests.
            if (meeting.localUser.canDoParticipantHostControls()) {
                ivParticipantHostControls.visible()
                ivParticipantHostControls.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
                // Tapping anywhere on the row opens the same host controls as the icon.
                // setOnClickListener replaces the earlier listener, so the lambda always carries
                // the plank from the latest bind.
                itemView.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
            } else {
                ivParticipantHostControls.gone()
            }
            
            // Made visible here because the same layout is inflated for ViewerViewHolder, which
            // hides these indicators.
            ivMic.visible()
            ivCamera.visible()
            
            
            // The indicators and the avatar are each activated with the participant object, not
            // with the copied name or flags on the plank.
            ivMic.activate(plank.participant.dyteMeetingParticipant)
            ivCamera.activate(plank.participant.dyteMeetingParticipant)
            tvName.text = plank.participant.name
            davAvatar.activate(plank.participant.dyteMeetingParticipant)
            
            ivCamera.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            ivParticipantHostControls.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            tvName.setTextColor(tokens.colors.text.onBackground.shade1000)
            
            // The divider is hidden under the last row of a section. Because areContentsTheSame
            // ignores isLast, a row that becomes last without any other change keeps its divider.
            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
            
            // Pinned state is read from dyteMeetingParticipant at bind time, while the diff
            // compares the plank's pinned copy.
            if (plank.participant.dyteMeetingParticipant.isPinned) {
                ivPinned.visible()
            } else {
                ivPinned.gone()
            }
        }
    
    }
    
    /**
     * Holder for the waiting-room accept-all button; one tap admits every waiting participant
     * through the meeting client, not through a callback.
     */
    inner class AcceptAllViewHolder(view: View) : BaseViewHolder(view) {
        private val btnAcceptAll = view.findViewById<Button>(R.id.btnAcceptAll)
        /**
         * Resolved lazily through AcceptAllViewHolderMeeting when the button is first tapped,
         * since bind itself does not touch the client.
         */
        private val meeting: DyteMobileClient by lazy(AcceptAllViewHolderMeeting)
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.AcceptAll
            btnAcceptAll.background = GradientDrawable().apply {
                setColor(tokens.colors.background.shade800)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            btnAcceptAll.setTextColor(tokens.colors.status.success)
            // Calls acceptAllWaitingRequests on the participants module; updating the list
            // afterwards is left to whoever submits the next list.
            btnAcceptAll.setOnClickListener {
                meeting.participants.acceptAllWaitingRequests()
            }
        }
    }
    
    
    /**
     * Accept and reject go straight to the participant object.
     */
    inner class WaitListedParticipantViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * The avatar is found under the id tvInitials, which this layout uses for a
         * DyteAvatarView.
         */
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val ivPhoto = view.findViewById<DyteAvatarView>(R.id.tvInitials)
        private val ivAccept = view.findViewById<ImageView>(R.id.ivAccept)
        private val ivReject = view.findViewById<ImageView>(R.id.ivReject)
        private val divider = view.findViewById<View>(R.id.view1)
        
        init {
            ivPhoto.applyDesignTokens(tokens)
        }
        
        /**
         * Listeners are replaced on each bind, so accept and reject always act on the participant
         * from the most recent plank.
         */
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.WaitListed
            
            ivAccept.setOnClickListener {
                plank.participant.dyteMeetingParticipant.acceptWaitListedRequest()
            }
            
            ivReject.setOnClickListener {
                plank.participant.dyteMeetingParticipant.rejectWaitListedRequest()
            }
            
            // One drawable instance becomes the background of both accept and reject, so the two
            // icons share its colour and corner radius; only their tints differ.
            val shape = GradientDrawable().apply {
                setColor(tokens.colors.background.shade800)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            ivAccept.background = shape
            ivReject.background = shape
            
            // Green tint on accept and red tint on reject come from the success and danger status
            // tokens.
            ivAccept.imageTintList = ColorStateList.valueOf(tokens.colors.status.success)
            ivReject.imageTintList = ColorStateList.valueOf(tokens.colors.status.danger)
            
            tvName.text = plank.participant.name
            ivPhoto.activate(plank.participant.dyteMeetingParticipant)
    
            // Hidden for the last waiting row, otherwise shown; see the isLast note on
            // areContentsTheSame.
            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
        }
    
    }
    
    /**
     * Uses the same layout and styling as waiting-room rows, but accept and reject go out through
     * the livestream callbacks rather than acting on the participant directly.
     */
    inner class WaitListedLivestreamParticipantViewHolder(view: View) : BaseViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val ivPhoto = view.findViewById<DyteAvatarView>(R.id.tvInitials)
        private val ivAccept = view.findViewById<ImageView>(R.id.ivAccept)
        private val ivReject = view.findViewById<ImageView>(R.id.ivReject)
        private val divider = view.findViewById<View>(R.id.view1)
    
        init {
            ivPhoto.applyDesignTokens(tokens)
        }
        
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.WaitListedLiveStream
            
            // Writes the participant's name to standard output before passing the participant to
            // onLiveStreamRequestAcceptClicked; reject below does the same with its own callback.
            ivAccept.setOnClickListener {
                println("DyteMobileClient | WaitListedLivestreamParticipantViewHolder bind accept ${plank.participant.dyteMeetingParticipant.name}")
                onLiveStreamRequestAcceptClicked(
                    plank.participant.dyteMeetingParticipant
                )
            }
    
            ivReject.setOnClickListener {
                println("DyteMobileClient | WaitListedLivestreamParticipantViewHolder bind reject ${plank.participant.dyteMeetingParticipant.name}")
                onLiveStreamRequestRejectClicked(
                    plank.participant.dyteMeetingParticipant
                )
            }
            
            // One shared drawable is built fresh per bind, as in the waiting-room row.
            val shape = GradientDrawable().apply {
                setColor(tokens.colors.background.shade800)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            ivAccept.background = shape
            ivReject.background = shape
            
            ivAccept.imageTintList = ColorStateList.valueOf(tokens.colors.status.success)
            ivReject.imageTintList = ColorStateList.valueOf(tokens.colors.status.danger)
            
            tvName.text = plank.participant.name
            ivPhoto.activate(plank.participant.dyteMeetingParticipant)
    
            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
        }
    
    }
    
    /**
     * Row for a participant on stage, bound to the participant_item layout with mic and camera
     * indicators shown.
     */
    inner class OnStageParticipantViewHolder(view: View) : BaseViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val davAvatar = view.findViewById<DyteAvatarView>(R.id.davAvatar)
        private val ivMic = view.findViewById<DyteParticipantAudioIndicator>(R.id.ivMic)
        private val ivCamera =
            view.findViewById<DyteParticipantVideoIndicator>(R.id.ivCameraIndicator)
        private val divider = view.findViewById<View>(R.id.divider)
        private val ivPinned = view.findViewById<View>(R.id.ivPinned)
        private val ivParticipantHostControls =
            view.findViewById<ImageView>(R.id.ivParticipantHostControls)
    
        /**
         * Resolved through OnStageParticipantViewHolderMeeting on first bind and kept for the
         * holder's life.
         */
        private val meeting: DyteMobileClient by lazy(OnStageParticipantViewHolderMeeting)
        
        init {
            davAvatar.applyDesignTokens(tokens)
        }
    
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.OnStage
    
            // Host controls appear if the local user has participant host controls or may accept
            // requests. For example, a host who may accept requests but has no participant host
            // controls sees the icon here and on viewer rows, but not on joined rows.
            if (meeting.localUser.canDoParticipantHostControls() || meeting.localUser.permissions.host.canAcceptRequests) {
                ivParticipantHostControls.visible()
                ivParticipantHostControls.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
                itemView.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
            } else {
                ivParticipantHostControls.gone()
            }
    
            // Shown explicitly because ViewerViewHolder hides these same views in the shared
            // layout.
            ivMic.visible()
            ivCamera.visible()
    
    
            ivMic.activate(plank.participant.dyteMeetingParticipant)
            ivCamera.activate(plank.participant.dyteMeetingParticipant)
            tvName.text = plank.participant.name
            davAvatar.activate(plank.participant.dyteMeetingParticipant)
    
            ivCamera.imageTintList =
                ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            ivParticipantHostControls.imageTintList =
                ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            tvName.setTextColor(tokens.colors.text.onBackground.shade1000)
    
            // Divider and pin follow the same rules as the joined row.
            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
    
            if (plank.participant.dyteMeetingParticipant.isPinned) {
                ivPinned.visible()
            } else {
                ivPinned.gone()
            }
        }
    
    }
    
    /**
     * Row for a viewer not on stage; uses participant_item but hides the mic and camera
     * indicators, so their activate calls are skipped.
     */
    inner class ViewerViewHolder(view: View) : BaseViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val davAvatarView = view.findViewById<DyteAvatarView>(R.id.davAvatar)
        private val ivMic = view.findViewById<DyteParticipantAudioIndicator>(R.id.ivMic)
        private val ivCamera =
            view.findViewById<DyteParticipantVideoIndicator>(R.id.ivCameraIndicator)
        private val divider = view.findViewById<View>(R.id.divider)
        private val ivPinned = view.findViewById<View>(R.id.ivPinned)
        private val ivParticipantHostControls =
            view.findViewById<ImageView>(R.id.ivParticipantHostControls)
        
        /**
         * Resolved through ViewerViewHolderMeeting on first bind.
         */
        private val meeting: DyteMobileClient by lazy(ViewerViewHolderMeeting)
        
        init {
            davAvatarView.applyDesignTokens(tokens)
        }
        
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.Viewer
    
            // Same widened permission check as the on-stage row.
            if (meeting.localUser.canDoParticipantHostControls() || meeting.localUser.permissions.host.canAcceptRequests) {
                ivParticipantHostControls.visible()
                ivParticipantHostControls.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
                itemView.setOnClickListener {
                    onHostControlsClicked(plank.participant.dyteMeetingParticipant)
                }
            } else {
                ivParticipantHostControls.gone()
            }
    
            // Hidden on every bind, since a recycled holder from the same layout type never shows
            // them for viewers.
            ivMic.gone()
            ivCamera.gone()
    
    
            tvName.text = plank.participant.name
            davAvatarView.activate(plank.participant.dyteMeetingParticipant)
    
            ivCamera.imageTintList =
                ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            ivParticipantHostControls.imageTintList =
                ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
            tvName.setTextColor(tokens.colors.text.onBackground.shade1000)
    
            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
    
            // The pin icon is still shown for viewers when dyteMeetingParticipant reports
            // isPinned.
            if (plank.participant.dyteMeetingParticipant.isPinned) {
                ivPinned.visible()
            } else {
                ivPinned.gone()
            }
        }
    
    }
    
    /**
     * Row for a request to join the stage; looks like a waiting-room row, but each decision is
     * delegated to the stage-access callbacks.
     */
    inner class StageAccessRequestParticipantViewHolder(view: View) : BaseViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvParticipantName)
        private val davAvatar = view.findViewById<DyteAvatarView>(R.id.tvInitials)
        private val ivAccept = view.findViewById<ImageView>(R.id.ivAccept)
        private val ivReject = view.findViewById<ImageView>(R.id.ivReject)
        private val divider = view.findViewById<View>(R.id.view1)

        init {
            davAvatar.applyDesignTokens(tokens)
        }

        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.StageAccessRequest

            // The participant object is passed unchanged to the owner, which carries out the grant
            // or denial.
            ivAccept.setOnClickListener {
                onStageAccessRequestAcceptClicked(
                    plank.participant.dyteMeetingParticipant
                )
            }

            ivReject.setOnClickListener {
                onStageAccessRequestRejectClicked(
                    plank.participant.dyteMeetingParticipant
                )
            }

            // One drawable serves both icons, as in the other request rows.
            val shape = GradientDrawable().apply {
                setColor(tokens.colors.background.shade800)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            ivAccept.background = shape
            ivReject.background = shape

            ivAccept.imageTintList = ColorStateList.valueOf(tokens.colors.status.success)
            ivReject.imageTintList = ColorStateList.valueOf(tokens.colors.status.danger)

            tvName.text = plank.participant.name
            davAvatar.activate(plank.participant.dyteMeetingParticipant)

            if (plank.participant.isLast) {
                divider.gone()
            } else {
                divider.visible()
            }
        }

    }

    /**
     * Holder for the stage accept-all button; it shares the accept-all layout and styling with
     * AcceptAllViewHolder but grants stage access.
     */
    inner class AcceptAllStageAccessRequestsViewHolder(view: View) : BaseViewHolder(view) {
        private val btnAcceptAll = view.findViewById<Button>(R.id.btnAcceptAll)
        /**
         * Resolved through AcceptAllStageAccessRequestsViewHolderMeeting on the first tap.
         */
        private val meeting: DyteMobileClient by lazy(AcceptAllStageAccessRequestsViewHolderMeeting)
        override fun bind(plank: UiParticipantPlank) {
            plank as UiParticipantPlank.AcceptAllStageAccessRequests
            btnAcceptAll.background = GradientDrawable().apply {
                setColor(tokens.colors.background.shade800)
                cornerRadius = tokens
                    .borderRadius
                    .getRadius(
                        size = DyteBorderRadiusToken.BorderRadiusSize.ONE,
                        density = itemView.context.resources.displayMetrics.density
                    )
            }
            btnAcceptAll.setTextColor(tokens.colors.status.success)
            // Calls grantAccessAll on the meeting's stage module directly, bypassing
            // onStageAccessRequestAcceptClicked.
            btnAcceptAll.setOnClickListener {
                meeting.stage.grantAccessAll()
            }
        }
    }

    /**
     * The plank supplies its own viewType, so RecyclerView recycles holders only among rows of the
     * same kind.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }
    
    /**
     * Maps each viewType number to its holder; the numbers here must match the viewType values the
     * planks report, or bind's cast will fail.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // 0 is the section label; its layout name is spelt participant_lable_item.
            0 -> LabelViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.participant_lable_item, parent, false)
            )
            // Types 1, 5 and 6 all inflate participant_waitlisted_item, so their holders look up
            // the same view ids; types 3, 7 and 8 share participant_item, and 2 and 9 share
            // plank_participant_accept_all. For example, viewType 5 inflates
            // participant_waitlisted_item into a WaitListedLivestreamParticipantViewHolder, whose
            // bind then casts to WaitListedLiveStream.
            1 -> WaitListedParticipantViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.participant_waitlisted_item,
                    parent,
                    false
                )
            )
            2 -> AcceptAllViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.plank_participant_accept_all,
                    parent,
                    false
                )
            )
            3 -> JoinedParticipantViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.participant_item, parent, false)
            )
            4 -> SearchBoxViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.participant_search_box, parent, false)
            )
            5 -> WaitListedLivestreamParticipantViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.participant_waitlisted_item,
                    parent,
                    false
                )
            )
            6 -> StageAccessRequestParticipantViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.participant_waitlisted_item,
                    parent,
                    false
                )
            )
            7 -> OnStageParticipantViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.participant_item, parent, false)
            )
            8 -> ViewerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.participant_item, parent, false)
            )
            // Any number outside 0 to 9 throws IllegalArgumentException naming the type.
            9 -> AcceptAllStageAccessRequestsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.plank_participant_accept_all,
                    parent,
                    false
                )
            )
            else -> throw IllegalArgumentException("PlankType $viewType not supported")
        }
    }
    
    /**
     * Binding is delegated to the holder chosen for this position's viewType; the adapter keeps no
     * per-position state of its own.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
