package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens

/**
 * The header's badge while the meeting is being recorded; the header shows and hides it.
 */
class DyteRecordingIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        text = "REC"
        applyUiTokens(tokens)
    }

    /**
     * Only the text colour comes from the tokens: the status danger colour, the same as the LIVE
     * badge.
     */
    fun applyUiTokens(uiTokens: DyteDesignTokens) {
        setTextColor(uiTokens.colors.status.danger)
    }
}
