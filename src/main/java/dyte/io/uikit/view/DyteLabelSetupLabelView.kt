/*
 * A bold label whose look comes from the shared token repositories: a rounded background filled
 * with the brand color and stroked in the brand color, with text in the icon color. Every
 * constructor calls refresh through init. Calling refresh again rebuilds the drawable from the
 * current token values.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dyte.io.uikit.designtokens.TokenRepo
import dyte.io.uikit.utils.Utils

class DyteLabelSetupLabelView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        refresh()
    }

    fun refresh() {
        val drawable = GradientDrawable()
        // Radius token 1 is converted to pixels before it is set.
        drawable.cornerRadius =
                Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(1)).toFloat()
        drawable.setColor(TokenRepo.colorRepo.getBrandColor())
        val brandColor = TokenRepo.colorRepo.getBrandColor()
        // The stroke color matches the fill. The width is border-width token 10 in pixels,
        // truncated to an int.
        drawable.setStroke(Utils.getPx(TokenRepo.borderWidthRepo.getBorderWidth(10)).toInt(), brandColor)
        background = drawable
        setTextColor(TokenRepo.colorRepo.getIconColor())
        typeface = Typeface.DEFAULT_BOLD
    }
}
