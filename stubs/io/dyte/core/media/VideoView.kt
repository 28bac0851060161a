// Stand-in for the meeting SDK: a plain view in place of the video renderer (no camera or renderer here).
package io.dyte.core.media

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import io.dyte.core.DyteMobileClient
import io.dyte.core.models.DyteJoinedMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant

/**
 * While rendering and while the participant's video (or screen share) is on, fills itself with a
 * colour of the participant and writes their name on it; otherwise it draws nothing.
 */
class VideoView(context: Context) : View(context) {
    private var participant: DyteJoinedMeetingParticipant? = null
    private var screenShare = false
    private var mirror = false
    private var rendering = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)
    }

    internal fun bind(participant: DyteJoinedMeetingParticipant, screenShare: Boolean) = apply {
        this.participant = participant
        this.screenShare = screenShare
    }

    /**
     * The meeting argument is ignored in this stub, which fills the view with a colour and writes
     * the participant's name, where the SDK's view renders their live video.
     */
    @Suppress("UNUSED_PARAMETER")
    fun render(participant: DyteJoinedMeetingParticipant, meeting: DyteMobileClient, mirror: Boolean, isScreenShare: Boolean) {
        bind(participant, isScreenShare)
        this.mirror = mirror
        renderVideo()
    }

    fun render() = renderVideo()

    fun renderVideo() {
        rendering = true
        invalidate()
    }

    fun stopVideoRender() {
        rendering = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val p = participant?.takeIf { rendering } ?: return
        if (!(if (screenShare) p.peer.screenShare else p.peer.video)) return
        val hue = (p.id.hashCode() and 0xffff) % 360f
        canvas.drawColor(Color.HSVToColor(floatArrayOf(hue, 0.45f, if (screenShare) 0.35f else 0.55f)))
        if (mirror) canvas.scale(-1f, 1f, width / 2f, height / 2f)
        val label = when {
            screenShare -> "${p.name}'s screen"
            p is DyteSelfParticipant -> "${p.name} (${p.selectedVideoDevice})"
            else -> p.name
        }
        canvas.drawText(label, width / 2f, height / 2f, paint)
    }
}
