package dyte.io.uikit.view.controlbarbuttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.displayDensity
import io.dyte.core.DyteMobileClient

/**
 * DyteLeaveButton is a custom button view that provides a leave
 * action in a call or meeting UX. The custom view is
 * built with extension of [DyteControlBarButton].
 */
@SuppressLint("PrivateResource")
class DyteLeaveButton : DyteControlBarButton {
    /**
     * The client whose room a click leaves, after the user confirms.
     */
    private var meeting: DyteMobileClient? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * createBackgroundDrawable creates a background drawable with critical color
     */
    override fun createBackgroundDrawable(uiTokens: DyteDesignTokens): GradientDrawable {
        val shape = GradientDrawable()
        shape.setShape(GradientDrawable.RECTANGLE)
        // The danger status colour replaces the base background shade; the corner radius matches
        // the base button.
        shape.setColor(uiTokens.colors.status.danger)
        shape.cornerRadius = uiTokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.ONE, this.displayDensity)

        return shape
    }

    /**
     * override of DyteControlBarButton.defaultIconResId to provide new default icon specifically for leave button
     */
    override val defaultIconResId: Int
        get() = R.drawable.ic_leave_call_24

    /**
     * override of DyteControlBarButton.defaultLabelResId to provide new default text specifically for leave button
     */
    override val defaultLabelResId: Int
        get() = R.string.dyteleavebutton_label

    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle("Leave call?")
                .setMessage("Do you really want to leave this awesome call?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { _, _ -> this.meeting?.leaveRoom() }
                .setNegativeButton(android.R.string.no, null).show()
        }
    }

    /**
     * overridden method for tear down of the meeting adapter components
     * to clear any connection bindings.
     */
    override fun onDetachedFromWindow() {
        // Detaching drops the client, so activate must be called again after reattaching.
        this.meeting = null
        super.onDetachedFromWindow()
    }
}
