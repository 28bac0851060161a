package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import dyte.io.uikit.R
import io.dyte.core.models.DyteMeetingParticipant

/**
 * A participant's mic icon, on or off as their audio is when activated or refreshed.
 */
class DyteParticipantAudioIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /**
     * Null until activate; refresh does nothing before then.
     */
    private var participant: DyteMeetingParticipant? = null

    fun activate(participant: DyteMeetingParticipant) {
        this.participant = participant
        refresh()
    }

    fun refresh() {
        val p = participant ?: return
        // Reads audioEnabled at call time, so call refresh after the participant's audio changes.
        setImageResource(if (p.audioEnabled) R.drawable.ic_mic_on_24 else R.drawable.ic_mic_off_24)
    }
}
