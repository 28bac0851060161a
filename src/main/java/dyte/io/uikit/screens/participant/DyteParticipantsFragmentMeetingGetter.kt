/*
 * A function value that gives the participants screen the shared kit's meeting client, read on
 * each call.
 */
package dyte.io.uikit.screens.participant

import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient

internal object DyteParticipantsFragmentMeetingGetter : () -> DyteMobileClient {
    override fun invoke(): DyteMobileClient {
        return DyteUIKitBuilder.dyteUIKit.meeting
    }
}
