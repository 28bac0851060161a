/*
 * Lists plugins in a ListAdapter. The item callback matches plugins by id and treats their
 * contents as always changed. Each view holder sets its rounded background, name, active marker
 * and click on every bind.
 */
package dyte.io.uikit.screens.plugins

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import io.dyte.core.feat.DytePlugin

/**
 * One row a plugin, with its name and whether it is active; a tap hands the plugin on.
 */
class PluginListAdapter(private val onPluginClick: (DytePlugin) -> Unit) :
    ListAdapter<DytePlugin, PluginListAdapter.PluginViewHolder>(object : DiffUtil.ItemCallback<DytePlugin>() {
        override fun areItemsTheSame(oldItem: DytePlugin, newItem: DytePlugin) = oldItem.id == newItem.id
        /**
         * Always false, so a plugin that stays in a newly submitted list is rebound each time and
         * picks up a changed name or active state.
         */
        override fun areContentsTheSame(oldItem: DytePlugin, newItem: DytePlugin) = false
    }) {

    inner class PluginViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.plugin_text_view_name)
        private val active: View = view.findViewById(R.id.plugin_text_view_active)

        fun bind(plugin: DytePlugin) {
            ViewUtils.setBackground(itemView, tokens.borderRadius, tokens.colors.background.shade900)
            name.text = plugin.name
            // The marker is set to gone rather than invisible when the plugin is inactive, so it
            // takes no space.
            active.visibility = if (plugin.isActive) View.VISIBLE else View.GONE
            // Replaced on each bind so that a recycled row reports the plugin it now shows.
            itemView.setOnClickListener { onPluginClick(plugin) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PluginViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_plugin, parent, false))

    override fun onBindViewHolder(holder: PluginViewHolder, position: Int) = holder.bind(getItem(position))
}
