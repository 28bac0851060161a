/*
 * A join-meeting button that stays inert until activate links it to a DyteMobileClient and,
 * optionally, a name field. It then registers a room-events listener and installs the click
 * handler. A tap may check the name, turns clickability off and calls joinRoom. The join callbacks
 * and the room listener turn clickability back on and reset the label. Detaching clears the click
 * listener and the name field, unregisters the listener and drops the meeting, so activate must
 * run again before the button works.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import dyte.io.uikit.R
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.view.button.DyteButton
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteMeetingRoomEventsListener

class DyteJoinButton : DyteButton {
    constructor(context: Context) : super(context) {
        initJoinButton()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initJoinButton()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initJoinButton()
    }

    private var meeting: DyteMobileClient? = null
    private var localUserNameField: EditText? = null

    private fun initJoinButton() {
        setText(context.getString(R.string.dytejoinbutton_label))
    }

    private val onClickListener = OnClickListener {
        // A name is only required when the local user is allowed to edit it
        localUserNameField?.let {
            // When this permission is false or unknown, or no field was passed, a blank name does
            // not stop the join.
            if (meeting?.localUser?.permissions?.miscellaneous?.canEditDisplayName == true) {
                if (it.text.isNullOrBlank()) {
                    Utils.showToast(this.context, this, "Please enter name")
                    return@OnClickListener
                }
            }
        }

        // Clickability goes off before joinRoom so repeated taps cannot start a second join; the
        // failure callbacks and the room listener turn it back on.
        this.isClickable = false
        meeting?.joinRoom(
            onInitFailed = { this.isClickable = true },
            onRoomJoinFailed = { this.isClickable = true },
        )
    }

    private val meetingRoomEventsListener = object : DyteMeetingRoomEventsListener {
        override fun onMeetingRoomJoinStarted() {
            super.onMeetingRoomJoinStarted()
            setText(context.getString(R.string.dytejoinbutton_label_joining))
            this@DyteJoinButton.isClickable = false
        }

        override fun onMeetingRoomJoinCompleted() {
            super.onMeetingRoomJoinCompleted()
            this@DyteJoinButton.isClickable = true
            setText(context.getString(R.string.dytejoinbutton_label))
        }

        override fun onMeetingRoomJoinFailed(exception: Exception) {
            super.onMeetingRoomJoinFailed(exception)
            this@DyteJoinButton.isClickable = true
            setText(context.getString(R.string.dytejoinbutton_label))
        }
    }

    /**
     * The meeting and field are stored before the listener and click handler are installed, so
     * both are set when the first event or tap arrives.
     */
    fun activate(meeting: DyteMobileClient, localUserNameField: EditText? = null) {
        this.localUserNameField = localUserNameField
        this.meeting = meeting

        meeting.addMeetingRoomEventsListener(meetingRoomEventsListener)

        setOnClickListener(onClickListener)

        updateState()
    }

    /**
     * Setting the meeting to null here is why activate is needed again after the view is
     * reattached.
     */
    override fun onDetachedFromWindow() {
        super.setOnClickListener(null)
        localUserNameField = null
        meeting?.removeMeetingRoomEventsListener(meetingRoomEventsListener)
        meeting = null
        super.onDetachedFromWindow()
    }

    /**
     * This only ever disables: if the local user has already joined the room the button is
     * disabled, otherwise the enabled state is left unchanged.
     */
    private fun updateState() {
        meeting?.let {
            if (it.localUser.roomJoined)
                this.isEnabled = false
        }
    }


}
