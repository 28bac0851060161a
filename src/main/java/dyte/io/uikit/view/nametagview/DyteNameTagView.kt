/*
 * Shows a participant's name, shortened to a length limit, in a horizontal row with an audio
 * indicator at the start or end. Construction inflates the layout and reads XML attributes for
 * indicator position, background, text colour and length limit, falling back to design tokens
 * where an attribute is absent. It then creates and places the indicator. Once activate receives a
 * participant, refresh and setMaxLength rerun updateState, which picks the name format and
 * indicator visibility by participant kind. Detaching from the window drops the participant, so
 * later refreshes leave the name unchanged until activate is called again.
 */
package dyte.io.uikit.view.nametagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.TextUtils
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.utils.dpToPx
import dyte.io.uikit.utils.displayDensity
import dyte.io.uikit.view.DyteParticipantAudioIndicator
import io.dyte.core.feat.DyteMeetingParticipant
import io.dyte.core.models.DyteScreenShareMeetingParticipant
import io.dyte.core.models.DyteSelfParticipant

class DyteNameTagView : LinearLayoutCompat {

    companion object {
        private const val PARTICIPANT_NAME_DEFAULT_MAX_LENGTH = 20

        private const val AUDIO_VISUALIZER_DEFAULT_SIZE_IN_DP = 20f
        private const val DEFAULT_INTER_MARGIN_IN_DP = 4f
    }

    /**
     * Set by activate and cleared on detach; while it is null, name updates are skipped.
     */
    private var participant: DyteMeetingParticipant? = null

    private lateinit var audioIndicator: DyteParticipantAudioIndicator
    private lateinit var nameTextView: AppCompatTextView

    /**
     * Upper bound passed to TextUtils.ellipsize; setMaxLength keeps it positive, though the XML
     * attribute may supply any integer.
     */
    private var maxLength: Int =
        PARTICIPANT_NAME_DEFAULT_MAX_LENGTH

    /**
     * Read once during init; changing it afterwards does not move the indicator.
     */
    @AudioVisualizerPosition
    private var audioVisualizerPosition: Int = AudioVisualizerPosition.START

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    /**
     * All constructors share this method. The text view must be looked up before any text colour
     * call, and the indicator is created last, so both lateinit fields are set when construction
     * ends.
     */
    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, R.layout.view_dyte_nametag, this)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        nameTextView = findViewById(R.id.textview_dyte_nametag_name)

        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.DyteNameTagView,
            defStyleAttr,
            0
        )

        try {
            audioVisualizerPosition =
                ta.getInt(
                    R.styleable.DyteNameTagView_dyte_ntv_audioVisualizerPosition,
                    AudioVisualizerPosition.START
                )

            // The token background is applied only when XML gave none, so an explicit
            // android:background wins here; applyDesignTokens later replaces it regardless.
            if (!ViewUtils.isBackgroundAttributeSet(ta, R.styleable.DyteNameTagView_android_background)) {
                applyBackground(tokens)
            }

            if (ViewUtils.isTextColorAttributeSet(ta, R.styleable.DyteNameTagView_android_textColor)) {
                // Color.WHITE is only a fallback for getColor, since the attribute was just found
                // to be present.
                val textColor = ta.getColor(R.styleable.DyteNameTagView_android_textColor, Color.WHITE)
                applyTextColor(textColor)
            } else {
                applyTextColor(tokens)
            }

            maxLength =
                ta.getInt(
                    R.styleable.DyteNameTagView_dyte_ntv_maxLength,
                    PARTICIPANT_NAME_DEFAULT_MAX_LENGTH
                )

            addAudioVisualizerAtPosition(audioVisualizerPosition)
        } finally {
            // Recycled in finally so the typed array is released even if a lookup throws.
            ta.recycle()
        }
    }

    /**
     * Screen-share participants skip indicator activation, and updateState then hides the
     * indicator for them.
     */
    fun activate(participant: DyteMeetingParticipant) {
        this.participant = participant

        if (participant !is DyteScreenShareMeetingParticipant) {
            audioIndicator.activate(participant = participant)
        }
        updateState(participant = participant)
        refresh()
    }

    /**
     * Clearing the participant stops refresh and setMaxLength from rewriting the name after the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        participant = null
        super.onDetachedFromWindow()
    }

    /**
     * Ignore values <= 0
     */
    fun setMaxLength(length: Int) {
        if (length <= 0) {
            return
        }
        maxLength = length
        // Reformats the name at once when a participant is bound; otherwise the new limit applies
        // on the next activate.
        participant?.let { updateState(it) }
    }

    fun refresh() {
        participant?.also { updateState(it) }
        audioIndicator.refresh()
    }

    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        applyBackground(designTokens = designTokens)
        applyTextColor(designTokens = designTokens)
    }

    private fun applyBackground(designTokens: DyteDesignTokens) {
        // A new GradientDrawable on each call gives the token colour with rounded corners sized
        // for this display's density.
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.setColor(designTokens.colors.background.shade900)
        backgroundDrawable.cornerRadius = designTokens.borderRadius.getRadius(
            DyteBorderRadiusToken.BorderRadiusSize.ONE,
            this.displayDensity
        )
        background = backgroundDrawable
    }

    private fun applyTextColor(designTokens: DyteDesignTokens) {
        nameTextView.setTextColor(designTokens.colors.text.onBackground.shade900)
    }

    private fun applyTextColor(@ColorInt textColor: Int) {
        nameTextView.setTextColor(textColor)
    }

    private fun addAudioVisualizerAtPosition(@AudioVisualizerPosition position: Int) {
        audioIndicator = DyteParticipantAudioIndicator(context)
        // Converts 20 dp to pixels, so at density 2.0 the indicator is a 40 by 40 px square with
        // an 8 px gap.
        val audioVisualizerSize = (AUDIO_VISUALIZER_DEFAULT_SIZE_IN_DP.dpToPx(this.displayDensity)).toInt()
        val audioVisualizerLayoutParams =
            LayoutParams(audioVisualizerSize, audioVisualizerSize)
        val interMargin =
            (DEFAULT_INTER_MARGIN_IN_DP.dpToPx(this.displayDensity)).toInt()
        // START inserts at index 0, before the inflated name, with the gap on its right; END
        // appends after the name with the gap on its left. Any other value leaves the indicator
        // created but not added.
        when (position) {
            AudioVisualizerPosition.START -> {
                audioVisualizerLayoutParams.setMargins(0, 0, interMargin, 0)
                addView(audioIndicator, 0, audioVisualizerLayoutParams)
            }
            AudioVisualizerPosition.END -> {
                audioVisualizerLayoutParams.setMargins(interMargin, 0, 0, 0)
                addView(audioIndicator, audioVisualizerLayoutParams)
            }
        }
    }

    private fun updateState(participant: DyteMeetingParticipant) {
        val participantName = when (participant) {
            is DyteSelfParticipant -> {
                showAudioVisualizer(true)
                context.getString(
                    R.string.dytenametagview_self_participant_name,
                    TextUtils.ellipsize(participant.name, maxLength)
                )
            }
            is DyteScreenShareMeetingParticipant -> {
                showAudioVisualizer(false)
                context.getString(
                    R.string.dytenametagview_screenshare_participant_name,
                    TextUtils.ellipsize(participant.name, maxLength - 9)
                )
            }
            else -> {
                showAudioVisualizer(true)
                TextUtils.ellipsize(participant.name, maxLength)
            }
        }
        nameTextView.text = participantName
    }

    private fun showAudioVisualizer(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden indicator takes no space and the name moves into
        // its place.
        if (show) {
            audioIndicator.visibility = VISIBLE
        } else {
            audioIndicator.visibility = GONE
        }
    }
}
