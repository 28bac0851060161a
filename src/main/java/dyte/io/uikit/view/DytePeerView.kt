/*
 * A tile for one participant made of a video container, an initials badge and a DytePeerNameTag.
 * refresh records the participant, puts its id in the view tag, hands the participant to the name
 * tag, and shows the initials only while video is off. hideView hides the badge and the name tag
 * together, and the next refresh shows them again.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import dyte.io.uikit.R
import dyte.io.uikit.utils.Utils
import dyte.io.uikit.utils.ViewUtils

import io.dyte.core.feat.DyteMeetingParticipant

class DytePeerView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attr, style) {
    private lateinit var participant: DyteMeetingParticipant

    private lateinit var tvInitials: DyteLabelBackGroundView
    private lateinit var dytePeerNameTag: DytePeerNameTag
    private lateinit var flVideoContainer: FrameLayout

    init {
        init()
    }

    private fun init() {
        // Inflated with attachToRoot false and then added, so the layout root becomes a child of
        // this view and the lookups below search inside it.
        val v = LayoutInflater.from(context).inflate(R.layout.peer_view, this, false)
        addView(v)
        flVideoContainer = findViewById(R.id.flVideoContainer)
        tvInitials = findViewById(R.id.tvInitials)
        dytePeerNameTag = findViewById(R.id.ntNameTag)
    }

    private fun showView() {
        ViewUtils.visible(tvInitials)
        ViewUtils.visible(dytePeerNameTag)
    }

    fun hideView() {
        ViewUtils.gone(tvInitials)
        ViewUtils.gone(dytePeerNameTag)
    }

    /**
     * Lets callers check whether refresh has run, since reading participant before that throws.
     */
    fun isInitialised() = ::participant.isInitialized

    fun refresh(dyteParticipant: DyteMeetingParticipant) {
        // The initials are made visible here first; the video check below hides them again when
        // video is on.
        showView()
        participant = dyteParticipant
        // Exposes the participant id through the standard View tag.
        tag = participant.id

        dytePeerNameTag.refresh(participant)
        if (participant.videoEnabled) {
            tvInitials.visibility = View.GONE
        } else {
            tvInitials.visibility = View.VISIBLE
        }
        tvInitials.text = Utils.getInitialsFromName(participant.name)
    }
}
