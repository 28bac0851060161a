/*
 * Draws a WiFi signal icon through a WifiSignalStrengthDrawable and, while auto-updating, polls
 * WifiManager once per second to set the drawable's fill fraction and strike-through. Polling
 * needs three flags at once: a visible window, started, and isShown. updateRunning is the single
 * place that posts or removes the repeating runnable. setNotConnected and setLevel stop polling
 * and set the drawable by hand. In edit mode init never starts polling and the strike-through
 * stays off.
 */
package dyte.io.uikit.screens.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.wifi.WifiManager
import android.util.AttributeSet
import android.view.View
import dyte.io.uikit.R
import kotlin.math.min

/**
 * Delay in milliseconds before the first poll and between later polls.
 */
private const val UPDATE_INTERVAL_MILLIS = 1000L

class WifiSignalStrengthView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val wifiDrawable = WifiSignalStrengthDrawable()

    /**
     * Bucket count passed to calculateSignalLevel, giving levels 0 to 4; update divides by levels
     * - 1, so level 4 fills 1.0 and level 2 fills 0.5.
     */
    private val levels: Int = 5

    // Whether we know for sure the WiFi is disconnected, we pretend to never be disconnected
    // in the edit mode (so no strike-through is shown)
    private var disconnected = false

    private var visible = false
    private var started = false
    /**
     * Mirrors whether updateRunnable is currently scheduled; only updateRunning changes it.
     */
    private var running = false
    private val updateRunnable = object : Runnable {
        override fun run() {
            // Once updateRunning clears running, the loop stops instead of posting itself again.
            if (running) {
                update()
                postDelayed(this, UPDATE_INTERVAL_MILLIS)
            }
        }
    }

    init {
        // Lets the drawable's invalidations reach this view; verifyDrawable below accepts it.
        wifiDrawable.callback = this
        if (!isInEditMode) {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.WifiSignalStrengthView)

            wifiDrawable.fillColor = a.getColor(
                R.styleable.WifiSignalStrengthView_fillColor, wifiDrawable.fillColor
            )
            wifiDrawable.backgroundColor = a.getColor(
                R.styleable.WifiSignalStrengthView_backgroundColor, wifiDrawable.backgroundColor
            )

            // Read as a plain fraction with both bases 1, so it is used as given; 0.8 when the
            // attribute is absent.
            wifiDrawable.filled = a.getFraction(
                R.styleable.WifiSignalStrengthView_fill, 1, 1, .8f
            )
            wifiDrawable.strikeThrough = (
                    a.getBoolean(R.styleable.WifiSignalStrengthView_wifiOff, false) && !isInEditMode)

            // autoUpdating defaults to true, and with no attributes at all the else branch also
            // starts polling.
            if (a.getBoolean(R.styleable.WifiSignalStrengthView_autoUpdating, true) && !isInEditMode) {
                start()
            }

            a.recycle()
        } else if (!isInEditMode) {
            start()
        }

        wifiDrawable.jumpToCurrentState()
    }

    private fun update() {
        val signalLevel = getSignalLevel()
        val disable = signalLevel == null

        // A null level, meaning WiFi is disabled, draws an empty icon.
        wifiDrawable.filled = (signalLevel ?: 0).toFloat() / (levels - 1)

        invalidate()

        // strikeThrough is written only when the disconnected state flips, not on every poll.
        if (disconnected != disable && !isInEditMode) {
            disconnected = disable
            wifiDrawable.strikeThrough = disable
        }
    }

    private fun getSignalLevel(): Int? {
        if (isInEditMode) {
            // Fixed level so the layout preview shows a 0.75 fill.
            return 3
        }

        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Disabled WiFi gives null, which update treats as disconnected.
        return if (wifiManager.isWifiEnabled) {
            val wifiInfo = wifiManager.connectionInfo
            WifiManager.calculateSignalLevel(wifiInfo.rssi, levels)
        } else {
            null
        }
    }

    private fun updateRunning() {
        val run = visible && started && isShown
        // Acts only on transitions, so repeated calls never post a second runnable.
        if (run != running) {
            if (run) {
                // Refreshes at once, then schedules the first repeat one interval later.
                update()
                postDelayed(updateRunnable, UPDATE_INTERVAL_MILLIS)
            } else {
                removeCallbacks(updateRunnable)
            }
            running = run
        }
    }

    fun start() {
        started = true
        updateRunning()
    }

    fun stop() {
        started = false
        updateRunning()
    }

    fun setNotConnected() {
        // Polling is stopped first so the next tick cannot overwrite the manual state.
        stop()
        wifiDrawable.filled = 0f
        wifiDrawable.strikeThrough = true
    }

    fun setLevel(level: Float) {
        stop()
        // level is the fill fraction itself, e.g. 0.5 for half filled.
        wifiDrawable.filled = level
        wifiDrawable.strikeThrough = false
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing visible on detach removes the pending runnable so nothing is left posted.
        visible = false
        updateRunning()
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        visible = visibility == VISIBLE
        updateRunning()
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // isShown depends on ancestor visibility, so the run condition is rechecked here.
        updateRunning()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        wifiDrawable.draw(canvas)
    }

    public override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || who == wifiDrawable
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The drawable always covers the whole view.
        wifiDrawable.setBounds(0, 0, w, h)
    }

    /**
     * 24dp in pixels, e.g. 72 at density 3.
     */
    public override fun getSuggestedMinimumWidth(): Int = (24 * resources.displayMetrics.density).toInt()

    public override fun getSuggestedMinimumHeight(): Int = (24 * resources.displayMetrics.density).toInt()

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.UNSPECIFIED ->
                width = suggestedMinimumWidth
            // Under AT_MOST the view takes 24dp or the limit if smaller; it grows past 24dp only
            // under EXACTLY.
            MeasureSpec.AT_MOST ->
                width = min(suggestedMinimumWidth, MeasureSpec.getSize(widthMeasureSpec))
            MeasureSpec.EXACTLY ->
                width = MeasureSpec.getSize(widthMeasureSpec)
            else ->
                width = suggestedMinimumWidth
        }

        val height: Int
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.UNSPECIFIED ->
                height = suggestedMinimumHeight
            MeasureSpec.AT_MOST ->
                height = min(suggestedMinimumHeight, MeasureSpec.getSize(heightMeasureSpec))
            MeasureSpec.EXACTLY ->
                height = MeasureSpec.getSize(heightMeasureSpec)
            else ->
                height = suggestedMinimumHeight
        }

        setMeasuredDimension(width, height)
    }
}
