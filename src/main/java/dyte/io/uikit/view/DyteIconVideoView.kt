/*
 * Builds a camera toggle button: init inflates send_view, and refresh sets the camera icon, its
 * tint and a rounded background. setListener then turns container taps into a flip of
 * isVideoEnabled, reports the new state to both callbacks and swaps the icon to match.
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

class DyteIconVideoView : LinearLayout {
    /**
     * This starts true to match the ic_video icon that refresh shows.
     */
    private var isVideoEnabled = true
    lateinit var llImageButtonContainer: LinearLayout
    lateinit var ivLogo: ImageView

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
        setBackgroundOnImage()
    }

    private fun setBackgroundOnImage() {
        refresh()
    }

    fun setListener(onVideoToggle: (Boolean) -> Unit, videoViewToggle: (Boolean) -> Unit) {
        llImageButtonContainer.setOnClickListener {
            // The flag flips before the callbacks run, so they get the new state: from true, the
            // first tap sends false to both and shows the camera-off icon.
            isVideoEnabled = !isVideoEnabled
            onVideoToggle(isVideoEnabled)
            if (isVideoEnabled) {
                videoViewToggle(true)
                ivLogo.setImageResource(R.drawable.ic_video)
            } else {
                videoViewToggle(false)
                ivLogo.setImageResource(R.drawable.ic_baseline_videocam_off_24)
            }
        }
    }

    fun refresh() {
        ivLogo.layoutParams.height = Utils.getPx(48)
        ivLogo.layoutParams.width = Utils.getPx(48)
        ivLogo.isClickable = false
        ivLogo.setImageResource(R.drawable.ic_video)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius =
            Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor())
        gradientDrawable.setColor(TokenRepo.colorRepo.getVideoBackGroundColor())
        llImageButtonContainer.background = gradientDrawable
        // This centres the icon inside its container rather than within this outer layout.
        llImageButtonContainer.gravity = Gravity.CENTER
        ivLogo.scaleType=ImageView.ScaleType.CENTER
        // This replaces any listener with an empty one, so setListener has to be called after
        // refresh for taps to toggle anything.
        llImageButtonContainer.setOnClickListener {}
    }

}
