// Stand-in for the meeting SDK: the meeting's plugins, waitlisted participants and the participant alias (no server here).
package io.dyte.core.feat

import android.webkit.WebView
import io.dyte.core.DyteMobileClient
import io.dyte.core.Peer
import io.dyte.core.PluginSpec

typealias DyteMeetingParticipant = io.dyte.core.models.DyteJoinedMeetingParticipant

/** A plugin offered by the meeting; activating it shows it to everyone. */
class DytePlugin internal constructor(private val client: DyteMobileClient, private val spec: PluginSpec) {
    val id: String get() = spec.id
    val name: String get() = spec.name
    val isActive: Boolean get() = spec.id in client.meeting.activePlugins

    /** A WebView on the plugin's address. */
    val pluginView: WebView by lazy { WebView(client.context).also { it.loadUrl(spec.url) } }

    fun setPluginView(view: WebView) = view.loadUrl(spec.url)

    fun activate() = change(true)
    fun deactivate() = change(false)

    private fun change(on: Boolean) {
        val m = client.meeting
        val perms = client.peer.permissions.plugins
        m.requireHost(client.peer, if (on) perms.canLaunch else perms.canClose)
        if (on == isActive) return
        if (on) m.activePlugins += spec.id else m.activePlugins -= spec.id
        m.each { x ->
            val plugin = x.plugin(spec)
            x.onPlugin { if (on) it.onPluginActivated(plugin) else it.onPluginDeactivated(plugin) }
        }
    }
}

class DytePlugins internal constructor(private val client: DyteMobileClient) {
    val all: List<DytePlugin> get() = client.meeting.plugins.map(client::plugin)
    val active: List<DytePlugin> get() = all.filter { it.isActive }
}

class DyteWaitlistedParticipant internal constructor(private val client: DyteMobileClient, private val peer: Peer) {
    val id: String get() = peer.id
    val name: String get() = peer.name

    fun acceptWaitListedRequest() = client.meeting.admitFromWaitlist(client.peer, peer, true)
    fun rejectWaitListedRequest() = client.meeting.admitFromWaitlist(client.peer, peer, false)
}
