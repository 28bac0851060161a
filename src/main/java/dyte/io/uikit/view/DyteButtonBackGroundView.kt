/*
 * Styles a text view as a solid rounded button. Every constructor calls init, which only calls
 * refresh. refresh builds a new GradientDrawable from the current TokenRepo values and applies it
 * along with the text color and a bold typeface, so calling it again reapplies the tokens.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.designtokens.TokenRepo
import dyte.io.uikit.utils.Utils

class DyteButtonBackGroundView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun init() {
        refresh()
    }

    fun refresh(){
        //create the drawable
        val sampleBackground = GradientDrawable()
        sampleBackground.cornerRadius = Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        sampleBackground.setColor(TokenRepo.colorRepo.getBrandColor())
        // The stroke uses the same brand color as the fill, so the border widens the solid area
        // instead of drawing a contrasting outline.
        sampleBackground.setStroke(Utils.getPx(TokenRepo.borderWidthRepo.getBorderWidth(10)).toInt(),TokenRepo.colorRepo.getBrandColor())

        //apply background and text style to this view
        background = sampleBackground
        setTextColor(TokenRepo.colorRepo.getTextColorOnBg())
        typeface = Typeface.DEFAULT_BOLD

    }
}
