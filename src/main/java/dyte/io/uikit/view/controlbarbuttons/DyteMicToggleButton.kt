package dyte.io.uikit.view.controlbarbuttons

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import dyte.io.uikit.R
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteSelfParticipant
import io.dyte.core.models.WaitListStatus

@SuppressLint("PrivateResource")
class DyteMicToggleButton : DyteControlBarButton {
    private var meeting: DyteMobileClient? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val defaultIconResId: Int
        get() = R.drawable.ic_mic_on_24

    override val defaultLabelResId: Int
        get() = R.string.dytemictogglebutton_on_state_label

    /**
     * updateState updates the ui of the view as per the audio state of the meeting
     */
    private fun updateState() {
        // Does nothing until activate has supplied a client. The state is read from localUser
        // rather than from a callback argument.
        val mobileClient = meeting
        if (mobileClient != null) {
            if (mobileClient.localUser.audioEnabled) {
                this.setIconDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mic_on_24))
                this.setLabelResource(R.string.dytemictogglebutton_on_state_label)
            } else {
                this.setIconDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mic_off_24))
                this.setLabelResource(R.string.dytemictogglebutton_off_state_label)
            }
        }
    }

    /**
     * setLabelResource sets the label text of the view as per
     * given string resource Id
     * @param stringResourceId a string resource Id
     */
    private fun setLabelResource(stringResourceId: Int) {
        this.labelTextView.setText(stringResourceId)
    }

    /**
     * activate activates the component with a DyteMobileClient instance.
     * binding for client's self audio state update is set here.
     * [updateState] is also invoked on its first call.
     */
    fun activate(meeting: DyteMobileClient) {
        // The client is stored before updateState runs, so the first state shown matches the
        // current audio state.
        this.meeting = meeting
        meeting.addSelfEventsListener(this.selfAudioEventsListener)
        // This must be the internal listener, because the override below rejects every other
        // non-null listener.
        this.setOnClickListener(this.onClickListener)
        this.updateState()
    }

    /**
     * override of View.setOnClickListener method to allow only internal
     * [onClickListener] to be set on this component so that
     * mic toggle functionality is not affected.
     * Any other [OnClickListener] won't be set.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // Null passes through so that detaching can clear the click binding.
        if (listener is MicToggleOnClickListener || listener == null) {
            super.setOnClickListener(listener)
        }
    }

    /**
     * overridden method to clear mic toggle bindings and remove
     * any meeting listeners on detach from window of this view.
     */
    override fun onDetachedFromWindow() {
        // The click binding and the events listener are removed, but the client reference is kept.
        // After reattaching, activate must be called again to restore both.
        this.setOnClickListener(null)
        this.meeting?.removeSelfEventsListener(this.selfAudioEventsListener)
        super.onDetachedFromWindow()
    }

    /**
     * selfAudioEventsListener is a listener of
     * DyteSelfEventsListener to listen for audio update and
     * update the UI state accordingly.
     */
    private val selfAudioEventsListener = object : DyteSelfEventsListener {
        override fun onAudioDevicesUpdated() {
            super.onAudioDevicesUpdated()
        }

        // This is the only callback that updates the view. It redraws both the mic-on and mic-off
        // states through updateState.
        override fun onAudioUpdate(audioEnabled: Boolean) {
            super.onAudioUpdate(audioEnabled)
            updateState()
        }

        override fun onMeetingRoomJoinedWithoutCameraPermission() {
            super.onMeetingRoomJoinedWithoutCameraPermission()
        }

        override fun onMeetingRoomJoinedWithoutMicPermission() {
            super.onMeetingRoomJoinedWithoutMicPermission()
        }

        override fun onProximityChanged(near: Boolean) {
            super.onProximityChanged(near)
        }

        override fun onRemovedFromMeeting() {
            super.onRemovedFromMeeting()
        }

        override fun onRoomMessage(message: String) {
            super.onRoomMessage(message)
        }

        override fun onUpdate(data: DyteSelfParticipant) {
            super.onUpdate(data)
        }

        override fun onVideoUpdate(videoEnabled: Boolean) {
            super.onVideoUpdate(videoEnabled)
        }

        override fun onWaitListStatusUpdate(status: WaitListStatus) {
            super.onWaitListStatusUpdate(status)
        }
    }

    /**
     * onClickListener is a listener to set internally with
     * super.setOnClickListener method of [LinearLayoutCompat] type.
     */
    private val onClickListener = MicToggleOnClickListener()

    /**
     * MicToggleOnClickListener toggles the local user's audio on click.
     */
    inner class MicToggleOnClickListener : OnClickListener {
        override fun onClick(view: View?) {
            // Clicks before activate are ignored.
            val mobileClient = meeting ?: return
            // The icon and label are not changed here; they follow the onAudioUpdate callback.
            if (mobileClient.localUser.audioEnabled) {
                mobileClient.localUser.disableAudio();
            } else {
                mobileClient.localUser.enableAudio();
            }
        }
    }
}
