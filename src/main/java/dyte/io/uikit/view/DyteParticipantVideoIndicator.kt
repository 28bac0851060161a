package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import dyte.io.uikit.R
import io.dyte.core.models.DyteJoinedMeetingParticipant

/**
 * A participant's camera icon, on or off as their video is when activated.
 */
class DyteParticipantVideoIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /**
     * No participant is kept, so showing a change needs another activate call.
     */
    fun activate(participant: DyteJoinedMeetingParticipant) {
        setImageResource(if (participant.videoEnabled) R.drawable.ic_camera_on_24 else R.drawable.ic_camera_off_24)
    }
}
