/*
 * Builds a settings button on the same send_view layout. init first sizes and tints the gear icon
 * and wires taps through refresh, then gives the container a rounded background in the video
 * background colour. The container forwards taps to clickAction, which is read when a tap happens.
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

class DyteIconSettingView : LinearLayout {


    private lateinit var ivLogo: ImageView
    private lateinit var llImageButtonContainer: LinearLayout
    var clickAction: ((DyteIconSettingView) -> Any)? = null


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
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
        this.ivLogo = findViewById(R.id.ivLogo)
        this.llImageButtonContainer = findViewById(R.id.llImageContainer)
        // refresh runs first because it touches only the icon and the listener, while
        // setBackgroundOnImage sets the container background separately. Each call to refresh
        // installs a new listener in place of the old one.
        refresh()
        setBackgroundOnImage()
    }

    private fun setBackgroundOnImage() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius =
            Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        gradientDrawable.setColor(TokenRepo.colorRepo.getVideoBackGroundColor())
        llImageButtonContainer.background = gradientDrawable
    }


    fun refresh() {
        ivLogo.layoutParams.height = Utils.getPx(48)
        ivLogo.layoutParams.width = Utils.getPx(48)
        ivLogo.isClickable = false
        ivLogo.setImageResource(R.drawable.ic_setting)
        // The one-argument setColorFilter tints with SRC_ATOP.
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor())
        gravity = Gravity.CENTER
        ivLogo.scaleType=ImageView.ScaleType.CENTER
        llImageButtonContainer.setOnClickListener { clickAction?.invoke(this) }
    }
}
