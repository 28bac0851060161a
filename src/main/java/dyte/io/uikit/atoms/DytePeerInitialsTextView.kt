package dyte.io.uikit.atoms

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens

/**
 * Round initials badge. Colours come from the kit's tokens at construction, and refresh can
 * apply another token set later.
 */
open class DytePeerInitialsTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Public, so calling it again goes back to the kit-wide tokens and undoes a refresh with
     * another set.
     */
    fun init() {
        // Every constructor ends here, after super has applied any XML attributes.
        refresh(uiTokens = tokens)
    }

    fun refresh(uiTokens: DyteDesignTokens) {

        // Each refresh builds a new drawable, so earlier backgrounds are never changed in place.
        val shape = GradientDrawable()
        // Large radius gives a fully rounded shape
        shape.cornerRadius = 9999f
        shape.setColor(uiTokens.colors.brand.shade500)
        background = shape

        setTextColor(uiTokens.colors.text.onBackground.shade1000)
        // This runs after the attributes are applied, so it replaces any typeface they set with
        // bold.
        typeface = Typeface.DEFAULT_BOLD
    }
}
