/*
 * Shows how long the current meeting has been running, refreshed once per second. Each constructor
 * inflates the layout and binds the label. activate stores the client and starts a repeating
 * countdown, and each tick formats the time since the meeting's start epoch. Attaching to a window
 * restarts an activated countdown, and detaching cancels it.
 */
package dyte.io.uikit.view.old

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DyteLabelAtom
import dyte.io.uikit.utils.Utils
import io.dyte.core.DyteMobileClient

class DyteTimerView : LinearLayout {

    private lateinit var tvTimer: DyteLabelAtom
    private lateinit var meeting: DyteMobileClient
    private var startedAt: String? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }


    /**
     * All three constructors call this, so tvTimer is bound before activate or any tick can use
     * it.
     */
    private fun init() {
        inflate(context, R.layout.timer, this)
        tvTimer = findViewById(R.id.tvTimer)

    }

    /**
     * Ticks read meeting, so the countdown is first started here, once the client is stored.
     */
    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        startedAt = DyteUIKitBuilder.dyteUIKit.meeting.meta.meetingStartedTimestamp

        timer.start()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An activated timer ticks again after a detach; cancel first so only one countdown runs.
        if (this::meeting.isInitialized) {
            timer.cancel()
            timer.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window stops further label updates.
        timer.cancel()
    }

    // Refreshes the elapsed meeting time once per second.
    private val timer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        // With a duration of Long.MAX_VALUE the countdown never finishes in practice, so only
        // cancel stops it.
        override fun onTick(millisUntilFinished: Long) {
            try {
                // The difference is recomputed from the fixed start epoch on every tick, so a late
                // or skipped tick does not make the shown time drift.
                val diff = Utils.getDiff(meeting.meta.meetingStartedTimeInEpox)
                tvTimer.text = diff
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFinish() {}
    }
}
