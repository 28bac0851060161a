/*
 * Renders a meeting's stage either as a paged grid of participant tiles or as a focus layout,
 * where one screenshare, plugin or pinned peer fills the main area and the other peers sit in a
 * horizontal strip. Every event the view reacts to goes through refreshGrid. That method reads the
 * client's screenshares, active plugins, pinned peer and current page, then ends in
 * refreshPeersPage for the grid or refreshHorizontalPeers for the strip. Each of those two paths
 * sets mode when it finishes, and the other reads mode to decide whether to rebuild its adapter.
 * activate must be called before any refresh.
 */
package dyte.io.uikit.view.dytegrid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DytePluginTagTextView
import dyte.io.uikit.atoms.DyteScreenShareTagTextView
import dyte.io.uikit.atoms.DyteTagTextView
import dyte.io.uikit.molecules.DyteVideoPeer
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.DyteUtils
import dyte.io.uikit.utils.ViewUtils.gone
import dyte.io.uikit.utils.ViewUtils.visible
import dyte.io.uikit.utils.displayDensity
import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.feat.DytePlugin
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteMeetingType
import io.dyte.core.models.DyteParticipant
import io.dyte.core.models.DyteRoomParticipants
import kotlinx.serialization.json.JsonObject

/**
 * Values stored in mode: CUSTOM means the horizontal strip was filled last, ACTIVE means the paged
 * grid was.
 */
private const val MODE_CUSTOM = "custom"
private const val MODE_ACTIVE = "active"

class DyteGridViewV2 : LinearLayout {
    private lateinit var rvPeers: RecyclerView
    private lateinit var clCustomGrid: ConstraintLayout

    private lateinit var rvPeersHorizontal: RecyclerView
    private lateinit var clCustomRenderer: RelativeLayout
    private lateinit var llCustomRendererTags: LinearLayout
    private lateinit var dvpCustom: DyteVideoPeer
    private lateinit var ivPinned: View

    /**
     * Plugin WebViews keyed by plugin id. An entry is added when a plugin activates or is first
     * shown and is dropped on deactivation, so selecting a plugin's tag again reuses the same
     * WebView.
     */
    private val pluginWebViews = HashMap<String, WebView>()

    private lateinit var emptyStageView: LinearLayoutCompat
    private lateinit var emptyStageTitleTextView: AppCompatTextView
    private lateinit var emptyStageMessageTextView: AppCompatTextView

    /**
     * Twelve spans; each item's span from the lookup below sets how many of them it takes.
     */
    private val gridLayoutManager by lazy(GridLayoutManagerFactory(this))
    private val horizontalLayoutManager by lazy(HorizontalLayoutManagerFactory(this))

    /**
     * adapter backs rvPeers and rvPeersAdapter backs rvPeersHorizontal. Both are replaced by new
     * instances whenever their refresh path decides to rebuild.
     */
    private lateinit var adapter: PeersPageAdapter
    private lateinit var rvPeersAdapter: PeersPageAdapter

    /**
     * Assigned only in activate. Any refresh before that throws
     * UninitializedPropertyAccessException, because the property is lateinit.
     */
    private lateinit var meeting: DyteMobileClient

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context) {
        // Passing this as root attaches the layout's views to this LinearLayout. Every lateinit
        // view field is assigned below, before any other method can read it.
        val inflatedView = inflate(context, R.layout.view_grid_2, this)

        rvPeers = inflatedView.findViewById(R.id.rvPeers)
        clCustomGrid = inflatedView.findViewById(R.id.clCustomGrid)

        rvPeersHorizontal = inflatedView.findViewById(R.id.rvPeersHorizontal)
        clCustomRenderer = inflatedView.findViewById(R.id.rlCustomRenderer)
        llCustomRendererTags = inflatedView.findViewById(R.id.llScreenShareTags)
        dvpCustom = inflatedView.findViewById(R.id.dvpFloating)
        ivPinned = inflatedView.findViewById(R.id.ivPinned)

        emptyStageView =
            inflatedView.findViewById(R.id.linearlayout_dytegrid_empty_stage_container)
        emptyStageTitleTextView =
            inflatedView.findViewById(R.id.textview_dytegrid_empty_stage_title)
        emptyStageMessageTextView =
            inflatedView.findViewById(R.id.textview_dytegrid_empty_stage_message)
    }

    /**
     * Checks cases in a fixed order: a webinar with an empty stage shows the empty-stage panel.
     * Otherwise, on page 0 it tries screenshares only, then plugins only, then both, then a pinned
     * peer, and falls back to the grid. Every other page always gets the grid. force only has an
     * effect on the grid path.
     */
    private fun refreshGrid(force: Boolean = false) {
        val screenshares = meeting.participants.screenshares
        val plugins = meeting.plugins.active
        val pinned = meeting.participants.pinned

        // Nothing at all is on stage: no active peers, screenshares, plugins or pinned peer.
        val shouldShowEmptyStageMessage = meeting.participants.active.isEmpty()
                && screenshares.isEmpty() && plugins.isEmpty() && pinned == null

        // Only webinars show the empty-stage panel. In other meeting types an empty stage falls
        // through to the grid, which then gets no active peers.
        if (meeting.meta.meetingType == DyteMeetingType.WEBINAR && shouldShowEmptyStageMessage) {
            gone(rvPeers)
            gone(clCustomGrid)
            showEmptyStageView()
            return
        } else {
            hideEmptyStageView()
        }

        // Hides all focus-area views first, so each branch below only turns on the views it needs.
        gone(ivPinned)
        gone(dvpCustom)
        gone(clCustomRenderer)

        // Only the first page has a focus area.
        if (meeting.participants.currentPageNumber == 0) {
            gone(rvPeers)
            visible(clCustomGrid)


            // Example: one screenshare and no plugins hides the tag bar and shows that share
            // directly. Two screenshares get two tags, and the first one is selected below.
            if (screenshares.isNotEmpty() && plugins.isEmpty()) {

                // If there is only one screenshare, no need to draw the tags
                if (screenshares.size == 1) {
                    gone(llCustomRendererTags)
                    addScreenSharePeer(screenshares.first())
                } else {
                    visible(llCustomRendererTags)
                    llCustomRendererTags.removeAllViews()

                    for (screenshare in screenshares) {
                        addScreenShareTagView(screenshare)
                    }

                    // Select the first one by default
                    llCustomRendererTags.children.first().performClick()
                }

                // With showPinned true, a pinned peer becomes the strip's only tile. With no
                // pinned peer, the strip lists all active peers.
                refreshHorizontalPeers(true)

            } else if (screenshares.isEmpty() && plugins.isNotEmpty()) {
                // If there is only one plugin, no need to draw the tags
                if (plugins.size == 1) {
                    gone(llCustomRendererTags)
                    addPluginView(plugins.first())
                } else {
                    visible(llCustomRendererTags)
                    llCustomRendererTags.removeAllViews()

                    for (plugin in plugins) {
                        addPluginTagView(plugin)
                    }

                    // Select the first one by default
                    llCustomRendererTags.children.first().performClick()
                }

                refreshHorizontalPeers(true)

            } else if (screenshares.isNotEmpty() && plugins.isNotEmpty()) {
                // Plugin tags are added before screenshare tags, so the tag clicked below is the
                // first plugin.
                llCustomRendererTags.removeAllViews()
                visible(llCustomRendererTags)

                for (plugin in plugins) {
                    addPluginTagView(plugin)
                }
                for (screenshare in screenshares) {
                    addScreenShareTagView(screenshare)
                }
                llCustomRendererTags.children.first().performClick()

                refreshHorizontalPeers(true)
            } else if (pinned != null) {
                dvpCustom.refresh(pinned)
                gone(clCustomRenderer)
                visible(dvpCustom)
                visible(ivPinned)

                refreshHorizontalPeers(false)

            } else {
                refreshPeersPage(force)
            }
        } else {
            refreshPeersPage(force)
        }
    }

    /**
     * Only changes to active participants, video, screenshares and pins redraw the grid. The other
     * overrides just call super.
     */
    private val participantEventsListener = object : DyteParticipantEventsListener {
        override fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {
            println("DyteMobileClient | DyteGridViewV2 onActiveParticipantsChanged ${active.map { it.name }}")
            super.onActiveParticipantsChanged(active)
            refreshGrid()
        }

        override fun onVideoUpdate(
            videoEnabled: Boolean,
            participant: DyteMeetingParticipant
        ) {
            super.onVideoUpdate(videoEnabled, participant)
            refreshGrid()
        }

        override fun onAudioUpdate(
            audioEnabled: Boolean,
            participant: DyteMeetingParticipant
        ) {
            super.onAudioUpdate(audioEnabled, participant)
        }

        override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantJoin(participant)
        }

        override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantLeave(participant)
        }

        override fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
            super.onActiveSpeakerChanged(participant)
        }

        override fun onNoActiveSpeaker() {
            super.onNoActiveSpeaker()
        }

        override fun onScreenShareStarted(screenShareParticipant: DyteJoinedMeetingParticipant) {
            super.onScreenShareStarted(screenShareParticipant)

            refreshGrid()
        }

        override fun onScreenShareEnded(screenShareParticipant: DyteJoinedMeetingParticipant) {
            super.onScreenShareEnded(screenShareParticipant)

            refreshGrid()
        }

        override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantUnpinned(participant)

            refreshGrid()
        }

        override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantPinned(participant)

            refreshGrid()
        }

        override fun onScreenSharesUpdated() {
            super.onScreenSharesUpdated()
        }

        override fun onAllParticipantsUpdated(participants: List<DyteParticipant>) {
            super.onAllParticipantsUpdated(participants)
        }

        override fun onUpdate(participants: DyteRoomParticipants) {
            super.onUpdate(participants)
        }
    }

    /**
     * Builds a new adapter on the first call, when forced, or when the strip was filled last (mode
     * CUSTOM). The same flag goes to getChilds as forceRender.
     */
    private fun refreshPeersPage(force: Boolean = false) {
        visible(rvPeers)
        gone(clCustomGrid)


        val shouldChange = if (mode == MODE_CUSTOM) true else force
        if (rvPeers.adapter == null || shouldChange) {
            adapter = PeersPageAdapter()
            rvPeers.layoutManager = gridLayoutManager
            rvPeers.adapter = adapter
        }

        // Assigned on every call so the lookup reads the current adapter field, which the block
        // above may just have replaced. Each item's span comes from its GridChildData.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.currentList[position].span
            }
        }

        // If a later page is open while no peers are active, moves back to page 0 before building
        // the list.
        if (meeting.participants.active.isEmpty() && meeting.participants.currentPageNumber > 0) {
            meeting.participants.setPage(0)
        }

        val peers = ArrayList(peerHelper.getChilds(
            meeting.participants.active,
            forceRender = shouldChange
        ))

        adapter.submitList(peers)
        // Marks the grid as filled last, so the next refreshHorizontalPeers rebuilds its adapter.
        mode = MODE_ACTIVE

    }

    /**
     * force is true when the grid was filled last, so switching from grid to strip always gets a
     * new adapter. The list depends on showPinned and on whether a peer is pinned.
     */
    private fun refreshHorizontalPeers(showPinned: Boolean = false) {
        val force = mode == MODE_ACTIVE

        if (rvPeersHorizontal.adapter == null || force) {
            rvPeersAdapter = PeersPageAdapter()
            rvPeersHorizontal.layoutManager = horizontalLayoutManager
            rvPeersHorizontal.adapter = rvPeersAdapter
        }

        val list = ArrayList<GridChildData>()

        meeting.participants.pinned?.let {
            if (showPinned) {
                // A single tile of span 4 and type FullWidthFullHeight holds the pinned peer, and
                // no other peers are added in this case.
                list.add(
                    GridChildData(
                        participant = it,
                        type = GridViewType.FullWidthFullHeight,
                        span = 4,
                        forceRender = force,
                    )
                )
            } else {
                val otherParticipants = meeting.participants.active.filter { participant ->
                    participant.id != meeting.participants.pinned?.id
                }
                list += peerHelper.getChilds(otherParticipants, true, force)
            }
        } ?: run {
            // pinned is null in this branch, so the filter keeps every active peer.
            val otherParticipants = meeting.participants.active.filter { participant ->
                participant.id != meeting.participants.pinned?.id
            }
            list += peerHelper.getChilds(otherParticipants, true, force)
        }


        rvPeersAdapter.submitList(list)

        // Marks the strip as filled last, so the next refreshPeersPage rebuilds its adapter.
        mode = MODE_CUSTOM
    }

    /**
     * A click renders this share, clears the selection on every child of the tag bar, then selects
     * this tag. The order leaves exactly this tag selected. Each child is cast to DyteTagTextView.
     */
    private fun addScreenShareTagView(participant: DyteJoinedMeetingParticipant) {
        val tv = DyteScreenShareTagTextView(context)
        tv.text = participant.name
        tv.setOnClickListener {
            addScreenSharePeer(participant)
            for (childTV in llCustomRendererTags.children) {
                (childTV as DyteTagTextView).setUnSelected()
            }
            tv.setSelected()
        }
        llCustomRendererTags.addView(tv)
        // After addView the params are LinearLayout.LayoutParams, since the parent is a
        // LinearLayout. setMargins takes pixels, so 8 and 2 do not scale with screen density.
        val params = tv.layoutParams as LayoutParams
        params.setMargins(8, 2, 8, 2)
        tv.layoutParams = params
    }

    /**
     * The video view is removed from any current parent first, because adding a view that still
     * has a parent throws IllegalStateException. At the end the share is shown through dvpCustom
     * with true as its second argument, while clCustomRenderer and the pin marker are hidden.
     */
    private fun addScreenSharePeer(screenShareParticipant: DyteJoinedMeetingParticipant) {
        val screenShareVideoView = screenShareParticipant.screenShareVideoView
        (screenShareVideoView.parent as? ViewGroup)?.removeView(screenShareVideoView)

        clCustomRenderer.removeAllViews()
        clCustomRenderer.addView(screenShareVideoView)
        screenShareVideoView.renderVideo()

        dvpCustom.refresh(screenShareParticipant, true)
        gone(clCustomRenderer)
        visible(dvpCustom)
        gone(ivPinned)
    }

    /**
     * Works like addScreenShareTagView, but a click shows the plugin's WebView instead of a
     * screenshare.
     */
    private fun addPluginTagView(plugin: DytePlugin) {
        val tv = DytePluginTagTextView(context)
        tv.text = plugin.name
        tv.setOnClickListener {
            addPluginView(plugin)
            for (childTV in llCustomRendererTags.children) {
                (childTV as DyteTagTextView).setUnSelected()
            }
            tv.setSelected()
        }
        llCustomRendererTags.addView(tv)
        val params = tv.layoutParams as LayoutParams
        params.setMargins(8, 2, 8, 2)
    }

    /**
     * Uses the cached WebView for this plugin id. If there is none, it takes plugin.pluginView and
     * caches it, so later calls reuse that view.
     */
    private fun addPluginView(plugin: DytePlugin) {
        val pluginWebView = pluginWebViews[plugin.id] ?: run {
            val view = plugin.pluginView
            pluginWebViews[plugin.id] = view
            view
        }

        // Clears the renderer, then detaches the WebView from any other parent so addView does not
        // throw. The MATCH_PARENT params below make the WebView fill the renderer.
        clCustomRenderer.removeAllViews()
        (pluginWebView.parent as? ViewGroup)?.removeView(pluginWebView)
        clCustomRenderer.addView(pluginWebView)

        pluginWebView.layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )

        visible(clCustomRenderer)
        gone(dvpCustom)
        gone(ivPinned)
    }

    /**
     * Activation stores the plugin's current view, replacing any cached one, and deactivation
     * drops the cache entry before the redraw. File requests are ignored.
     */
    private val pluginEventsListener = object : DytePluginEventsListener {
        override fun onPluginActivated(plugin: DytePlugin) {
            super.onPluginActivated(plugin)

            pluginWebViews[plugin.id] = plugin.pluginView

            refreshGrid()
        }

        override fun onPluginDeactivated(plugin: DytePlugin) {
            super.onPluginDeactivated(plugin)

            pluginWebViews.remove(plugin.id)

            refreshGrid()
        }

        override fun onPluginFileRequest(plugin: DytePlugin) {
        }

        override fun onPluginMessage(message: JsonObject) {
            super.onPluginMessage(message)
        }
    }

    /**
     * Presenters, meaning users for whom DyteUtils.canJoinStage returns true, get the presenter
     * title plus a message. Viewers get the viewer title and the message is hidden.
     */
    private fun showEmptyStageView() {
        visible(emptyStageView)
        if (DyteUtils.canJoinStage(meeting.localUser)) {
            emptyStageTitleTextView.setText(R.string.dytegrid_empty_stage_title_for_presenter)
            emptyStageMessageTextView.setText(R.string.dytegrid_empty_stage_message)
            visible(emptyStageMessageTextView)
        } else {
            emptyStageTitleTextView.setText(R.string.dytegrid_empty_stage_title_for_viewer)
            gone(emptyStageMessageTextView)
        }
    }


    private fun hideEmptyStageView() {
        gone(emptyStageView)
    }


    /** Shows [meeting]'s grid and follows its changes. */
    fun activate(meeting: DyteMobileClient?) {
        // A null meeting returns at once, leaving the previous meeting and its listeners
        // unchanged.
        this.meeting = meeting ?: return
        refresh()
    }

    /**
     * Draws first, then registers listeners. Removing the participant listener before adding it
     * keeps a single registration when refresh is called again.
     */
    fun refresh(force: Boolean = false) {
        refreshGrid(force)

        meeting.removeParticipantEventsListener(participantEventsListener)
        meeting.addParticipantEventsListener(participantEventsListener)

        meeting.addPluginEventsListener(pluginEventsListener)
    }

    /**
     * Starts as ACTIVE, so the first refreshHorizontalPeers builds a new strip adapter.
     */
    private var mode = MODE_ACTIVE

    private val peerHelper = PeerHelper()

    /**
     * Styles only the empty-stage panel: the video background color, and a corner radius of token
     * size THREE scaled by display density. It can run before activate because it only uses views
     * assigned in init.
     */
    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        val drawable = GradientDrawable()
        drawable.setColor(designTokens.colors.videoBackground)
        drawable.cornerRadius =
            designTokens.borderRadius.getRadius(
                DyteBorderRadiusToken.BorderRadiusSize.THREE,
                displayDensity
            )

        emptyStageView.background = drawable

        emptyStageTitleTextView.setTextColor(designTokens.colors.text.onBackground.shade1000)
        emptyStageMessageTextView.setTextColor(designTokens.colors.text.onBackground.shade1000)
    }
}
