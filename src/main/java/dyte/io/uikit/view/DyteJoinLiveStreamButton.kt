/*
 * A control-bar button that moves the local user on or off a meeting's stage. activate stores the
 * meeting, registers a stage-events listener, installs the click listener, styles the icon and
 * label, then calls updateState. Each tap acts on the stage status at that moment: it joins,
 * cancels a request or leaves. Each status update relabels the button through updateState. Outside
 * click listeners are refused, and the stage listener is registered again on attach and removed on
 * detach while the meeting reference is kept.
 */
package dyte.io.uikit.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.listeners.DyteStageEventListener

class DyteJoinLiveStreamButton : DyteControlBarButton {
    override val defaultIconResId get() = R.drawable.ic_joinstage

    override val defaultLabelResId get() = R.string.dytelivestreambutton_on_state_label

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Null until activate runs; it is kept across a detach so onAttachedToWindow can register the
     * stage listener again.
     */
    private var meeting: DyteMobileClient? = null

    /**
     * This only relabels: the click listener reads stageStatus afresh on every tap, so nothing
     * else needs updating.
     */
    private val stageEventListener = object : DyteStageEventListener {
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            super.onStageStatusUpdated(stageStatus)
            updateState()
        }
    }

    /**
     * A named inner class so the setOnClickListener override can tell it apart from listeners
     * passed in by callers.
     */
    private inner class JoinStageButtonClickListener : OnClickListener {
        override fun onClick(view: View?) {
            meeting?.let {
                // OFF_STAGE and REJECTED_TO_JOIN_STAGE both call join, a pending request is
                // cancelled, and ON_STAGE leaves.
                when (it.stage.stageStatus) {
                    StageStatus.OFF_STAGE -> {
                        meeting?.stage?.join()
                    }

                    StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                        meeting?.stage?.cancelRequestAccess()
                    }

                    StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                        // nothing for now
                    }

                    StageStatus.ON_STAGE -> {
                        meeting?.stage?.leave()
                    }

                    StageStatus.REJECTED_TO_JOIN_STAGE -> {
                        meeting?.stage?.join()
                    }
                }
            }
        }
    }

    private val onClickListener = JoinStageButtonClickListener()

    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        meeting.addStageEventsListener(stageEventListener)
        setOnClickListener(onClickListener)

        this.iconImageView.imageTintList = ColorStateList.valueOf(
            tokens.colors.text.onBackground.shade1000
        )
        // This text is replaced by updateState at the end of activate for the statuses handled
        // there.
        this.labelTextView.text = "Join Livestream"
        setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_joinstage))

        this.labelTextView.setTextColor(
            tokens.colors.text.onBackground.shade1000
        )

        updateState()
    }

    // Only the internal stage click listener (or clearing it) is accepted
    override fun setOnClickListener(listener: OnClickListener?) {
        if (listener is JoinStageButtonClickListener || listener == null)
            super.setOnClickListener(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again after a detach; the first registration is made by activate.
        this.meeting?.addStageEventsListener(stageEventListener)
    }

    override fun onDetachedFromWindow() {
        // This goes through super, and onAttachedToWindow does not restore the click listener, so
        // taps do nothing after a reattach until activate runs again.
        super.setOnClickListener(null)
        this.meeting?.removeStageEventsListener(stageEventListener)
        super.onDetachedFromWindow()
    }

    /**
     * For example, a tap while OFF_STAGE calls join, and once the update reports
     * REQUESTED_TO_JOIN_STAGE the label reads Cancel request. ACCEPTED_TO_JOIN_STAGE shares the
     * ON_STAGE label, and REJECTED_TO_JOIN_STAGE shares the OFF_STAGE label.
     */
    private fun updateState() {
        this.meeting?.let {
            when (it.stage.stageStatus) {
                StageStatus.OFF_STAGE -> {
                    this.labelTextView.text = "Join Stage"
                }

                StageStatus.ON_STAGE -> {
                    this.labelTextView.text = "Leave Stage"
                }

                StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                    this.labelTextView.text = "Cancel request"
                }

                StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                    this.labelTextView.text = "Leave Stage"
                }

                StageStatus.REJECTED_TO_JOIN_STAGE -> {
                    this.labelTextView.text = "Join Stage"
                }
            }
        }
    }
}
