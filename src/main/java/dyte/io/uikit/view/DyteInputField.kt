/*
 * Text input field that takes its text colour and a separate hint colour from the kit's
 * on-background text tokens, once, at construction.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import dyte.io.uikit.tokens

class DyteInputField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {
    init {
        setTextColor(tokens.colors.text.onBackground.shade1000)
        setHintTextColor(tokens.colors.text.onBackground.shade600)
    }
}
