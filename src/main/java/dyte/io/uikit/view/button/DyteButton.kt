/*
 * Base button that styles itself from the global tokens; subclasses override applyDesignTokens to
 * restyle.
 */
package dyte.io.uikit.view.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils.setBackground

open class DyteButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This runs after the superclass constructor, whichever constructor is used, so a subclass
     * override is called before that subclass's own fields are initialised.
     */
    init {
        applyDesignTokens(tokens)
    }

    open fun applyDesignTokens(designTokens: DyteDesignTokens) {
        setBackground(designTokens.borderRadius, designTokens.colors.brand.shade500)
        setTextColor(designTokens.colors.text.onBackground.shade1000)
        // Keeps the label as written instead of upper-casing it.
        isAllCaps = false
    }
}
