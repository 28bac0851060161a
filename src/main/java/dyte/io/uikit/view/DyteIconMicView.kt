/*
 * Shows a microphone toggle. init inflates send_view, binds the icon and its container, styles
 * them through refresh and shows the mic icon. The click handler from setListener flips
 * isAudioEnabled, reports the new state and swaps the icon. refresh only restyles and never
 * touches the icon or the state, so calling it again does not lose the toggle.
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

class DyteIconMicView : LinearLayout {
    lateinit var ivLogo: ImageView
    lateinit var llImageButtonContainer: LinearLayout
    /**
     * Starts true to match the ic_mic icon set in init.
     */
    private var isAudioEnabled = true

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
        ivLogo.setImageResource(R.drawable.ic_mic)
    }

    private fun setBackgroundOnImage() {
        //create the drawable
        val sampleBackground = GradientDrawable()
        sampleBackground.setColor(TokenRepo.colorRepo.getBrandColor())

        //apply background to image container
        refresh()

    }
    /**
     * The handler sits on the container, not the icon, and calling this again replaces the
     * previous handler. For example, the first click sets the flag to false, calls the callback
     * with false, then shows ic_mic_off.
     */
    fun setListener(onAudioToggle :(isEnabled:Boolean) -> Unit) {
        llImageButtonContainer.setOnClickListener {
            isAudioEnabled = !isAudioEnabled
            onAudioToggle.invoke(isAudioEnabled)
            if(isAudioEnabled) ivLogo.setImageResource(R.drawable.ic_mic)
            else ivLogo.setImageResource(R.drawable.ic_mic_off)
        }
    }

    fun refresh(){
        ivLogo.layoutParams.height= Utils.getPx(48)
        ivLogo.layoutParams.width= Utils.getPx(48)
        // A non-clickable icon leaves the tap for the container's listener.
        ivLogo.isClickable=false
        val sampleBackground = GradientDrawable()
        sampleBackground.cornerRadius = Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        sampleBackground.setColor(TokenRepo.colorRepo.getVideoBackGroundColor())
        ivLogo.setColorFilter(TokenRepo.colorRepo.getIconColor())
        llImageButtonContainer.background = sampleBackground
        llImageButtonContainer.gravity = Gravity.CENTER
        ivLogo.scaleType = ImageView.ScaleType.CENTER
    }

}
