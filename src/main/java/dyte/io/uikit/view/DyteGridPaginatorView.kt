/*
 * Shows the grid page as a one-based page number over the page count, and turns pages on tap.
 * refresh shows the current page, adds a participant listener that updates the text on each
 * change, and sets the click.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.tokens
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteParticipantEventsListener
import io.dyte.core.models.DyteRoomParticipants

/**
 * The grid's page as "page/pages"; a tap shows the next page, and after the last the first.
 */
class DyteGridPaginatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        setTextColor(tokens.colors.text.onBackground.shade1000)
    }

    fun refresh(meeting: DyteMobileClient) {
        show(meeting.participants)
        meeting.addParticipantEventsListener(object : DyteParticipantEventsListener {
            override fun onUpdate(participants: DyteRoomParticipants) = show(participants)
        })
        setOnClickListener {
            // The text is not set here; it changes when the listener hears the update. For
            // example, on 3/3 with no next page, setPage(0) leads to 1/3.
            with(meeting.participants) { setPage(if (canGoNextPage()) currentPageNumber + 1 else 0) }
        }
    }

    private fun show(participants: DyteRoomParticipants) {
        text = "${participants.currentPageNumber + 1}/${participants.pageCount}"
    }
}
