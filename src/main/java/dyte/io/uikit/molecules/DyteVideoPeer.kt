/*
 * A tile that shows one meeting participant. Inflating its layout wires up the video container,
 * initials, picture and name tag, and applies the design tokens. refresh binds a participant,
 * removes the listener of the one shown before, and registers a new listener whose video updates
 * call render. render either moves the camera or screen-share view into the container and starts
 * rendering it, or stops rendering and shows a circle-cropped picture or the initials instead.
 * Attaching to the window binds the last participant again, detaching unregisters the listener and
 * empties the container, and release stops rendering.
 */
package dyte.io.uikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DytePeerInitialsTextView
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.utils.displayDensity
import dyte.io.uikit.view.DytePeerNameTag
import io.dyte.core.listeners.DyteParticipantUpdateListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant

class DyteVideoPeer : LinearLayout {

  constructor(context: Context) : super(context) {
    init(context = context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context = context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    init(context = context)
  }

  private lateinit var tvInitials: DytePeerInitialsTextView
  private lateinit var tvName: DytePeerNameTag
  private lateinit var ivImage: ImageView
  private lateinit var cvVideoContainer: CardView
  private lateinit var flVideoContainer: RelativeLayout
  private lateinit var participantUpdateListener: DyteParticipantUpdateListener
  /**
   * Set only by refresh, so calling refreshParticipantVideo, refreshParticipantName or refreshName
   * before the first refresh throws UninitializedPropertyAccessException.
   */
  private lateinit var participant: DyteJoinedMeetingParticipant

  /**
   * Set by refresh. render and release use it to pick screenShareVideoView over videoView, and a
   * screen-share tile keeps showing video even when videoEnabled is false.
   */
  private var isScreenShare = false

  private fun init(context: Context) {
    val view = inflate(context, R.layout.view_video_peer, this)
    flVideoContainer = view.findViewById(R.id.selfVideoRenderer)
    tvInitials = view.findViewById(R.id.tvSelfInitials)
    tvName = view.findViewById(R.id.tvName)
    ivImage = view.findViewById(R.id.ivPeerImageView)
    cvVideoContainer = view.findViewById(R.id.cvVideoContainer)
    applyDesignTokens(tokens)
  }

  fun applyDesignTokens(designTokens: DyteDesignTokens) {
    // Corner radius comes from the size-TWO border token, scaled by displayDensity.
    cvVideoContainer.radius = designTokens.borderRadius.getRadius(
      DyteBorderRadiusToken.BorderRadiusSize.TWO,
      displayDensity
    )
    cvVideoContainer.setCardBackgroundColor(designTokens.colors.videoBackground)
  }

  /** Shows the local user in this tile, as the setup and settings screens preview them. */
  fun activateForSelfPreview(self: DyteSelfParticipant) = refresh(self)

  fun refreshParticipantVideo() = render(participant)

  fun refreshParticipantName() = refreshName()

  private fun refreshPlaceholder() {
    // The picture and initials are only updated while the camera is off, which is when render
    // hides the video container.
    if (participant.videoEnabled) return

    // A non-empty picture loads asynchronously into ivImage through Coil with a circle crop and
    // hides the initials. A null or empty picture falls back to initials built from the name.
    participant.picture?.takeIf { it.isNotEmpty() }?.let { image ->
      ViewUtils.visible(ivImage)
      Coil.imageLoader(ivImage.context)
        .enqueue(
          ImageRequest.Builder(ivImage.context).data(image)
            .target(ivImage).apply {
              transformations(CircleCropTransformation())
            }.build()
        )
      ViewUtils.gone(tvInitials)
    } ?: run {
      val initials = Utils.getInitialsFromName(participant.name)
      ViewUtils.gone(ivImage)
      ViewUtils.visible(tvInitials)
      tvInitials.text = initials
    }
  }

  private fun render(participant: DyteJoinedMeetingParticipant) {
    val videoView = if (isScreenShare) {
      participant.screenShareVideoView
    } else {
      participant.videoView
    }
    when {
      // Only a camera tile with video off shows the placeholder. A screen-share tile always takes
      // the else branch, whatever videoEnabled says.
      !participant.videoEnabled && !isScreenShare -> {
        videoView?.stopVideoRender()
        ViewUtils.gone(flVideoContainer)
        refreshPlaceholder()
      }
      else -> {
        // Clearing first keeps a single video view in the container when render runs again for the
        // same or a new participant.
        flVideoContainer.removeAllViews()
        // detach the video view from any previous parent before adding it here
        (videoView?.parent as? ViewGroup)?.removeView(videoView)
        flVideoContainer.addView(videoView)
        videoView?.renderVideo()
        ViewUtils.visible(flVideoContainer)
      }
    }
  }

  fun refresh(participant: DyteJoinedMeetingParticipant, isScreenShare: Boolean = false) {
    // The listener of the participant shown before goes, so only this one re-renders the tile.
    if (this::participantUpdateListener.isInitialized) this.participant.removeParticipantUpdateListener(participantUpdateListener)
    this.participant = participant
    tvName.refresh(participant)

    // Initials by default; render hides them for a loaded picture.
    tvInitials.visibility = VISIBLE
    tvInitials.text = Utils.getInitialsFromName(participant.name)
    this.isScreenShare = isScreenShare
    render(participant)

    // The listener captures the participant passed to this call, so updates always render that
    // one, not a later binding.
    participantUpdateListener = object : DyteParticipantUpdateListener {
      override fun onVideoUpdate(isEnabled: Boolean) {
        render(participant)
      }
    }

    participant.addParticipantUpdateListener(participantUpdateListener)
  }

  fun refreshName() {
    // An empty name hides the initials. Otherwise refreshPlaceholder runs, which does nothing
    // while video is enabled.
    if (participant.name.isNotEmpty()) {
      refreshPlaceholder()
    } else {
      tvInitials.visibility = GONE
    }
    tvName.refresh(participant)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // A tile shown before it left the window registers and renders again.
    if (this::participantUpdateListener.isInitialized) refresh(participant, isScreenShare)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Nothing is registered before the first refresh, so there is nothing to undo.
    if (!this::participantUpdateListener.isInitialized) return
    participant.removeParticipantUpdateListener(participantUpdateListener)
    // Removing the video view lets a later render, here or in another tile, add it to a new
    // parent.
    flVideoContainer.removeAllViews()
  }

  fun release() {
    // participant is only set once refresh has been called
    if (!this::participant.isInitialized) return
    // Stops rendering only. The update listener and the container's contents are left as they are.
    val videoView = if (isScreenShare) {
      participant.screenShareVideoView
    } else {
      participant.videoView
    }
    videoView?.stopVideoRender()
  }
}
