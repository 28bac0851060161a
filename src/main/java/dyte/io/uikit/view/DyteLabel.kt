package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.tokens

/**
 * Text in the kit's colour for text on the background.
 */
class DyteLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        // Colour is read once here; call refresh() again after the tokens change.
        refresh()
    }

    /** Applies the current tokens' text colour again. */
    fun refresh() {
        setTextColor(tokens.colors.text.onBackground.shade1000)
    }
}
