/*
 * Draws a signal fan from the bottom centre of the bounds; each setter stores its value and
 * invalidates, so draw runs again with the new value.
 */
package dyte.io.uikit.screens.settings

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A Wi-Fi fan: the whole fan in [backgroundColor], the part up to [filled] (0 to 1) of its radius
 * in [fillColor], and a slash across it when [strikeThrough].
 */
class WifiSignalStrengthDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var fillColor: Int = Color.WHITE
        set(value) { field = value; invalidateSelf() }
    var backgroundColor: Int = 0x4DFFFFFF
        set(value) { field = value; invalidateSelf() }
    var filled: Float = 0f
        set(value) { field = value.coerceIn(0f, 1f); invalidateSelf() }
    var strikeThrough: Boolean = false
        set(value) { field = value; invalidateSelf() }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        // The fan is a 90-degree wedge from 225 to 315 degrees, pointing up. For example, 40 by 24
        // bounds give a radius of min(20, 24) = 20, which fits both width and height.
        val radius = minOf(b.width() / 2f, b.height().toFloat())
        fun fan(r: Float, color: Int) {
            paint.color = color
            val cx = b.exactCenterX()
            val oval = RectF(cx - r, b.bottom - r, cx + r, b.bottom + r)
            canvas.drawArc(oval, 225f, 90f, true, paint)
        }
        fan(radius, backgroundColor)
        // The fill is the same wedge at a fraction of the radius: filled 0.5 on radius 20 draws
        // radius 10, and 0 draws nothing.
        if (filled > 0f) fan(radius * filled, fillColor)
        if (strikeThrough) {
            paint.color = fillColor
            paint.strokeWidth = radius / 10f
            // The slash runs corner to corner, top left to bottom right, with a width of a tenth
            // of the radius.
            canvas.drawLine(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
