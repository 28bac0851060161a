/*
 * Shows a participant's name beside a mic icon inside a rounded, token-styled container, and keeps
 * the icon in step with that participant's audio state. Each refresh overload restyles the
 * container, moves the one update listener from the previously shown participant to the new one,
 * picks the label text and sets the icon. After that, audio callbacks only swap the icon, reading
 * whichever participant the tag holds at that moment. The views are looked up once at
 * construction, so refresh can be called any number of times.
 */
package dyte.io.uikit.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DyteLabelAtom
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.utils.displayDensity

import io.dyte.core.DyteMobileClient
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.listeners.DyteParticipantUpdateListener
import io.dyte.core.models.DyteScreenShareMeetingParticipant

class DytePeerNameTag @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, style: Int = 0) :
    LinearLayout(context, attr, style) {
    /**
     * Resolved on first use, which is the first refresh; its localUser.id is compared with the
     * participant's id to decide on the "(you)" suffix.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.meeting }

    /**
     * This runs before the listener property below is initialised, which is harmless because
     * init() only assigns the lateinit views.
     */
    init {
        init()
    }

    /**
     * Assigned only in refresh, and the listener is registered only after that assignment, so
     * refreshAudioIcon never sees it unset.
     */
    private lateinit var participant: DyteMeetingParticipant
    /**
     * The one listener of this tag. It ignores isEnabled and re-reads audioEnabled from whichever
     * participant this tag currently holds.
     */
    private val participantUpdateListener = object : DyteParticipantUpdateListener {
        override fun onAudioUpdate(isEnabled: Boolean) {
            super.onAudioUpdate(isEnabled)
            refreshAudioIcon()
        }
    }

    private lateinit var ivMic: ImageView
    private lateinit var tvName: DyteLabelAtom
    private lateinit var llNameTagView: LinearLayout

    private fun init() {
        inflate(context, R.layout.name_tag_view, this)
        ivMic = findViewById(R.id.ivMic)
        tvName = findViewById(R.id.tvNameTag)
        llNameTagView = findViewById(R.id.llNameTagContainer)
    }

    /**
     * Picks ic_mic when audioEnabled is true and ic_mic_off otherwise; it is called on every
     * refresh and on every audio update.
     */
    private fun refreshAudioIcon() {
        if (participant.audioEnabled) {
            ivMic.setImageResource(R.drawable.ic_mic)
        } else {
            ivMic.setImageResource(R.drawable.ic_mic_off)
        }
    }

    fun refresh(dyteMeetingParticipant: DyteMeetingParticipant) {

        // A fresh drawable on each call: the corner radius comes from border-radius size TWO
        // scaled by display density, and the fill is shade1000.
        val shape = GradientDrawable()

        shape.setCornerRadius(tokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.TWO, displayDensity))
        shape.setColor(tokens.colors.background.shade1000)
        llNameTagView.background = shape

        // The previous participant's listener goes, so only the one this tag shows updates it.
        if (this::participant.isInitialized) participant.removeParticipantUpdateListener(participantUpdateListener)
        // Set before registering, so any callback after registration refreshes from the new
        // participant.
        participant = dyteMeetingParticipant
        dyteMeetingParticipant.addParticipantUpdateListener(participantUpdateListener)
        val nameToShow: String
        nameToShow =
            if (meeting.localUser.id == dyteMeetingParticipant.id) {
                dyteMeetingParticipant.name + " (you)"
            } else {
                dyteMeetingParticipant.name
            }

        refreshAudioIcon()
        tvName.text = nameToShow
        // Keeps long names to a single line.
        tvName.maxLines = 1
    }

    /**
     * Same steps as the other overload. A screen share owned by someone else is labelled "Screen -
     * <name>", while the local user's own share still reads "<name> (you)".
     */
    fun refresh(dyteMeetingParticipant: DyteScreenShareMeetingParticipant) {
        val shape = GradientDrawable()
        shape.setCornerRadius(tokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.TWO, displayDensity))
        shape.setColor(tokens.colors.background.shade1000)
        llNameTagView.background = shape
        if (this::participant.isInitialized) participant.removeParticipantUpdateListener(participantUpdateListener)
        participant = dyteMeetingParticipant
        dyteMeetingParticipant.addParticipantUpdateListener(participantUpdateListener)
        val nameToShow: String
        nameToShow =
            if (meeting.localUser.id == dyteMeetingParticipant.id) {
                dyteMeetingParticipant.name + " (you)"
            } else {
                "Screen - ${dyteMeetingParticipant.name}"
            }
        refreshAudioIcon()
        tvName.text = nameToShow
        tvName.maxLines = 1
    }
}
