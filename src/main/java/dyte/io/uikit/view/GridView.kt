/*
 * Shows the meeting's joined participants as swipeable pages of video tiles, with a row above the
 * pages for screen shares and active plugins. refresh() rebuilds the share row, then the plugin
 * tags, then the grid, and then registers three event listeners. Those listeners repeat all or
 * part of that sequence whenever a meeting event arrives. The shared isScreenShareOn flag is set
 * only by refreshScreenShare and drives the page size, the plugin layout and the diff, so
 * refreshScreenShare must run before the other two. Each page is a list of GridViewPeer handed to
 * a ListAdapter, whose diff sends per-participant payloads when only audio or video flags change.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.utils.ViewUtils
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.media.VideoView
import io.dyte.core.models.DyteMeetingParticipant
import io.dyte.core.models.DytePlugin
import io.dyte.core.models.DyteRoomParticipants

/**
 * Every constructor reads DyteUIKitBuilder.meeting, so that meeting must already be set when the
 * view is created or inflated. No listener is registered until refresh() is called.
 */
class GridView : LinearLayout {

  constructor(context: Context) : super(context) {
    // Uses the theme's maximum video count, or 6 when the theme gives none. refreshGrid recomputes
    // pageCount on every call, so this value only holds until the first refresh.
    pageCount = meeting.localUser.permission.theme?.grid?.multi?.maxVideoCount ?: 6
    init()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    pageCount = meeting.localUser.permission.theme?.grid?.multi?.maxVideoCount ?: 6
    init()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr,
  ) {
    pageCount = meeting.localUser.permission.theme?.grid?.multi?.maxVideoCount ?: 6
    init()
  }

  /**
   * Caches the builder's meeting at first read, while most other methods read
   * DyteUIKitBuilder.meeting afresh each time.
   */
  private val meeting: DyteMobileClient by lazy {
    DyteUIKitBuilder.meeting
  }

  private lateinit var vpPeerPages: ViewPager2

  /**
   * Created with the view but attached to the pager only by the first refreshGrid.
   * onAttachedToWindow and onDetachedFromWindow treat a non-null pager adapter as proof that
   * refresh has already run.
   */
  private val adapter = PeerPageAdapterV2()

  private lateinit var tabLayout: TabLayout

  /**
   * Written only by refreshScreenShare. It is read by refreshGrid for the page size, by
   * refreshActivePlugins to pick a layout, and by both diff checks.
   */
  private var isScreenShareOn = false

  /**
   * The row holds the tag strip and the frame clSS. The frame shows one screen share or plugin at
   * a time, and every tag click replaces its only child.
   */
  private lateinit var llScreenShareRow: View
  private lateinit var llScreenShareTags: LinearLayout
  private lateinit var clSS: FrameLayout

  /**
   * Binds every lateinit view, so it must run before any refresh or listener callback touches
   * them.
   */
  private fun init() {
    inflate(context, R.layout.view_grid, this)

    vpPeerPages = findViewById(R.id.llPeersContainer)
    tabLayout = findViewById(R.id.tab_layout)
    vpPeerPages.orientation = ViewPager2.ORIENTATION_HORIZONTAL

    llScreenShareRow = findViewById(R.id.llScreenshareContainer)
    llScreenShareTags = findViewById(R.id.llScreenShareTags)
    clSS = findViewById(R.id.clScreenshare)
  }

  private var pageCount = 0

  /**
   * The order is required: refreshActivePlugins and refreshGrid both depend on the isScreenShareOn
   * value and tag strip that refreshScreenShare leaves behind.
   */
  fun refresh() {
    refreshScreenShare()
    refreshActivePlugins()
    refreshGrid()
    // Removing first means each call leaves the three listeners registered once.
    removeListeners()
    DyteUIKitBuilder.meeting.addParticipantEventsListener(this.participantEventsListener)
    DyteUIKitBuilder.meeting.addSelfEventsListener(this.selfEventsListener)
    DyteUIKitBuilder.meeting.addPluginEventsListener(this.pluginEventsListener)
  }

  private fun removeListeners() {
    DyteUIKitBuilder.meeting.removeParticipantEventsListener(this.participantEventsListener)
    DyteUIKitBuilder.meeting.removeSelfEventsListener(this.selfEventsListener)
    DyteUIKitBuilder.meeting.removePluginEventsListener(this.pluginEventsListener)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // A grid refreshed before it left the window registers again and catches up.
    if (vpPeerPages.adapter != null) refresh()
  }

  /**
   * Unregisters only after refresh has run, since that is the only place the listeners get
   * registered.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (vpPeerPages.adapter != null) removeListeners()
  }

  /**
   * Pages hold 4 tiles while a screen share is showing, otherwise the theme count. Each call
   * rebuilds the whole page list from the current joined participants.
   */
  private fun refreshGrid() {
    pageCount =
      if (isScreenShareOn) {
        4
      } else {
        meeting.localUser.permission.theme?.grid?.multi?.maxVideoCount ?: 6
      }
    val peers = DyteUIKitBuilder.meeting.participants.joined
    val pagerList = mutableListOf<List<GridViewPeer>>()
    // With 14 peers and a page size of 6, chunked gives pages of 6, 6 and 2. With 6 or fewer
    // peers, including none, there is exactly one page, possibly empty.
    if (peers.size > pageCount) {
      pagerList.addAll(
        peers.chunked(pageCount).map {
          it.map { GridViewPeer(it.audioEnabled, it.videoEnabled, it) }
        },
      )
    } else {
      pagerList.add(peers.map { GridViewPeer(it.audioEnabled, it.videoEnabled, it) })
    }

    // A single page needs no page indicator, so the tabs are shown only when there are two or more
    // pages.
    if (pagerList.size == 1) {
      ViewUtils.gone(tabLayout)
    } else {
      ViewUtils.visible(tabLayout)
    }

    if (vpPeerPages.adapter == null) {
      vpPeerPages.adapter = adapter

      // The empty configurator leaves the tabs untitled, so the strip only marks the current page.
      // Attaching happens once because it sits inside the null-adapter check.
      TabLayoutMediator(tabLayout, vpPeerPages) { _, _ -> }.attach()
    }

    // The adapter diffs this list against the previous one using PagerDiffUtil, so unchanged pages
    // are not rebound.
    adapter.submitList(pagerList)
  }

  private fun refreshScreenShare() {
    val screenShares = DyteUIKitBuilder.meeting.participants.screenshares

    // With no share, the whole row is hidden. refreshActivePlugins may show it again if a plugin
    // is active.
    if (screenShares.isEmpty()) {
      isScreenShareOn = false
      ViewUtils.gone(llScreenShareRow)
    } else {
      isScreenShareOn = true
      // Shows all available screenshares
      if (screenShares.size == 1) {
        ViewUtils.gone(llScreenShareTags)
      } else {
        // Tags are cleared before rebuilding, so repeated calls do not pile up duplicate tags.
        llScreenShareTags.removeAllViews()
        screenShares.forEach { participant ->
          val tag =
            LayoutInflater.from(context)
              .inflate(R.layout.screenshare_tag_view, null, false)
          tag.findViewById<TextView>(R.id.tvScreenShareTag).text = "${participant.name}'s Screen"
          // Each tag captures its own participant and, when clicked, renders that participant's
          // screen in a fresh VideoView that replaces the frame's content.
          tag.setOnClickListener {
            val videoView = VideoView(context)
            clSS.apply {
              removeAllViews()
              addView(videoView)
            }
            videoView.render(participant, DyteUIKitBuilder.meeting, false, true)
          }
          llScreenShareTags.addView(tag)
        }
        ViewUtils.visible(llScreenShareTags)
      }

      // The first share is shown by default, replacing whatever the frame held, including a plugin
      // view.
      val videoView = VideoView(context)
      clSS.apply {
        removeAllViews()
        addView(videoView)
      }
      videoView.render(screenShares.first(), DyteUIKitBuilder.meeting, false, true)
      ViewUtils.visible(llScreenShareRow)
    }
  }

  private fun refreshActivePlugins() {
    val plugins = DyteUIKitBuilder.meeting.plugins.active

    // With no active plugin nothing changes here, so the row stays as refreshScreenShare left it.
    if (plugins.isNotEmpty()) {
      /*
      Two scenarios:
      1. If screenshare is active, add all active plugins as tags along with 
         the already existing screenshare tags
      2. If screenshare is not active, then check how many plugins are active
        2.1 If only 1 active plugin: Hide the tags and show it in the main view
        2.2 If more than 1 active plugin: Show all as tags. Make the first one active in the main view
       */
      if (isScreenShareOn) {
        // The strip is not visible in the single-share case. A tag for that one share is built
        // first so it stays selectable next to the plugin tags. With several shares,
        // refreshScreenShare has just rebuilt the strip, so plugin tags are appended after those
        // share tags.
        if (!llScreenShareTags.isVisible) {
          llScreenShareTags.removeAllViews()
          // Setup the first participant
          val participant = DyteUIKitBuilder.meeting.participants.screenshares.first()
          val tag =
            LayoutInflater.from(context)
              .inflate(R.layout.screenshare_tag_view, null, false)
          tag.findViewById<TextView>(R.id.tvScreenShareTag).text = "${participant.name}'s Screen"
          tag.setOnClickListener {
            val videoView = VideoView(context)
            clSS.apply {
              removeAllViews()
              addView(videoView)
            }
            videoView.render(participant, DyteUIKitBuilder.meeting, false, true)
          }
          llScreenShareTags.addView(tag)
        }
        // Only update the plugins to tags
        plugins.forEach { plugin ->
          val tag =
            LayoutInflater.from(context)
              .inflate(R.layout.screenshare_tag_view, null, false)
          tag.findViewById<TextView>(R.id.tvScreenShareTag).text = "${plugin.name}"
          // Clicking a plugin tag gives the plugin a new WebView that fills the frame, replacing
          // the shared screen or earlier plugin. While a share is on, the frame keeps the first
          // share until a tag is clicked.
          tag.setOnClickListener {
            val webView = WebView(context)
            webView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            clSS.apply {
              removeAllViews()
              addView(webView)
            }
            plugin.setPluginView(webView)
          }
          llScreenShareTags.addView(tag)
        }

        ViewUtils.visible(llScreenShareTags)
      } else {
        // Without a share, a single plugin needs no tags. With several plugins, the strip is
        // cleared and rebuilt with one tag per plugin.
        if (plugins.size == 1) {
          // Only this will be the active plugin
          ViewUtils.gone(llScreenShareTags)
        } else {
          llScreenShareTags.removeAllViews()
          plugins.forEach { plugin ->
            val tag =
              LayoutInflater.from(context)
                .inflate(R.layout.screenshare_tag_view, null, false)
            tag.findViewById<TextView>(R.id.tvScreenShareTag).text = "${plugin.name}"
            tag.setOnClickListener {
              val webView = WebView(context)
              webView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
              clSS.apply {
                removeAllViews()
                addView(webView)
              }
              plugin.setPluginView(webView)
            }
            llScreenShareTags.addView(tag)
          }

          ViewUtils.visible(llScreenShareTags)
        }

        // Setup the active web view
        val webView = WebView(context)
        clSS.apply {
          removeAllViews()
          addView(webView)
        }
        // The first active plugin takes the frame. The row is shown because refreshScreenShare hid
        // it when there were no shares.
        plugins.first().setPluginView(webView)

        ViewUtils.visible(llScreenShareRow)
      }
    }
  }

  /**
   * Every participant change rebuilds the full page list, and the diff decides which pages
   * actually rebind.
   */
  private val participantEventsListener =
    object : DyteParticipantEventsListener {
      override fun onParticipantJoin(participant: DyteMeetingParticipant) {
        refreshGrid()
      }

      override fun onParticipantLeave(participant: DyteMeetingParticipant) {
        refreshGrid()
      }

      override fun onParticipantsUpdated(
        participants: DyteRoomParticipants,
        isNextPagePossible: Boolean,
        isPreviousPagePossible: Boolean,
      ) {
        refreshGrid()
      }

      override fun audioUpdate(
        audioEnabled: Boolean,
        participant: DyteMeetingParticipant,
      ) {
        refreshGrid()
      }

      override fun onParticipantUpdated(participant: DyteMeetingParticipant) {
        refreshGrid()
      }

      override fun videoUpdate(
        videoEnabled: Boolean,
        participant: DyteMeetingParticipant,
      ) {
        refreshGrid()
      }

      // A change in shares can switch the page size between 4 and the theme count, so all three
      // steps run, in the same order as refresh.
      override fun onScreenSharesUpdated() {
        refreshScreenShare()
        refreshActivePlugins()
        refreshGrid()
      }
    }

  /**
   * The local user's own audio or video toggles only change tile state, so only the grid is
   * rebuilt.
   */
  private val selfEventsListener =
    object : DyteSelfEventsListener {
      override fun onAudioUpdate(audioEnabled: Boolean) {
        refreshGrid()
      }

      override fun onVideoUpdate(videoEnabled: Boolean) {
        refreshGrid()
      }
    }

  private val pluginEventsListener =
    object : DytePluginEventsListener {
      // Plugin changes alter the tags and the frame, so the share row is rebuilt first to reset
      // the strip and the flag.
      override fun onPluginActivated(plugin: DytePlugin) {
        refreshScreenShare()
        refreshActivePlugins()
        refreshGrid()
      }

      override fun onPluginDeactivated(plugin: DytePlugin) {
        refreshScreenShare()
        refreshActivePlugins()
        refreshGrid()
      }

      override fun onPluginFileRequest(plugin: DytePlugin) {
        // Do nothing
      }
    }

  /**
   * Declared inner so it can read isScreenShareOn. Each item is a whole page, compared position by
   * position.
   */
  inner class PagerDiffUtil : DiffUtil.ItemCallback<List<GridViewPeer>>() {
    override fun areContentsTheSame(
      oldItems: List<GridViewPeer>,
      newItems: List<GridViewPeer>,
    ): Boolean {
      // Pages match in content only if they have equal size and the same audio and video flags at
      // every index.
      var areSame = true
      if (oldItems.size == newItems.size) {
        oldItems.forEachIndexed { index, participant ->
          val newPeer = newItems[index]
          if (participant.isAudioEnabled != newPeer.isAudioEnabled ||
            participant.isVideoEnabled != newPeer.isVideoEnabled
          ) {
            areSame = false
          }
        }
      } else {
        areSame = false
      }

      // Pages are never treated as unchanged while a screen share is active
      return areSame && !isScreenShareOn
    }

    override fun areItemsTheSame(
      oldItems: List<GridViewPeer>,
      newItems: List<GridViewPeer>,
    ): Boolean {
      // Pages count as the same item when they have equal size and the same participant id at each
      // index. For example, [A, B] and [B, A] differ.
      var areSame = true
      if (oldItems.size == newItems.size) {
        oldItems.forEachIndexed { index, participant ->
          val newPeer = newItems[index]
          if (participant.participant.id != newPeer.participant.id) {
            areSame = false
          }
        }
      } else {
        areSame = false
      }

      // Pages are never treated as unchanged while a screen share is active
      return areSame && !isScreenShareOn
    }

    /**
     * DiffUtil calls this only for the same item with changed content, so sizes match. If A's mic
     * turns off on page [A, B], this returns ["A"].
     */
    override fun getChangePayload(
      oldItems: List<GridViewPeer>,
      newItems: List<GridViewPeer>,
    ): List<String> {
      val result = mutableListOf<String>()

      if (oldItems.size == newItems.size) {
        oldItems.forEachIndexed { index, participant ->
          val newPeer = newItems[index]
          if (participant.isAudioEnabled != newPeer.isAudioEnabled ||
            participant.isVideoEnabled != newPeer.isVideoEnabled
          ) {
            result.add(newPeer.participant.id)
          }
        }
      }

      return result
    }
  }

  inner class PeerPageAdapterV2 :
    ListAdapter<List<GridViewPeer>, PeerPageAdapterV2.PeerPageViewHolder>(PagerDiffUtil()) {

    /**
     * Wraps the PeerPageView found inside each inflated page layout and forwards binding and
     * attach events to it.
     */
    inner class PeerPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val peerPageView: PeerPageView = itemView.findViewById(R.id.llPeerPageView)

      fun onBind(participants: List<GridViewPeer>) {
        // An exception from laying out the page is caught and printed, so binding continues with
        // the remaining pages.
        try {
          peerPageView.refreshGrid(participants)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      fun refresh(id: String) {
        peerPageView.refresh(id)
      }

      fun onAttach() {
        peerPageView.onAttach()
      }

      fun onDetach() {
        peerPageView.onDetach()
      }
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): PeerPageViewHolder {
      val view =
        LayoutInflater.from(parent.context)
          .inflate(R.layout.plank_peer_page, parent, false)
      return PeerPageViewHolder(view)
    }

    override fun onBindViewHolder(
      holder: PeerPageViewHolder,
      position: Int,
    ) {
      val peers = getItem(position)
      holder.onBind(peers)
    }

    override fun onBindViewHolder(
      holder: PeerPageViewHolder,
      position: Int,
      payloads: MutableList<Any>,
    ) {
      // An empty payload list means a full bind. Otherwise each payload is a list of ids from
      // getChangePayload, and several can be batched before a bind, so every id in every list is
      // refreshed.
      if (payloads.isEmpty()) {
        onBindViewHolder(holder, position)
      } else {
        payloads.forEach { idList ->
          (idList as List<String>).forEach { id ->
            holder.refresh(id)
          }
        }
      }
    }

    /**
     * Forwards pager attach and detach to the page view, so these follow the page scrolling in and
     * out rather than the GridView itself.
     */
    override fun onViewAttachedToWindow(holder: PeerPageViewHolder) {
      super.onViewAttachedToWindow(holder)
      holder.onAttach()
    }

    override fun onViewDetachedFromWindow(holder: PeerPageViewHolder) {
      super.onViewDetachedFromWindow(holder)
      holder.onDetach()
    }
  }

  /**
   * Copies the audio and video flags at the moment the page list is built, so the diff compares
   * the previous list's flags against the current ones.
   */
  data class GridViewPeer(
    val isAudioEnabled: Boolean,
    val isVideoEnabled: Boolean,
    val participant: DyteMeetingParticipant,
  )
}
