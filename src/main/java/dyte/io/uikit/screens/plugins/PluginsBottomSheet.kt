/*
 * Shows the meeting's plugins in a full-height bottom sheet and lets the user switch one on or off
 * with a tap, after which the sheet closes. onCreateDialog sets up the expanded layout for when
 * the dialog is shown. onViewCreated then builds the header and the list, registers the plugin
 * listener and fills the list once. Activation and deactivation events call refreshList again
 * until onDestroyView removes the listener. The lateinit views and adapter are set in
 * setUpChildViews, so they exist before any refreshList call.
 */
package dyte.io.uikit.screens.plugins

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.utils.RVItemVerticalDecoration
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.feat.DytePlugin
import kotlinx.serialization.json.JsonObject

class PluginsBottomSheet : BottomSheetDialogFragment() {
    private lateinit var pluginsRecyclerView: RecyclerView

    private lateinit var pluginListAdapter: PluginListAdapter

    private lateinit var noPluginsTextView: TextView

    /**
     * Resolved on first use, which is in onViewCreated, so DyteUIKitBuilder.meeting must already
     * be set by the time the view is created.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.meeting }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.bottom_sheet_plugins, container, false)

    /**
     * Only activation and deactivation redraw the list. Plugin messages and file requests change
     * nothing in this sheet.
     */
    private val pluginEventsListener =
        object : DytePluginEventsListener {
            override fun onPluginActivated(plugin: DytePlugin) {
                super.onPluginActivated(plugin)
                refreshList()
            }

            override fun onPluginDeactivated(plugin: DytePlugin) {
                super.onPluginDeactivated(plugin)
                refreshList()
            }

            override fun onPluginMessage(message: JsonObject) {
                super.onPluginMessage(message)
            }

            override fun onPluginFileRequest(plugin: DytePlugin) {
            }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Show the sheet fully expanded at screen height, without dragging
        dialog.setOnShowListener {
            // If the design_bottom_sheet frame cannot be found, the show listener returns early
            // and the dialog keeps its default bottom-sheet behaviour.
            val bottomSheet =
                (dialog as BottomSheetDialog)
                    .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener

            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            behavior.isDraggable = false
            val layoutParams = bottomSheet.layoutParams
            // Resources.getSystem() gives the height of the whole display, not the height of this
            // window, so the sheet may be taller than the area it is drawn in.
            layoutParams.height = Resources.getSystem().displayMetrics.heightPixels
            bottomSheet.layoutParams = layoutParams
        }

        return dialog
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The cast holds because BottomSheetDialogFragment's onCreateDialog returns a
        // BottomSheetDialog. requireDialog throws if the fragment is hosted without a dialog.
        val dialog = requireDialog() as BottomSheetDialog
        dialog.setDismissWithAnimation(true)

        setUpHeader(view)
        setUpChildViews(view)
        // Registered before the first refresh so activations that happen while the sheet is open
        // redraw the list; onDestroyView removes it with the view.
        meeting.addPluginEventsListener(pluginEventsListener)
        refreshList()
    }

    /**
     * The listener is removed before the view is torn down, so refreshList is not called on views
     * that no longer exist.
     */
    override fun onDestroyView() {
        meeting.removePluginEventsListener(pluginEventsListener)
        super.onDestroyView()
    }

    private fun setUpHeader(view: View) {
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Plugins"

        val buttonClose = view.findViewById<ImageButton>(R.id.header_button_close)
        buttonClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setUpChildViews(view: View) {
        pluginsRecyclerView = view.findViewById(R.id.plugins_recycler_view)
        noPluginsTextView = view.findViewById(R.id.plugins_text_view_no_plugins)

        // A tap on an active plugin deactivates it and a tap on an inactive plugin activates it.
        // The sheet is dismissed right after that call.
        pluginListAdapter = PluginListAdapter { plugin ->
            if (plugin.isActive) {
                plugin.deactivate()
            } else {
                plugin.activate()
            }
            dismiss()
        }

        pluginsRecyclerView.adapter = pluginListAdapter
        pluginsRecyclerView.addItemDecoration(
            RVItemVerticalDecoration(resources.getDimensionPixelSize(R.dimen.dyte_vertical_spacing_16)),
        )
    }

    /**
     * Reads the plugin list fresh on each call. When the list is empty, the placeholder text is
     * shown and the adapter's previous list is left untouched, only hidden.
     */
    private fun refreshList() {
        val pluginList = meeting.plugins.all
        if (pluginList.isNotEmpty()) {
            noPluginsTextView.visibility = View.GONE
            pluginsRecyclerView.visibility = View.VISIBLE
            // Copying into a new ArrayList gives the adapter a separate list object on every
            // refresh.
            pluginListAdapter.submitList(ArrayList(pluginList))
        } else {
            noPluginsTextView.visibility = View.VISIBLE
            pluginsRecyclerView.visibility = View.GONE
        }
    }
}
