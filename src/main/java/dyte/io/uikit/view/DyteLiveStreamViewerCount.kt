/*
 * Shows "<n> viewers" in the on-background text colour. refresh() registers the listener and sets
 * a first count from the meeting's joined participants who are not ON_STAGE. After that, each
 * onViewerCountUpdated event replaces the text with the count it carries.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.tokens
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteLiveStreamEventsListener

/**
 * The livestream header's count of joined participants who are not on stage.
 */
class DyteLiveStreamViewerCount @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private val liveStreamEventsListener = object : DyteLiveStreamEventsListener {
        override fun onViewerCountUpdated(count: Int) = show(count)
    }

    init {
        setTextColor(tokens.colors.text.onBackground.shade1000)
    }

    fun refresh(meeting: DyteMobileClient) {
        meeting.addLiveStreamEventsListener(liveStreamEventsListener)
        // Example: three joined, one of them ON_STAGE, shows "2 viewers"; with nobody joined it
        // shows "0 viewers".
        show(meeting.participants.joined.count { it.stageStatus != StageStatus.ON_STAGE })
    }

    private fun show(count: Int) {
        text = "$count viewers"
    }
}
