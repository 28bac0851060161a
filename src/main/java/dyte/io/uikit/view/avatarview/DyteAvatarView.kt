/*
 * Initials badge built on DytePeerInitialsTextView with centred text. The two activate() overloads
 * set the initials from a joined or a waitlisted participant's name through
 * Utils.getInitialsFromName, and applyDesignTokens hands the tokens to the inherited refresh.
 */
package dyte.io.uikit.view.avatarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import dyte.io.uikit.atoms.DytePeerInitialsTextView
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.Utils
import io.dyte.core.feat.DyteWaitlistedParticipant
import io.dyte.core.models.DyteJoinedMeetingParticipant

/**
 * A participant's round badge with their initials.
 */
class DyteAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DytePeerInitialsTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
    }

    fun applyDesignTokens(designTokens: DyteDesignTokens) = refresh(designTokens)

    /**
     * The initials are set once here, so a later change to the participant's name does not reach
     * the badge.
     */
    fun activate(participant: DyteJoinedMeetingParticipant) {
        text = Utils.getInitialsFromName(participant.name)
    }

    fun activate(participant: DyteWaitlistedParticipant) {
        text = Utils.getInitialsFromName(participant.name)
    }
}
