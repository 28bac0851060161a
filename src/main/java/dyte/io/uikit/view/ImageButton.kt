/*
 * A rounded label with a mic icon, styled from TokenRepo values. refresh() restyles the shared
 * drawable and resets the label; it runs at construction and also through refresh(participant),
 * which additionally stores the participant so getPeerId can return it.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import dyte.io.uikit.R
import dyte.io.uikit.atoms.DyteLabelAtom
import dyte.io.uikit.designtokens.TokenRepo
import dyte.io.uikit.utils.Utils

import io.dyte.core.feat.DyteMeetingParticipant

class ImageButton @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attr, style) {

    /**
     * One public drawable, mutated in place on every refresh rather than replaced.
     */
    val shape = GradientDrawable()

    private lateinit var participant: DyteMeetingParticipant

    private lateinit var ivMic: ImageView
    private lateinit var tvName: DyteLabelAtom
    private lateinit var llNameTagView: LinearLayout

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.image_button_view, this)

        ivMic = findViewById(R.id.ivMic)
        tvName = findViewById(R.id.tvNameTag)
        llNameTagView = findViewById(R.id.llNameTagContainer)

        // Styles the view during construction, before any participant exists.
        refresh()
    }

    fun refresh() {
        // Border-radius token 2, converted to pixels by Utils.getPx and then to Float.
        shape.cornerRadius = Utils.getPx(TokenRepo.borderRadiusRepo.getBorderRadius(2)).toFloat()

        shape.setColor(TokenRepo.colorRepo.getSettingViewBackground())
        llNameTagView.background = shape

        tvName.setTextColor(TokenRepo.colorRepo.getIconColor())
        tvName.text = "Test"
    }

    /**
     * Stores the participant and restyles; the label text does not depend on the participant.
     */
    fun refresh(participant: DyteMeetingParticipant) {
        this.participant = participant
        refresh()
    }

    /**
     * Requires refresh(participant) first. Reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    fun getPeerId(): String {
        return participant.id
    }
}
