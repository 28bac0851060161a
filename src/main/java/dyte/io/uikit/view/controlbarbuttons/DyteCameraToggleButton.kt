/*
 * Shows and toggles the local user's camera for a meeting client. activate stores the client,
 * registers a self-events listener whose video updates refresh the icon and label, installs the
 * internal click listener, and syncs the display once. A click reads localUser.videoEnabled and
 * calls disableVideo or enableVideo. The display changes only in activate or when onVideoUpdate
 * fires. Detaching clears the click listener and unregisters the events listener.
 */
package dyte.io.uikit.view.controlbarbuttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteDesignTokens
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteSelfEventsListener

class DyteCameraToggleButton : DyteControlBarButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, uiTokens: DyteDesignTokens) : super(context, uiTokens)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr)


    override val defaultIconResId get() = R.drawable.ic_camera_on_24
    override val defaultLabelResId get() = R.string.dytecameratogglebutton_on_state_label

    /**
     * Null until activate, and every use goes through a null check, so an unactivated button
     * ignores clicks and keeps its default icon.
     */
    private var meeting: DyteMobileClient? = null

    private val selfVideoEventsListener = object : DyteSelfEventsListener {
        override fun onVideoUpdate(videoEnabled: Boolean) {
            super.onVideoUpdate(videoEnabled)
            updateState()
        }
    }

    private val onClickListener = CameraToggleOnClickListener()

    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        // The same listener instance is later passed to removeSelfEventsListener on detach.
        this.meeting?.addSelfEventsListener(selfVideoEventsListener)
        setOnClickListener(onClickListener)
        // Syncs the display with the current video state right away instead of waiting for the
        // first update.
        updateState()
    }

    // Only the internal toggle listener (or clearing it) is accepted.
    override fun setOnClickListener(listener: OnClickListener?) {
        if (listener is CameraToggleOnClickListener || listener == null)
            super.setOnClickListener(listener)
    }

    override fun onDetachedFromWindow() {
        // After a detach, activate must be called again to restore clicks and state updates.
        super.setOnClickListener(null)
        meeting?.removeSelfEventsListener(selfVideoEventsListener)
        super.onDetachedFromWindow()
    }

    private fun updateState() {
        meeting?.let {
            if (it.localUser.videoEnabled) {
                setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_camera_on_24))
                setLabelResource(R.string.dytecameratogglebutton_on_state_label)
            } else {
                setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_camera_off_24))
                setLabelResource(R.string.dytecameratogglebutton_off_state_label)
            }
        }
    }

    private fun setLabelResource(stringResId: Int) {
        labelTextView.setText(stringResId)
    }

    private inner class CameraToggleOnClickListener : OnClickListener {
        override fun onClick(view: View?) {
            meeting?.let {
                // The icon is not changed here; it refreshes when onVideoUpdate reports the new
                // state.
                if (it.localUser.videoEnabled) {
                    it.localUser.disableVideo()
                } else {
                    it.localUser.enableVideo()
                }
            }
        }
    }

}
