/*
 * Function object that returns the meeting client stored on DyteUIKitBuilder when invoked.
 */
package dyte.io.uikit.molecules.dytegrid

import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient

internal object GridMeetingLookup : () -> DyteMobileClient {
    override fun invoke() = DyteUIKitBuilder.meeting
}
