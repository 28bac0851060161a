package dyte.io.uikit.view.controlbarbuttons

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import dyte.io.uikit.R
import io.dyte.core.DyteMobileClient

/**
 * DyteMoreToggleButton is a custom button view that provides a more options
 * action in a call or meeting UX. The custom view is
 * built with extension of [DyteControlBarButton].
 */
@SuppressLint("PrivateResource")
class DyteMoreToggleButton : DyteControlBarButton {
    private var meeting: DyteMobileClient? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * override of DyteControlBarButton.defaultIconResId to provide new default icon specifically for more toggle button
     */
    override val defaultIconResId: Int
        get() = R.drawable.ic_more

    /**
     * override of DyteControlBarButton.defaultLabelResId to provide new default text specifically for more toggle button
     */
    override val defaultLabelResId: Int
        get() = R.string.dytemoretogglebutton_label

    fun activate(meeting: DyteMobileClient) {
        // The lambda is not filtered, so a later setOnClickListener from a caller replaces this
        // logging-only action.
        this.meeting = meeting
        this.setOnClickListener {
            println("DyteMobileClient | DyteMoreToggleButton activate onClick")
        }
    }

    /**
     * overridden method for tear down of the meeting adapter components
     * to clear any connection bindings.
     */
    override fun onDetachedFromWindow() {
        // Only the client is cleared; the click listener set in activate remains after detaching.
        this.meeting = null
        super.onDetachedFromWindow()
    }
}
