/*
 * Shows the active participants of a meeting as a paged grid in a twelve-column RecyclerView, with
 * page tabs and, on page 0 only, a panel above the grid for screen shares and active plugins.
 * After construction, nothing is shown or listened to until refresh() is called. refresh() builds
 * the grid, fills the panel and registers the meeting listeners. Participant and plugin events
 * later re-enter refreshGrid or refreshScreenShareAndActivePlugins, and the second always ends by
 * calling the first. Horizontal swipes on the grid change the meeting's current page. Attaching
 * and detaching the view re-registers or removes the listeners, but only once refresh has set an
 * adapter.
 */
package dyte.io.uikit.molecules.dytegrid

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DytePluginTagTextView
import dyte.io.uikit.atoms.DyteScreenShareTagTextView
import dyte.io.uikit.atoms.DyteTagTextView
import dyte.io.uikit.utils.ViewUtils
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.GridPagesInfo
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteMeetingParticipant
import io.dyte.core.models.DytePlugin
import io.dyte.core.models.DyteRoomParticipants
import kotlinx.serialization.json.JsonObject
import kotlin.math.abs
import dyte.io.uikit.view.dytegrid.PeerHelper

class GridView : LinearLayout {
    /**
     * Each constructor calls init, so the layout is inflated and the views are bound whichever
     * constructor the inflater picks.
     */
    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        init()
    }

    /**
     * Not resolved during construction; the first access comes from refresh or from a swipe.
     */
    private val meeting: DyteMobileClient by lazy(GridMeetingLookup)
    private lateinit var rvPeers: RecyclerView
    private lateinit var adapter: GridRecyclerAdapter
    private val gridHelper = PeerHelper()
    private lateinit var tabLayout : TabLayout
    private lateinit var llScreenShareContainer : View
    private lateinit var llScreenShareTags : LinearLayout
    private lateinit var clSS : FrameLayout
    /**
     * Holds one WebView per plugin id, created on first display and reused when that plugin is
     * shown again, so it keeps whatever the plugin loaded.
     */
    private val pluginWebViews = HashMap<String, WebView>()

    /**
     * Removes all tabs before adding new ones, so repeated calls don't pile up. Invisible rather
     * than gone keeps the tab row's space when there is one page. Example: pageCount 3 with
     * currentPageNumber 1 gives three tabs with the second selected.
     */
    private fun refreshTabIndicators() {
        if (!meeting.participants.shouldShowPaginator()) {
            ViewUtils.invisible(tabLayout)
            return
        }
        tabLayout.removeAllTabs()
        ViewUtils.visible(tabLayout)

        for (i in 0 until meeting.participants.pageCount) {
            val tab = tabLayout.newTab()
            tabLayout.addTab(tab)

            if (i == meeting.participants.currentPageNumber) {
                tab.select()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        inflate(context, R.layout.view_grid, this)
        rvPeers = findViewById(R.id.rvPeers)
        tabLayout = findViewById(R.id.tab_layout)

        llScreenShareContainer = findViewById(R.id.llScreenshareContainer)
        llScreenShareTags = findViewById(R.id.llScreenShareTags)
        clSS = findViewById(R.id.clScreenshare)

        // a horizontal swipe of more than 100px switches the grid page
        rvPeers.setOnTouchListener(object : OnTouchListener {
            // These two fields live in the listener object, so the x recorded on ACTION_DOWN is
            // still there when ACTION_UP arrives.
            var downX = 0
            var upX = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                println("DyteMobileClient | GridView onTouch ")
                if (event.action == MotionEvent.ACTION_DOWN) {
                    println("DyteMobileClient | GridView onTouch action down")
                    downX = event.x.toInt()
                    // Consuming ACTION_DOWN is what makes Android deliver the later ACTION_UP to
                    // this listener. It also keeps the RecyclerView's own handler from getting it.
                    return true
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    println("DyteMobileClient | GridView onTouch action up")
                    upX = event.x.toInt()
                    // Example: down at 300 and up at 450 gives +150, a right swipe to the previous
                    // page. Down at 450 and up at 300 gives -150, whose absolute value 150 makes a
                    // left swipe to the next page. A move of 100px or less does nothing.
                    if (upX - downX > 100) {
                        processRightSwipe()
                    } else if (abs(downX - upX) > 100) {
                        processLeftSwipe()
                    }
                    return true
                }
                // Other actions, such as ACTION_MOVE, go on to the RecyclerView's normal handling.
                return false
            }
        })
    }

    /**
     * Listeners are removed first, so calling refresh again registers each of them once.
     */
    fun refresh() {
        // refreshScreenShareAndActivePlugins also ends in refreshGrid, here with a new adapter
        // whenever a screen share or plugin is present, so the grid can be rebuilt twice in one
        // refresh.
        refreshGrid()
        refreshScreenShareAndActivePlugins()

        removeListeners()
        meeting.addParticipantEventsListener(participantEventsListener)
        meeting.addSelfEventsListener(selfEventsListener)
        meeting.addPluginEventsListener(pluginEventsListener)
    }

    private fun removeListeners() {
        meeting.removeParticipantEventsListener(participantEventsListener)
        meeting.removeSelfEventsListener(selfEventsListener)
        meeting.removePluginEventsListener(pluginEventsListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A grid refreshed before it left the window registers again and catches up.
        if (rvPeers.adapter != null) refresh()
    }

    /**
     * A null adapter means refresh never ran, so there is nothing registered to remove.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (rvPeers.adapter != null) removeListeners()
    }


    /**
     * With newAdapter true, or on the first call, a new GridRecyclerAdapter replaces the old one.
     * Otherwise the existing adapter gets the new list. A new GridLayoutManager is installed on
     * every call.
     */
    private fun refreshGrid(newAdapter: Boolean = false) {
        val participants = meeting.participants.active
        val childs = gridHelper.getChilds(participants)
        val gridLayoutManager = GridLayoutManager(context, 12)

        // The first call always takes this branch, which initializes the lateinit adapter before
        // submitList uses it.
        if (rvPeers.adapter == null || newAdapter) {
            adapter = GridRecyclerAdapter()
            rvPeers.adapter = adapter
        }

        // The span lookup is built from the same childs list passed to the adapter, so span sizes
        // line up with item positions in the twelve-column grid.
        gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(childs)
        rvPeers.layoutManager = gridLayoutManager

        adapter.submitList(childs)
        // Tabs are rebuilt on every grid refresh, so a change in page count or current page shows
        // up as soon as the grid changes.
        refreshTabIndicators()
    }

    /**
     * Only onActiveParticipantsChanged and onScreenSharesUpdated do work here; every other
     * override just defers to the interface default.
     */
    private val participantEventsListener = object : DyteParticipantEventsListener {
        override fun onActiveParticipantsChanged(active: List<DyteMeetingParticipant>) {
            super.onActiveParticipantsChanged(active)

            // Reads the list from meeting.participants rather than from the callback argument. Off
            // page 0 the panel is hidden and the grid redrawn. On page 0,
            // refreshScreenShareAndActivePlugins hides or shows the panel and redraws the grid
            // itself.
            if (meeting.participants.currentPageNumber != 0) {
                ViewUtils.gone(llScreenShareContainer)
                refreshGrid()
            }
            else
                refreshScreenShareAndActivePlugins()
        }

        override fun audioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.audioUpdate(audioEnabled, participant)
        }

        override fun onActiveSpeakerChanged(participant: DyteMeetingParticipant) {
            super.onActiveSpeakerChanged(participant)
        }

        override fun onNoActiveSpeaker() {
            super.onNoActiveSpeaker()
        }

        override fun onParticipantJoin(participant: DyteMeetingParticipant) {
            super.onParticipantJoin(participant)
        }

        override fun onParticipantLeave(participant: DyteMeetingParticipant) {
            super.onParticipantLeave(participant)

        }

        override fun onParticipantPinned(participant: DyteMeetingParticipant) {
            super.onParticipantPinned(participant)
        }

        override fun onParticipantUnpinned() {
            super.onParticipantUnpinned()
        }

        override fun onParticipantUpdated(participant: DyteMeetingParticipant) {
            super.onParticipantUpdated(participant)
        }

        override fun onParticipantsUpdated(participants: DyteRoomParticipants, gridPagesInfo: GridPagesInfo) {
            super.onParticipantsUpdated(participants, gridPagesInfo)
        }

        override fun onScreenSharesUpdated() {
            super.onScreenSharesUpdated()
            refreshScreenShareAndActivePlugins()
        }

        override fun onUpdate(participants: DyteRoomParticipants) {
            super.onUpdate(participants)

        }

        override fun videoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) {
            super.videoUpdate(videoEnabled, participant)
        }

        override fun onWaitListParticipantAccepted(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantAccepted(participant)
        }

        override fun onWaitListParticipantClosed(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantClosed(participant)
        }

        override fun onWaitListParticipantJoined(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantJoined(participant)
        }

        override fun onWaitListParticipantRejected(participant: DyteMeetingParticipant) {
            super.onWaitListParticipantRejected(participant)
        }
    }

    private val selfEventsListener = object : DyteSelfEventsListener {

    }

    /**
     * Plugin activation and deactivation both rerun the panel logic, which rebuilds the tag row
     * and the grid.
     */
    private val pluginEventsListener = object : DytePluginEventsListener {
        override fun onPluginActivated(plugin: DytePlugin) {
            super.onPluginActivated(plugin)
            refreshScreenShareAndActivePlugins()
        }

        override fun onPluginDeactivated(plugin: DytePlugin) {
            super.onPluginDeactivated(plugin)
            refreshScreenShareAndActivePlugins()
        }

        override fun onPluginFileRequest(plugin: DytePlugin) {

        }

        override fun onPluginMessage(message: JsonObject) {
            super.onPluginMessage(message)
        }
    }

    /**
     * canGoPreviousPage stops a right swipe on the first page. The grid is not redrawn in this
     * method.
     */
    private fun processRightSwipe() {
        println("DyteMobileClient | GridView processRightSwipe ")
        if (!meeting.participants.canGoPreviousPage()) return
        meeting.participants.setPage(meeting.participants.currentPageNumber - 1)
    }

    private fun processLeftSwipe() {
        println("DyteMobileClient | GridView processLeftSwipe ")
        if (!meeting.participants.canGoNextPage()) return
        meeting.participants.setPage(meeting.participants.currentPageNumber + 1)
    }

    /**
     * Exactly one of the four emptiness cases below applies. Off page 0 the method returns early,
     * and the grid is not refreshed by this method.
     */
    private fun refreshScreenShareAndActivePlugins() {
        if (meeting.participants.currentPageNumber != 0) {
            println("DyteMobileClient | GridView refreshScreenShareAndActivePlugins not 0th page")
            ViewUtils.gone(llScreenShareContainer)
            return
        }

        val screenSharePeers = meeting.participants.screenshares
        val plugins = meeting.plugins.active

        // Passed to refreshGrid as newAdapter, so a new adapter is built whenever screen shares or
        // plugins are present. With neither, the existing one is kept.
        var shouldRefreshGrid = true

        if (screenSharePeers.isEmpty() && plugins.isEmpty()) {
            ViewUtils.gone(llScreenShareContainer)
            shouldRefreshGrid = false
        }

        if (screenSharePeers.isNotEmpty() && plugins.isEmpty()) {
            // A single share needs no tag row to choose between.
            if (screenSharePeers.size == 1) {
                ViewUtils.gone(llScreenShareTags)
            }
            else {
                llScreenShareTags.removeAllViews()
                screenSharePeers.forEach {
                    addScreenShareTagView(it)
                }
                ViewUtils.visible(llScreenShareTags)
                // Clicking the first tag runs its listener, which shows that content and marks
                // only that tag selected. Example: two shares give two tags, and the first share
                // is displayed.
                llScreenShareTags.children.first().performClick()
            }
            addScreenSharePeer(screenSharePeers.first())
            ViewUtils.visible(llScreenShareContainer)
        }

        if (screenSharePeers.isEmpty() && plugins.isNotEmpty()) {
            if (plugins.size == 1) {
                ViewUtils.gone(llScreenShareTags)
            }
            else {
                llScreenShareTags.removeAllViews()
                plugins.forEach {
                    addPluginTagView(it)
                }
                ViewUtils.visible(llScreenShareTags)
                llScreenShareTags.children.first().performClick()
            }
            addPluginView(plugins.first())
            ViewUtils.visible(llScreenShareContainer)
        }

        if (screenSharePeers.isNotEmpty() && plugins.isNotEmpty()) {
            // Plugin tags are added before screen-share tags, so the first click displays the
            // first plugin. No direct add call is needed in this case.
            llScreenShareTags.removeAllViews()
            plugins.forEach {
                addPluginTagView(it)
            }
            screenSharePeers.forEach {
                addScreenShareTagView(it)
            }
            ViewUtils.visible(llScreenShareTags)
            llScreenShareTags.children.first().performClick()

            ViewUtils.visible(llScreenShareContainer)
        }

        refreshGrid(shouldRefreshGrid)
    }

    /**
     * The click handler's cast assumes every child of llScreenShareTags is a DyteTagTextView. That
     * holds because only the two add-tag methods put views there.
     */
    private fun addPluginTagView(plugin: DytePlugin) {
        val tagView = DytePluginTagTextView(context)
        tagView.setText(plugin.name)
        tagView.setOnClickListener {
            addPluginView(plugin)
            llScreenShareTags.children.forEach {
                (it as DyteTagTextView).setUnSelected()
            }
            tagView.setSelected()
        }
        llScreenShareTags.addView(tagView)

        // Within this LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
        // which matches the tag row's type. The margins are raw pixels.
        val params = tagView.layoutParams as LayoutParams
        params.setMargins(8, 2, 8, 2)
    }

    private fun addScreenShareTagView(participant: DyteMeetingParticipant) {
        val tagView = DyteScreenShareTagTextView(context)
        tagView.setText(participant.name)
        tagView.setOnClickListener {
            addScreenSharePeer(participant)
            llScreenShareTags.children.forEach {
                (it as DyteTagTextView).setUnSelected()
            }
            tagView.setSelected()
        }
        llScreenShareTags.addView(tagView)

        val params = tagView.layoutParams as LayoutParams
        params.setMargins(8, 2, 8, 2)
        tagView.layoutParams = params
    }

    /**
     * A view can have only one parent, and addView throws if it already has one. So the video view
     * is detached first, and the container is cleared so only one item shows at a time.
     */
    private fun addScreenSharePeer(screenShareParticipant: DyteMeetingParticipant) {
        val screenShareView = screenShareParticipant.videoView

        val parent = screenShareView.parent as? ViewGroup
        parent?.removeView(screenShareView)

        clSS.removeAllViews()
        clSS.addView(screenShareView)

        screenShareView.render()
    }

    /**
     * setPluginView is called only when the WebView is first created for a plugin id. Later
     * selections reuse the cached view, detached from any previous parent before being added to
     * fill the container.
     */
    private fun addPluginView(dytePlugin: DytePlugin) {
        var pluginView = pluginWebViews[dytePlugin.id]
        if (pluginView == null) {
            pluginView = WebView(context)
            dytePlugin.setPluginView(pluginView)
            pluginWebViews[dytePlugin.id] = pluginView
        }

        clSS.removeAllViews()
        val parent = pluginView.parent as? ViewGroup
        parent?.removeView(pluginView)
        clSS.addView(pluginView)

        pluginView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
