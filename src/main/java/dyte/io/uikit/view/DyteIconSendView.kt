/*
 * Builds a send button: every constructor inflates the send_view layout and looks up the icon and
 * its container, then refresh styles them from TokenRepo tokens. The container, not the icon,
 * receives taps and forwards them to clickAction. refresh can be called again later to repaint
 * with the current tokens.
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

class DyteIconSendView : LinearLayout {
    private lateinit var ivLogo: ImageView
    private lateinit var llImageButtonContainer: LinearLayout

    /**
     * This is read when a tap happens, so it may be assigned any time after construction; while it
     * is null, taps do nothing.
     */
    var clickAction: ((DyteIconSendView) -> Any)? = null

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
        // The lateinit fields are assigned only here, so setBackgroundOnImage and refresh must run
        // after these lookups.
        this.ivLogo = findViewById(R.id.ivLogo)
        this.llImageButtonContainer = findViewById(R.id.llImageContainer)
        setBackgroundOnImage()
        llImageButtonContainer.setOnClickListener { clickAction?.invoke(this) }
    }


    private fun setBackgroundOnImage() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius =
            Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        gradientDrawable.setColor(TokenRepo.colorRepo.getBrandColor())
        gradientDrawable.setStroke(
            Utils.getPx(TokenRepo.borderWidthRepo.getBorderWidth(2)),
            TokenRepo.colorRepo.getBrandColor()
        )
        refresh()
    }


    fun refresh() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius =
            Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        gradientDrawable.setColor(TokenRepo.colorRepo.getBrandColor())
        gradientDrawable.setStroke(
            Utils.getPx(TokenRepo.borderWidthRepo.getBorderWidth(2)),
            TokenRepo.colorRepo.getBrandColor()
        )

        ivLogo.scaleType=ImageView.ScaleType.CENTER
        // SRC_IN keeps the icon's shape from its alpha but paints it entirely in the icon colour
        // token.
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor(), PorterDuff.Mode.SRC_IN)
        ivLogo.isClickable = false
        ivLogo.setImageResource(R.drawable.ic_baseline_send_24)
        // The existing params are edited and then set back so that the 32 by 32 size from
        // Utils.getPx takes effect.
        val param = ivLogo.getLayoutParams()
        param.height = Utils.getPx(32)
        param.width = Utils.getPx(32)
        ivLogo.layoutParams = param
        llImageButtonContainer.background = gradientDrawable
        gravity = Gravity.CENTER_HORIZONTAL
    }
}
