/*
 * Shows the meeting as swipeable pages in a ViewPager2 and rebuilds those pages from GridHelper
 * whenever the meeting reports participant, screenshare or plugin changes. The init step inflates
 * the layout, finds the pager and tab strip, and hooks page selection, but no adapter exists until
 * refreshGrid runs. That makes refresh() the required first call: it builds the adapter, submits
 * pages and registers both listeners. Detaching from the window removes the listeners, and
 * reattaching calls refresh() again, but only if a refresh had already created an adapter.
 */
package dyte.io.uikit.molecules.dytegrid

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.utils.ViewUtils.gone
import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.feat.DytePlugin
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteRoomParticipants
import io.dyte.core.models.DyteScreenShareMeetingParticipant
import kotlinx.serialization.json.JsonObject

class DyteGridView : LinearLayout {
    /**
     * Although lazy, the meeting is first read during construction, because init calls
     * refreshTabIndicators, so DyteUIKitBuilder must already hold a meeting when this view is
     * created.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.dyteUIKit.meeting }
    private val pageHelper: GridHelper = GridHelper()

    /**
     * Assigned only inside refreshGrid, so refreshSelf, pin events and page selection read it only
     * after a refresh has run.
     */
    private lateinit var adapter: GridPagesAdapter
    private lateinit var vpPages: ViewPager2
    private lateinit var tabLayout: TabLayout

    /**
     * Plugin activation or deactivation can add or remove the extra page GridHelper puts first, so
     * both events rebuild the page list on the current adapter.
     */
    private val pluginEventsListener = object : DytePluginEventsListener {
        override fun onPluginActivated(plugin: DytePlugin) {
            super.onPluginActivated(plugin)
            refreshGrid()
        }

        override fun onPluginDeactivated(plugin: DytePlugin) {
            super.onPluginDeactivated(plugin)
            refreshGrid()
        }

        override fun onPluginFileRequest(plugin: DytePlugin) {
        }

        override fun onPluginMessage(message: JsonObject) {
            super.onPluginMessage(message)
        }
    }

    private val participantEventsListener = object : DyteParticipantEventsListener {
        override fun onAudioUpdate(
            audioEnabled: Boolean,
            participant: DyteMeetingParticipant,
        ) {
            super.onAudioUpdate(audioEnabled, participant)
        }

        // Passing true installs a brand-new adapter, so every page is bound again after a
        // screenshare change.
        override fun onScreenSharesUpdated() {
            super.onScreenSharesUpdated()
            refreshGrid(true)
            refreshTabIndicators()
        }

        override fun onVideoUpdate(
            videoEnabled: Boolean,
            participant: DyteMeetingParticipant,
        ) {
            super.onVideoUpdate(videoEnabled, participant)
        }

        // Rebuilding also runs the step-back check in refreshGrid, which matters when this change
        // empties the current page.
        override fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {
            super.onActiveParticipantsChanged(active)
            refreshGrid()
            refreshTabIndicators()
        }

        override fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
            super.onActiveSpeakerChanged(participant)
        }

        override fun onNoActiveSpeaker() {
            super.onNoActiveSpeaker()
        }

        override fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantJoin(participant)
        }

        override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantLeave(participant)
        }

        // Pinning or unpinning only rebinds the first page instead of rebuilding the whole list.
        override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantPinned(participant)
            refreshActiveAndPinnedParticipant()
        }

        override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
            super.onParticipantUnpinned(participant)
            refreshActiveAndPinnedParticipant()
        }

        override fun onScreenShareEnded(participant: DyteScreenShareMeetingParticipant) {
            super.onScreenShareEnded(participant)
        }

        override fun onScreenShareStarted(participant: DyteScreenShareMeetingParticipant) {
            super.onScreenShareStarted(participant)
        }

        override fun onUpdate(participants: DyteRoomParticipants) {
            super.onUpdate(participants)
        }
    }

    /**
     * Position 0 is the auto page when a screenshare or plugin is active, and the peers page
     * otherwise.
     */
    private fun refreshActiveAndPinnedParticipant() {
        adapter.notifyItemChanged(0)
    }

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

    private fun refreshTabIndicators() {
        meeting.participants.screenshares.isEmpty()
        meeting.plugins.active.isEmpty()
        meeting.participants.pageCount

        tabLayout.gone()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context) {
        inflate(context, R.layout.view_grid, this)
        vpPages = findViewById(R.id.rvPeers)
        tabLayout = findViewById(R.id.tab_layout)

        // Rebinding the newly selected page lets it show the participants of the page now in view.
        vpPages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                refreshTabIndicators()
                adapter.notifyItemChanged(position)
            }
        })
        // This runs before any adapter exists, so it touches only the meeting and the tab strip.
        refreshTabIndicators()
    }

    /**
     * A new adapter is made when the pager has none or when the caller forces one. Otherwise the
     * existing adapter just receives the new page list.
     */
    private fun refreshGrid(newAdapter: Boolean = false) {
        when {
            vpPages.adapter == null || newAdapter -> {
                adapter = GridPagesAdapter()
                vpPages.adapter = adapter
            }
        }
        /* If no participants are on the current page, go back one page */
        if (meeting.participants.active.isEmpty()) {
            // For example, with page number 2 and an empty active list, setPage(1) is called. At
            // page 0 nothing changes.
            run {
                val currentPageNumber = meeting.participants.currentPageNumber
                if (currentPageNumber > 0) meeting.participants.setPage(currentPageNumber - 1)
            }
        }

        // GridHelper reads the meeting state again here, so the list reflects any page change made
        // just above.
        adapter.submitList(pageHelper.getPages())
    }

    /**
     * Public entry point that must run before refreshSelf. It leaves the adapter created and both
     * listeners registered.
     */
    fun refresh() {
        refreshGrid()
        refreshTabIndicators()
        // Removing first means repeated refresh() calls register each listener once.
        removeListeners()
        meeting.addParticipantEventsListener(participantEventsListener)
        meeting.addPluginEventsListener(pluginEventsListener)
    }

    private fun removeListeners() {
        meeting.removeParticipantEventsListener(participantEventsListener)
        meeting.removePluginEventsListener(pluginEventsListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A grid refreshed before it left the window registers again and catches up.
        if (vpPages.adapter != null) refresh()
    }

    /**
     * The adapter check skips listener removal when refresh() never ran, since no listeners were
     * added in that case.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (vpPages.adapter != null) removeListeners()
    }

    /**
     * Rebinds every page without rebuilding the page list. Calling it before the first refresh()
     * throws, because the adapter is still uninitialised.
     */
    fun refreshSelf() {
        adapter.notifyDataSetChanged()
    }
}
