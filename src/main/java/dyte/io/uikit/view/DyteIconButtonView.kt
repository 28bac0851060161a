/*
 * Builds an icon button by inflating button_view into this LinearLayout, binding its image and
 * container views, then styling them from TokenRepo. The order in init matters: inflate must run
 * first so findViewById can find the children, and both fields must be bound before
 * setBackgroundOnImage uses them.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import dyte.io.uikit.R
import dyte.io.uikit.designtokens.TokenRepo
import dyte.io.uikit.utils.Utils

class DyteIconButtonView : LinearLayout {
    private lateinit var ivLogo: ImageView
    lateinit var llImageButtonContainer: LinearLayout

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

    private fun init() {
        inflate(context, R.layout.button_view, this)
        ivLogo = findViewById(R.id.ivLogo)
        llImageButtonContainer = findViewById(R.id.llImageContainer)
        setBackgroundOnImage()
    }

    private fun setBackgroundOnImage() {
        //create the drawable
        val sampleBackground = GradientDrawable()
        // Only the corner radius is set, so the container background has no fill color of its own.
        sampleBackground.cornerRadius = Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()


        //apply background to image container
        llImageButtonContainer.background = sampleBackground
        gravity = Gravity.CENTER_HORIZONTAL
        ivLogo.scaleType = ImageView.ScaleType.CENTER
        // SRC_IN keeps the icon's alpha shape and replaces its pixels with the token icon color.
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor(), PorterDuff.Mode.SRC_IN)
        val linearLayoutParams=ivLogo.layoutParams
        linearLayoutParams.height= Utils.getPx(32)
        linearLayoutParams.width= Utils.getPx(32)
        // Assigning the params back requests a new layout at the size returned by Utils.getPx(32).
        ivLogo.layoutParams=linearLayoutParams

    }
}
