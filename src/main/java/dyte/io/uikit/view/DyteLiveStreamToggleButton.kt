/*
 * Control bar button whose label and click action follow the meeting's livestream state.
 * activate() sets the label at once and registers a new listener that re-labels on each state
 * update. The click handler reads the state at click time: STARTED stops the stream, and any other
 * state starts it.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import dyte.io.uikit.R
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteLivestreamData
import io.dyte.core.controllers.LiveStreamState
import io.dyte.core.listeners.DyteLiveStreamEventsListener

/**
 * Control bar button that starts the meeting's livestream, or stops it while it runs.
 */
class DyteLiveStreamToggleButton : DyteControlBarButton {
    override val defaultIconResId get() = R.drawable.ic_livestream_24

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun activate(meeting: DyteMobileClient) {
        refresh(meeting)
        meeting.addLiveStreamEventsListener(object : DyteLiveStreamEventsListener {
            override fun onLiveStreamStateUpdate(data: DyteLivestreamData) = refresh(meeting)
        })
        setOnClickListener {
            if (meeting.liveStream.state == LiveStreamState.STARTED) meeting.liveStream.stop() else meeting.liveStream.start()
        }
    }

    private fun refresh(meeting: DyteMobileClient) {
        // Any state other than STARTED labels Go Live, which matches the click handler's choice to
        // start in that case.
        setLabel(if (meeting.liveStream.state == LiveStreamState.STARTED) "End Live" else "Go Live")
    }
}
