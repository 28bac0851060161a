package dyte.io.uikit.atoms

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.tokens

/**
 * A tag over the grid's stage: the selected one shows on the brand colour, the others on the
 * background.
 */
open class DyteTagTextView(context: Context) : AppCompatTextView(context) {
    init {
        // The padding is 8dp at the sides and 4dp above and below. For example, density 2.75 gives
        // 22px and 11px.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        setTextColor(tokens.colors.text.onBackground.shade1000)
        // Every tag starts unselected.
        setUnSelected()
    }

    /**
     * This no-argument overload only changes the background. The View's selected state is left as
     * it is.
     */
    fun setSelected() = setBackgroundColor(tokens.colors.brand.shade500)

    fun setUnSelected() = setBackgroundColor(tokens.colors.background.shade700)
}

class DyteScreenShareTagTextView(context: Context) : DyteTagTextView(context)

class DytePluginTagTextView(context: Context) : DyteTagTextView(context)
