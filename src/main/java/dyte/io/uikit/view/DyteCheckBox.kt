/*
 * A checkbox coloured at construction from the global tokens: text in onBackground shade 1000, box
 * tinted brand shade 500.
 */
package dyte.io.uikit.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import dyte.io.uikit.tokens

class DyteCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {
    init {
        setTextColor(tokens.colors.text.onBackground.shade1000)
        buttonTintList = ColorStateList.valueOf(tokens.colors.brand.shade500)
    }
}
