/*
 * Plays a live stream inside a fragment. The view model's stream state chooses between a message
 * panel (waiting or error) and a video container. When the stream starts, a new SurfaceView and a
 * new IVS player are built. The surface callbacks attach that player to the surface and then load
 * and play the view model's URL. The player listener drives the buffering spinner, the error panel
 * and the container height. The player is replaced on each start and released when the view is
 * destroyed.
 */
package dyte.io.uikit.screens.livestream

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.PlayerView
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.ResizeMode

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.screens.meetingoptions.DyteMeetingOptionBottomSheet
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteLabel
import dyte.io.uikit.view.DyteLiveStreamHeaderView
import dyte.io.uikit.view.controlbars.DyteLiveStreamControlBarView

import java.nio.ByteBuffer

internal class DyteLiveStreamFragment : Fragment() {
  private lateinit var pbBuffering: ProgressBar
  private lateinit var clStateContainer: ConstraintLayout
  private lateinit var dlaMessage: DyteLabel

  private lateinit var playerView: PlayerView
  /**
   * This field is reassigned in addSurface. surfaceCallback and playerListener read it when they
   * are called, so they act on whichever player is current at that moment.
   */
  private lateinit var player: Player

  private lateinit var parentContainer: View
  private lateinit var liveStreamContainer: ConstraintLayout
  private lateinit var liveStreamHeader: DyteLiveStreamHeaderView
  private lateinit var liveStreamControlbar: DyteLiveStreamControlBarView

  private lateinit var viewModel: DyteLiveStreamViewModel

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_dyte_livestream, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    clStateContainer = view.findViewById(R.id.clStateContainer)
    dlaMessage = view.findViewById(R.id.dlaMessage)

    pbBuffering = view.findViewById(R.id.pbLoader)
    pbBuffering.indeterminateTintList = ColorStateList.valueOf(
      tokens.colors.brand.shade500
    )

    parentContainer = view.findViewById(R.id.main_view)
    liveStreamContainer = view.findViewById(R.id.clSurfaceContainer)
    liveStreamHeader = view.findViewById(R.id.ls_header)
    liveStreamControlbar = view.findViewById(R.id.dcb_livestream)

    // The header and the control bar are both bound to the meeting held by DyteUIKitBuilder.
    liveStreamHeader.activate(DyteUIKitBuilder.meeting)
    liveStreamControlbar.activate(DyteUIKitBuilder.meeting)

    liveStreamControlbar.getMoreToggleButton()?.setOnClickListener {
      DyteMeetingOptionBottomSheet().show(childFragmentManager, DyteLiveStreamFragment::class.java.simpleName)
    }

    // Clip top corners
    val shape = GradientDrawable().apply {
      setColor(tokens.colors.background.shade900)
      val radius =
        tokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.TWO, requireContext().resources.displayMetrics.density)
      // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
      // bottom-left. Only the two top corners are rounded.
      cornerRadii = floatArrayOf(
        radius, radius,
        radius, radius,
        0f, 0f, 0f, 0f
      )
    }
    parentContainer.background = shape

    // An initial player is created here so the lateinit field is set before addSurface or
    // onDestroyView uses it. Without it, destroying the view before any start would throw
    // UninitializedPropertyAccessException.
    playerView = PlayerView(requireContext())
    player = playerView.player

    viewModel = ViewModelProvider(this).get(DyteLiveStreamViewModel::class.java)
    // Idle and Ended both show the waiting message, Errored shows the error message, and each
    // Started state rebuilds the surface and the player. Observing with viewLifecycleOwner stops
    // delivery once the view is gone.
    viewModel.liveStreamStateLiveData.observe(viewLifecycleOwner, Observer { liveStreamState ->
      when (liveStreamState) {
        DyteLiveStreamViewModel.LiveStreamState.Idle -> {
          println("DyteMobileClient | DyteLiveStreamFragment onViewCreated idle")
          liveStreamNotStarted()
        }

        is DyteLiveStreamViewModel.LiveStreamState.Started -> {
          println("DyteMobileClient | DyteLiveStreamFragment onViewCreated started")
          liveStreamStarted()
        }

        DyteLiveStreamViewModel.LiveStreamState.Ended -> {
          println("DyteMobileClient | DyteLiveStreamFragment onViewCreated ended")
          liveStreamNotStarted()
        }

        DyteLiveStreamViewModel.LiveStreamState.Errored -> {
          println("DyteMobileClient | DyteLiveStreamFragment onViewCreated errored")
          liveStreamErrored()
        }
      }
    })
    viewModel.liveStreamActionStateLiveData.observe(viewLifecycleOwner, LiveStreamObserver(LiveStreamActionsStateHandler))
    viewModel.start()
  }

  private fun liveStreamStarted() {
    ViewUtils.gone(pbBuffering)
    ViewUtils.gone(clStateContainer)
    addSurface()
    ViewUtils.visible(liveStreamContainer)
  }

  private fun liveStreamErrored() {
    ViewUtils.gone(pbBuffering)
    ViewUtils.gone(liveStreamContainer)
    ViewUtils.visible(clStateContainer)
    dlaMessage.text = "Something went wrong"
  }

  private fun liveStreamNotStarted() {
    ViewUtils.gone(pbBuffering)
    ViewUtils.gone(liveStreamContainer)
    ViewUtils.visible(clStateContainer)
    dlaMessage.text = "Waiting to go live"
  }

  private fun addSurface() {
    println("DyteMobileClient | DyteLiveStreamFragment addSurface ")

    // Clears any surface left from an earlier Started state, so repeated starts don't stack
    // several SurfaceViews.
    liveStreamContainer.removeAllViews()
    val surface = SurfaceView(requireContext())
    surface.holder.addCallback(surfaceCallback)

    // A fresh PlayerView means a fresh player, so the previous one is released first. The
    // listener is removed before it is added, so it is never registered twice on the same player.
    player.release()
    playerView = PlayerView(requireContext())
    // This playerView is never added to the layout. Only its player is used, and it draws onto the
    // SurfaceView through setSurface.
    playerView.resizeMode = ResizeMode.ZOOM
    player = playerView.player
    player.removeListener(playerListener)
    player.addListener(playerListener)
    liveStreamContainer.addView(surface)

    // The URL is loaded here before a surface exists. surfaceCreated loads it again and then
    // starts playback. A null URL loads nothing.
    viewModel.liveStreamUrl?.let {
      player.load(Uri.parse(it))
    }
  }

  private val surfaceCallback = object : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
      // The surface is attached before load and play so the frames have somewhere to go. When the
      // URL is null, the surface is still attached but nothing plays and the panels are left as
      // they are.
      player.setSurface(holder.surface)
      viewModel.liveStreamUrl?.let {
        ViewUtils.visible(liveStreamContainer)
        ViewUtils.gone(clStateContainer)
        player.load(Uri.parse(it))
        player.play()
      }
    }

    // On every format or size change, the surface is re-attached and playback is resumed.
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
      player.setSurface(holder.surface)
      player.play()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
      // Detaching here keeps the player from drawing on a surface that no longer exists.
      player.setSurface(null)
    }
  }

  private val playerListener = object : Player.Listener() {
    override fun onAnalyticsEvent(name: String, properties: String) {
      super.onAnalyticsEvent(name, properties)
    }

    override fun onCue(cue: Cue) {

    }

    override fun onDurationChanged(durationMs: Long) {
    }

    override fun onStateChanged(state: Player.State) {
      // Forwards to the fragment's own onStateChanged, which handles spinner and panel changes.
      this@DyteLiveStreamFragment.onStateChanged(state)
    }

    override fun onError(exception: PlayerException) {
      // Any player error switches the screen to the error panel, whatever the view model's state
      // is.
      liveStreamErrored()
    }

    override fun onRebuffering() {
    }

    override fun onSeekCompleted(positionMs: Long) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
      val dm = context!!.resources.displayMetrics
      val screenHeight = dm.heightPixels
      val screenWidth = dm.widthPixels

      // Keeps the video's aspect ratio at full screen width. For example, a 1280x720 video on a
      // 1080-pixel-wide screen gives 720 * 1080 / 1280 = 607 pixels of height, since integer
      // division truncates.
      val finalHeight = height * screenWidth / width

      val params = liveStreamContainer.layoutParams
      params.height = finalHeight

      liveStreamContainer.layoutParams = params
    }

    override fun onQualityChanged(quality: Quality) {
    }

    override fun onMetadata(type: String, data: ByteBuffer) {
      super.onMetadata(type, data)
    }

    override fun onNetworkUnavailable() {
      super.onNetworkUnavailable()
      // Losing the network also shows the error panel. The surface and player are left as they are
      // until the next state change.
      liveStreamErrored()
    }
  }

  private fun onStateChanged(state: Player.State) {
    println("DyteMobileClient | DyteLiveStreamFragment onStateChanged $state")
    // Only BUFFERING shows the spinner; every other state hides it.
    when (state) {
      Player.State.BUFFERING -> {
        ViewUtils.visible(pbBuffering)
      }

      Player.State.PLAYING -> {
        ViewUtils.gone(pbBuffering)
      }

      Player.State.READY -> {
        ViewUtils.gone(pbBuffering)
      }

      Player.State.ENDED -> {
        ViewUtils.gone(pbBuffering)
        // A stream that ends in the player returns to the waiting message, even if the view model
        // still reports Started.
        liveStreamNotStarted()
      }

      Player.State.IDLE -> {
        ViewUtils.gone(pbBuffering)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops player callbacks from reaching this fragment's views after they are gone, and the
    // stream with them.
    player.removeListener(playerListener)
    player.release()
  }
}
