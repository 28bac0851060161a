/*
 * Shows a fixed LIVE badge in the danger colour only while the meeting's livestream state is
 * STARTED, and hides it otherwise. refresh() stores the meeting and registers the listener. Each
 * later livestream state update calls refresh again with the stored meeting, which re-reads the
 * state and resets visibility.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.tokens
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.DyteLivestreamData
import io.dyte.core.controllers.LiveStreamState
import io.dyte.core.listeners.DyteLiveStreamEventsListener

/**
 * The livestream header's LIVE badge, shown while the meeting's livestream runs.
 */
class DyteLiveStreamIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var meeting: DyteMobileClient? = null

    private val liveStreamEventsListener = object : DyteLiveStreamEventsListener {
        override fun onLiveStreamStateUpdate(data: DyteLivestreamData) {
            meeting?.let { refresh(it) }
        }
    }

    init {
        text = "LIVE"
        setTextColor(tokens.colors.status.danger)
    }

    fun refresh(meeting: DyteMobileClient) {
        this.meeting = meeting
        meeting.addLiveStreamEventsListener(liveStreamEventsListener)
        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        visibility = if (meeting.liveStream.state == LiveStreamState.STARTED) VISIBLE else GONE
    }
}
