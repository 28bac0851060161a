// Stand-in for the IVS player (its native library is Android's): loading a URL and playing move its state and tell its listeners.
package com.amazonaws.ivs.player

import android.net.Uri
import android.view.Surface
import java.nio.ByteBuffer

class Cue internal constructor()

class Quality internal constructor()

class PlayerException internal constructor(message: String) : Exception(message)

/**
 * IVS builds players with Player.Factory.create; only this package can here.
 */
class Player internal constructor() {
    enum class State { IDLE, READY, BUFFERING, PLAYING, ENDED }

    abstract class Listener {
        abstract fun onCue(cue: Cue)
        abstract fun onDurationChanged(durationMs: Long)
        abstract fun onStateChanged(state: State)
        abstract fun onError(exception: PlayerException)
        abstract fun onRebuffering()
        abstract fun onSeekCompleted(positionMs: Long)
        abstract fun onVideoSizeChanged(width: Int, height: Int)
        abstract fun onQualityChanged(quality: Quality)
        open fun onAnalyticsEvent(name: String, properties: String) {}
        open fun onMetadata(type: String, data: ByteBuffer) {}
        open fun onNetworkUnavailable() {}
    }

    private val listeners = LinkedHashSet<Listener>()
    private var surface: Surface? = null

    var state = State.IDLE
        private set

    /** The stream last loaded. */
    var uri: Uri? = null
        private set

    fun addListener(listener: Listener) { listeners += listener }

    fun removeListener(listener: Listener) { listeners -= listener }

    fun setSurface(surface: Surface?) { this.surface = surface }

    fun load(uri: Uri) {
        this.uri = uri
        // Listeners hear READY inside load(), unlike IVS, which loads asynchronously.
        move(State.READY)
    }

    /** Plays a loaded stream; does nothing before load(). */
    fun play() {
        if (uri != null) move(State.PLAYING)
    }

    /** Lets go of the stream and the surface; the listeners hear no more. */
    fun release() {
        listeners.clear()
        surface = null
        uri = null
        state = State.IDLE
    }

    private fun move(state: State) {
        this.state = state
        listeners.toList().forEach { it.onStateChanged(state) }
    }
}
