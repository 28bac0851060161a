/*
 * Displays meeting grid pages in a RecyclerView, where each page is either an active page or a
 * peers page. The active page shows one screenshare or plugin with a tag strip for switching
 * between sources, plus a floating peer view. The peers page lays participants out on a 12-column
 * grid. getItemViewType picks the holder type, onCreateViewHolder inflates its layout, and
 * onBindViewHolder calls bindData, which reads live state from DyteUIKitBuilder.meeting rather
 * than from the GridPage item.
 */
package dyte.io.uikit.molecules.dytegrid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DytePluginTagTextView
import dyte.io.uikit.atoms.DyteScreenShareTagTextView
import dyte.io.uikit.atoms.DyteTagTextView
import dyte.io.uikit.molecules.DyteVideoPeer
import dyte.io.uikit.utils.ViewUtils

import io.dyte.core.feat.DytePlugin
import io.dyte.core.models.DyteScreenShareMeetingParticipant

import java.util.HashMap
import dyte.io.uikit.view.dytegrid.GridChildData
import dyte.io.uikit.view.dytegrid.GridPage
import dyte.io.uikit.view.dytegrid.GridPageDiffUtil
import dyte.io.uikit.view.dytegrid.PeerHelper
import dyte.io.uikit.view.dytegrid.PeersPageAdapter

class GridPagesAdapter : ListAdapter<GridPage, GridPagesAdapter.GridPageHolder>(GridPageDiffUtil()) {

    /**
     * bindData takes no arguments, so each holder fetches its own data from the meeting on every
     * bind.
     */
    abstract class GridPageHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindData()
    }

    class ActivePageViewHolder(view: View) : GridPageHolder(view) {

        private val llScreenShareContainer: View = view.findViewById(R.id.llScreenshareContainer)
        private val llScreenShareTags: LinearLayout = view.findViewById(R.id.llScreenShareTags)
        private val clSS: RelativeLayout = view.findViewById(R.id.clScreenshare)
        private val dpvFloating: DyteVideoPeer = view.findViewById(R.id.dvpFloating)
        /**
         * Keyed by plugin id, so switching back to a plugin reuses the WebView created the first
         * time.
         */
        private val pluginWebViews: HashMap<String, WebView> = HashMap()

        /**
         * Lazy, so the meeting is read on first bind instead of when the holder is constructed.
         */
        private val meeting by lazy { DyteUIKitBuilder.meeting }

        private fun addScreenShareTagView(participant: DyteScreenShareMeetingParticipant) {
            DyteScreenShareTagTextView(itemView.context).apply {
                this.text = participant.name
                // A click shows this screenshare, clears selection on every tag in the strip, then
                // selects only this one.
                setOnClickListener {
                    addScreenSharePeer(participant)
                    llScreenShareTags.children.forEach {
                        (it as DyteTagTextView).setUnSelected()
                    }
                    setSelected()
                }
                llScreenShareTags.addView(this)
            }.layoutParams = (llScreenShareTags.children.last().layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(8, 2, 8, 2)
            }
        }

        private fun addScreenSharePeer(screenShareParticipant: DyteScreenShareMeetingParticipant) {
            // The view is detached from any current parent first, because adding a view that still
            // has a parent throws IllegalStateException.
            val peer = screenShareParticipant.screenShareVideoView
            (peer.parent as? ViewGroup)?.let { parent ->
                parent.removeView(peer)
            }
            // Clearing clSS first keeps exactly one source on screen.
            clSS.removeAllViews()
            clSS.addView(peer)
            peer.renderVideo()
        }

        private fun addPluginTagView(plugin: DytePlugin) {
            DytePluginTagTextView(itemView.context).apply {
                this.text = plugin.name
                // Uses the same select-one pattern as the screenshare tags.
                setOnClickListener {
                    addPluginView(plugin)
                    llScreenShareTags.children.forEach {
                        (it as DyteTagTextView).setUnSelected()
                    }
                    setSelected()
                }
                llScreenShareTags.addView(this)
                (layoutParams as LinearLayout.LayoutParams).setMargins(8, 2, 8, 2)
            }
        }

        private fun addPluginView(dytePlugin: DytePlugin) {
            // A WebView is taken from pluginView only when the id is not yet cached; later calls
            // reuse the cached instance.
            var webView = pluginWebViews[dytePlugin.id]
            if (webView == null) {
                webView = dytePlugin.pluginView
                pluginWebViews[dytePlugin.id] = webView
            }
            clSS.removeAllViews()
            (webView.parent as? ViewGroup)?.removeView(webView)
            clSS.addView(webView)
            webView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        /**
         * The pinned participant wins over the active speaker for the floating view, and the view
         * is hidden only when both are null. When screenshares and plugins are both empty, none of
         * the branches below runs, so the container and tags keep their previous visibility.
         */
        override fun bindData() {
            val screenshares = meeting.participants.screenshares
            val dytePlugins = meeting.plugins.active
            val pinnedParticipant = meeting.participants.pinned
            if (pinnedParticipant != null) {
                ViewUtils.visible(dpvFloating)
                dpvFloating.refresh(pinnedParticipant)
            } else {
                ViewUtils.gone(dpvFloating)
            }
            if (pinnedParticipant == null) {
                val activeParticipant = meeting.participants.activeSpeaker
                if (activeParticipant != null) {
                    ViewUtils.visible(dpvFloating)
                    dpvFloating.refresh(activeParticipant)
                } else {
                    ViewUtils.gone(dpvFloating)
                }
            }
            // With only screenshares, a single share hides the tag strip. Two or more rebuild the
            // tags, and clicking the first one shows and selects it.
            if (screenshares.isNotEmpty() && dytePlugins.isEmpty()) {
                if (screenshares.size == 1) {
                    ViewUtils.gone(llScreenShareTags)
                } else {
                    llScreenShareTags.removeAllViews()
                    screenshares.forEach(this::addScreenShareTagView)
                    ViewUtils.visible(llScreenShareTags)
                    // performClick runs the tag's listener, which renders the first screenshare
                    // and marks its tag selected.
                    llScreenShareTags.children.first().performClick()
                }
                addScreenSharePeer(screenshares.first())
                ViewUtils.visible(llScreenShareContainer)
            }
            // Mirrors the screenshare-only branch, but for plugins.
            if (screenshares.isEmpty() && dytePlugins.isNotEmpty()) {
                if (dytePlugins.size == 1) {
                    ViewUtils.gone(llScreenShareTags)
                } else {
                    llScreenShareTags.removeAllViews()
                    dytePlugins.forEach(this::addPluginTagView)
                    ViewUtils.visible(llScreenShareTags)
                    llScreenShareTags.children.first().performClick()
                }
                addPluginView(dytePlugins.first())
                ViewUtils.visible(llScreenShareContainer)
            }
            if (screenshares.isNotEmpty() && dytePlugins.isNotEmpty()) {
                // Plugin tags are added before screenshare tags, so the first click shows the
                // first plugin. For example, with 1 plugin and 2 screenshares, the strip has 3
                // tags and the plugin is displayed.
                llScreenShareTags.removeAllViews()
                dytePlugins.forEach(this::addPluginTagView)
                screenshares.forEach(this::addScreenShareTagView)
                ViewUtils.visible(llScreenShareTags)
                llScreenShareTags.children.first().performClick()
                ViewUtils.visible(llScreenShareContainer)
            }
        }
    }

    class PageViewHolder(view: View) : GridPageHolder(view) {

        private val meeting by lazy { DyteUIKitBuilder.meeting }

        private lateinit var adapter: PeersPageAdapter

        private val peerHelper: PeerHelper = PeerHelper()
        private val rvPeers: RecyclerView = view.findViewById(R.id.rvPeers)

        private var currentChilds: List<GridChildData>? = null

        /**
         * Rebuilds the span layout on every bind, then hands the new child list to the inner
         * adapter for diffing.
         */
        override fun bindData() {
            val participants = meeting.participants.active
            val newChilds = peerHelper.getChilds(participants)
            // 12-column grid; each child declares how many columns it spans
            val layoutManager = GridLayoutManager(rvPeers.context, 12)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position >= newChilds.size) {
                        2
                    } else newChilds[position].span
                }
            }
            rvPeers.layoutManager = layoutManager
            // The inner adapter is created once per holder; later binds reuse it and only submit
            // new lists.
            if (rvPeers.adapter == null) {
                adapter = PeersPageAdapter()

                rvPeers.layoutManager = layoutManager
                rvPeers.adapter = adapter
            }

            (rvPeers.layoutManager as GridLayoutManager).spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return adapter.currentList[position].span
                    }
                }
            adapter.submitList(newChilds)
        }
    }

    /**
     * View type 0 inflates the active page and 1 inflates the peers page; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridPageHolder {
        return when (viewType) {
            0 -> {
                ActivePageViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.grid_active_page, parent, false)
                )
            }
            1 -> PageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.grid_peers_page, parent, false)
            )
            else -> throw IllegalArgumentException("un-supported view type $viewType")
        }
    }

    /**
     * The position is unused because bindData pulls state from the meeting.
     */
    override fun onBindViewHolder(holder: GridPageHolder, position: Int) {
        holder.bindData()
    }

    override fun getItemViewType(position: Int): Int {
        // There is no else branch, so these two cases cover every GridPage, and the returned
        // numbers must match onCreateViewHolder.
        return when (getItem(position)) {
            GridPage.GridAutoPage -> 0
            is GridPage.GridPeersPage -> 1
        }
    }
}
