/*
 * Shows a participant's name and a mic icon inside a rounded container styled from design tokens.
 * Every constructor runs init, which inflates the layout and binds the three child views. The
 * public refresh styles the container and label, stores the participant, then hands off to the
 * private refresh for the icon and name. getPeerId reads the stored participant, so it must not be
 * called before the public refresh has run.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import dyte.io.uikit.R
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.atoms.DyteLabelAtom
import dyte.io.uikit.designtokens.TokenRepoType
import io.dyte.core.models.DyteMeetingParticipant

class NameTagView : LinearLayout {
    private lateinit var ivMic: ImageView
    private lateinit var tvName: DyteLabelAtom
    private lateinit var llNameTagView: LinearLayout
    /**
     * Set only by the public refresh; reading it earlier throws because it is lateinit.
     */
    private lateinit var participant: DyteMeetingParticipant

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.name_tag_view, this)
        ivMic = findViewById(R.id.ivMic)
        tvName = findViewById(R.id.tvNameTag)
        llNameTagView = findViewById(R.id.llNameTagContainer)
    }

    fun refresh(dyteParticipant: DyteMeetingParticipant, tokenRepo: TokenRepoType) {
        Log.v("DyteEventLogger","refresh ${dyteParticipant.name} video? ${dyteParticipant.videoEnabled} audio? ${dyteParticipant.audioEnabled}")
        this.participant = dyteParticipant

        // A fresh drawable is built on each call, so new token values take effect at the next
        // refresh.
        val shape = GradientDrawable()
        shape.cornerRadius = Utils.getPx(tokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()
        shape.setColor(tokenRepo.colorRepo.getNameTagColor())

        // Same colour as the fill, so the border does not contrast with the background.
        val strokeColor: Int = tokenRepo.colorRepo.getNameTagColor()
        // getPx gives whole pixels, truncated.
        shape.setStroke(Utils.getPx(tokenRepo.borderWidthRepo.getBorderWidth(2)).toInt(), strokeColor)
        llNameTagView.background = shape

        tvName.refresh()
        tvName.setTextColor(tokenRepo.colorRepo.getIconColor())
        refresh(dyteParticipant)
    }

    /**
     * Updates only the icon and text, not the container or label styling.
     */
    private fun refresh(participant: DyteMeetingParticipant) {
        Log.v("DyteEventLogger","refresh ${participant.name} audio? ${participant.audioEnabled} video? ${participant.videoEnabled}")

        if (participant.audioEnabled) {
            ivMic.setImageResource(R.drawable.ic_mic)
        } else {
            ivMic.setImageResource(R.drawable.ic_mic_off)
        }
        tvName.text = participant.name
        // Keeps long names to a single line.
        tvName.maxLines = 1
    }

    fun getPeerId(): String {
        return participant.id
    }
}
