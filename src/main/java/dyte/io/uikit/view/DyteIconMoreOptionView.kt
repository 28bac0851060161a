/*
 * Shows a fixed more-options icon button. init inflates send_view, binds the icon and container,
 * and reaches refresh through setBackgroundOnImage. refresh sets the icon image, its size, its
 * tint and the rounded container background on every call, so repeated calls restore the same
 * look.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import dyte.io.uikit.R
import dyte.io.uikit.designtokens.TokenRepo
import dyte.io.uikit.utils.Utils

class DyteIconMoreOptionView : LinearLayout {
    lateinit var ivLogo: ImageView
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
        inflate(context, R.layout.send_view, this)
        ivLogo = findViewById(R.id.ivLogo)
        llImageButtonContainer = findViewById(R.id.llImageContainer)
        setBackgroundOnImage()
    }

    private fun setBackgroundOnImage() {
        //create the drawable
        val sampleBackground = GradientDrawable()
        sampleBackground.setColor(TokenRepo.colorRepo.getBrandColor())

        //apply background to image container
        refresh()

    }
    fun refresh(){
        ivLogo.layoutParams.height= Utils.getPx(48)
        ivLogo.layoutParams.width= Utils.getPx(48)
        // Keeping the icon non-clickable lets taps reach a click listener on the container.
        ivLogo.isClickable=false
        ivLogo.setImageResource(R.drawable.ic_chat_more_option)
        // A new drawable is built on each call, so the token values are read again.
        val sampleBackground = GradientDrawable()
        sampleBackground.cornerRadius = Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        sampleBackground.setColor(TokenRepo.colorRepo.getVideoBackGroundColor())
        // The single-argument setColorFilter tints with SRC_ATOP blending.
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor())
        llImageButtonContainer.background = sampleBackground
        // Gravity is set on this outer layout and again on the container, which centers the
        // container here and the icon inside it.
        gravity = Gravity.CENTER
        ivLogo.scaleType = ImageView.ScaleType.CENTER
        llImageButtonContainer.gravity = Gravity.CENTER
    }

}
