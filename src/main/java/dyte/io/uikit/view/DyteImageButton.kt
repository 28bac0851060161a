/*
 * An image button that takes its colours only when applyDesignTokens is called with a tokens
 * object: background tinted brand shade 500, icon onBrand shade 1000.
 */
package dyte.io.uikit.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import dyte.io.uikit.token.DyteDesignTokens

class DyteImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {
    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        backgroundTintList = ColorStateList.valueOf(designTokens.colors.brand.shade500)
        imageTintList = ColorStateList.valueOf(designTokens.colors.text.onBrand.shade1000)
    }
}
