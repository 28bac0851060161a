/*
 * Supplies the RecyclerView tiles for a grid page of meeting participants. Each item's
 * GridChildData carries a participant and a GridViewType, and the type sets the tile's size as a
 * fraction of the RecyclerView's current size. onBindViewHolder sizes the tile first; bind then
 * clears the video tag, and refresh moves the holder's update listener from its old participant to
 * the new one. render places the participant's video view in the container when video is enabled,
 * and refreshPlaceholder shows the picture or the initials while video is off. The participant id
 * stored as a tag on the video container lets render skip re-attaching a video that is already
 * shown.
 */
package dyte.io.uikit.view.dytegrid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DytePeerInitialsTextView
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.utils.displayDensity
import dyte.io.uikit.view.DytePeerNameTag
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.listeners.DyteParticipantUpdateListener
import io.dyte.core.models.DyteJoinedMeetingParticipant

class PeersPageAdapter() :
    ListAdapter<GridChildData, PeersPageAdapter.PeerViewHolder>(
        PeerAdapterDiffUtil()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_video_peer, parent, false)
        // The parent is kept so onBindViewHolder can size each tile from the RecyclerView's width
        // and height at bind time.
        return PeerViewHolder(parent, view)
    }

    override fun onBindViewHolder(holder: PeerViewHolder, position: Int) {
        val itemView = holder.itemView
        val parent = holder.parent
        // Sizes are read when the item is bound and use integer division. For example, a 1000x1920
        // parent with ThirdWidthHalfHeight gives 333x960 tiles, with one pixel of width left over.
        // Before the parent has been laid out its size is 0, so every tile is zero-sized.
        when (getItem(position).type) {
            GridViewType.FullWidthFullHeight -> {
                itemView.layoutParams = GridLayoutManager.LayoutParams(parent.width, parent.height)
            }
            GridViewType.FullWidthHalfHeight -> {

                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width, parent.height / 2)
            }
            GridViewType.HalfWidthFullHeight -> {

                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width / 2, parent.height)
            }
            GridViewType.HalfWidthHalfHeight -> {

                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width / 2, parent.height / 2)
            }
            GridViewType.HalfWidthThirdHeight -> {

                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width / 2, parent.height / 3)
            }
            GridViewType.FullWidthThirdHeight -> {

                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width, parent.height / 3)
            }
            GridViewType.ThirdWidthThirdHeight -> {
                itemView.layoutParams =
                    GridLayoutManager.LayoutParams(parent.width / 3, parent.height / 3)
            }
            GridViewType.ThirdWidthFullHeight -> {
                itemView.layoutParams = GridLayoutManager.LayoutParams(parent.width / 3, parent.height)
            }
            GridViewType.FourthWidthFullHeight -> {
                itemView.layoutParams = GridLayoutManager.LayoutParams(parent.width / 4, parent.height)
            }
            GridViewType.ThirdWidthHalfHeight -> {
                itemView.layoutParams = GridLayoutManager.LayoutParams(parent.width / 3, parent.height / 2)
            }
        }
        // Layout params are set before binding, so the tile already has its size when its content
        // is refreshed.
        holder.bind(getItem(position))
    }

    inner class PeerViewHolder(val parent: ViewGroup, view: View) :
        RecyclerView.ViewHolder(view) {

        private val flVideoContainer: RelativeLayout = view.findViewById(R.id.selfVideoRenderer)
        private val tvInitials: DytePeerInitialsTextView = view.findViewById(R.id.tvSelfInitials)
        private val tvName: DytePeerNameTag = view.findViewById(R.id.tvName)
        private val ivImage: ImageView = view.findViewById(R.id.ivPeerImageView)
        private val cvVideoContainer: CardView = view.findViewById(R.id.cvVideoContainer)
        private val ivPinned: View = view.findViewById(R.id.ivPinned)

        /**
         * This is initialized only after participant in refresh, so once it is initialized,
         * participant can also be read safely.
         */
        private lateinit var participantUpdateListener: DyteParticipantUpdateListener
        private lateinit var participant: DyteJoinedMeetingParticipant

        /**
         * Corner radius and background come from the design tokens and are applied once per
         * holder, not on every bind.
         */
        init {
            cvVideoContainer.radius = tokens.borderRadius.getRadius(
                DyteBorderRadiusToken.BorderRadiusSize.TWO,
                itemView.displayDensity
            )
            cvVideoContainer.setCardBackgroundColor(tokens.colors.videoBackground)
        }

        private fun refresh(data: GridChildData) {
            // A recycled holder's listener leaves the participant it showed before.
            if (this::participantUpdateListener.isInitialized) participant.removeParticipantUpdateListener(participantUpdateListener)
            participant = data.participant
            tvName.refresh(participant)
            participant.removeParticipantUpdateListeners()
            refreshName()
            render()
            // A new listener object is created on each refresh. Only onVideoUpdate adds behaviour;
            // the other callbacks only call the default implementations.
            participantUpdateListener = object : DyteParticipantUpdateListener {
                override fun onVideoUpdate(isEnabled: Boolean) {
                    super.onVideoUpdate(isEnabled)
                    // Clearing the tag defeats render's early return for the same participant, so
                    // the video view is re-attached and rendered again after the toggle.
                    flVideoContainer.setTag(R.id.TAG_VIDEO_PARTICIPANT_ID, "")
                    render()
                }

                override fun onAudioUpdate(isEnabled: Boolean) {
                    super.onAudioUpdate(isEnabled)
                }

                override fun onScreenShareEnded() {
                    super.onScreenShareEnded()
                }

                override fun onScreenShareStarted() {
                    super.onScreenShareStarted()
                }

                override fun onSetAsActiveSpeaker() {
                    super.onSetAsActiveSpeaker()
                }

                override fun onRemovedAsActiveSpeaker() {
                    super.onRemovedAsActiveSpeaker()
                }

                override fun onUpdate(participant: DyteMeetingParticipant) {
                    super.onUpdate(participant)
                }

                override fun onPinned() {
                    super.onPinned()
                }

                override fun onUnpinned() {
                    super.onUnpinned()
                }
            }
            // Removing before adding keeps this listener object registered at most once on the
            // participant.
            participant.removeParticipantUpdateListener(participantUpdateListener)
            participant.addParticipantUpdateListener(participantUpdateListener)

            // The pinned marker's visibility is set on every bind, so a recycled holder does not
            // keep the previous participant's state.
            if (data.participant.isPinned) {
                ViewUtils.visible(ivPinned)
            } else {
                ViewUtils.gone(ivPinned)
            }

        }

        private fun refreshName() {
            val name = participant.name
            if (name.isNotEmpty()) {
                // With an empty name this branch hides the initials instead. render, called next
                // in refresh, still runs refreshPlaceholder, so it may show them again.
                refreshPlaceholder()
            } else {
                tvInitials.visibility = View.GONE
            }
            tvName.refresh(participant)
        }

        private fun refreshPlaceholder() {
            // While video is on, the placeholder views are left as render set them.
            if (participant.videoEnabled) {
                return
            }

            val imageUrl = participant.picture
            // Both a null and an empty picture fall through to the initials branch.
            if (!imageUrl.isNullOrEmpty()) {
                ViewUtils.visible(ivImage)
                val imageLoader = Coil.imageLoader(ivImage.context)
                val request = ImageRequest.Builder(ivImage.context)
                    .data(imageUrl)
                    .target(ivImage)
                request.transformations(CircleCropTransformation())

                // The request is queued and the circle-cropped image arrives in ivImage later. The
                // initials are hidden right away, without waiting for the image to load.
                imageLoader.enqueue(request.build())
                ViewUtils.gone(tvInitials)
            } else {
                val initials = Utils.getInitialsFromName(participant.name)
                // A picture from the holder's previous participant must not stay shown.
                ViewUtils.gone(ivImage)
                ViewUtils.visible(tvInitials)
                tvInitials.text = initials
            }
        }

        fun render() {
            // The video view may be null. The later calls on it use safe calls, so a missing view
            // does not crash them.
            val videoView = participant.getVideoView()
            if (participant.videoEnabled) {
                // The container is tagged with the id of the participant whose video it already shows
                if (flVideoContainer.getTag(R.id.TAG_VIDEO_PARTICIPANT_ID) == participant.id) {
                    return
                }
                // From here on, the container is emptied and given this participant's video view,
                // then marked with the participant id.
                ViewUtils.gone(tvInitials)
                flVideoContainer.removeAllViews()
                (videoView?.parent as? ViewGroup)?.removeView(videoView)
                flVideoContainer.addView(videoView)
                flVideoContainer.setTag(R.id.TAG_VIDEO_PARTICIPANT_ID, participant.id)
                videoView?.renderVideo()
                ViewUtils.visible(flVideoContainer)
            } else {
                // The initials are shown first; refreshPlaceholder below replaces them with the
                // picture when one exists.
                ViewUtils.visible(tvInitials)
                videoView?.stopVideoRender()
                ViewUtils.gone(flVideoContainer)
            }
            refreshPlaceholder()
        }

        fun bind(data: GridChildData) {
            // Clearing the tag makes render attach the video even when a recycled holder is
            // rebound to the participant it already showed.
            flVideoContainer.setTag(R.id.TAG_VIDEO_PARTICIPANT_ID, "")
            refresh(data)
        }
    }
}
