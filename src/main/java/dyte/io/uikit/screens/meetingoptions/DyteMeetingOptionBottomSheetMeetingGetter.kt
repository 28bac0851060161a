/*
 * A function value that returns the shared kit's meeting client, read again on every call rather
 * than stored here.
 */
package dyte.io.uikit.screens.meetingoptions

import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient

internal object DyteMeetingOptionBottomSheetMeetingGetter : () -> DyteMobileClient {
    override fun invoke(): DyteMobileClient {
        return DyteUIKitBuilder.dyteUIKit.meeting
    }

}
