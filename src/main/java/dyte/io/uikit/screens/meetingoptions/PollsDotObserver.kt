/*
 * When its lifecycle owner is destroyed, this observer clears the kit's new-polls marker and then
 * has the bottom sheet redraw its polls dot.
 */
package dyte.io.uikit.screens.meetingoptions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dyte.io.uikit.DyteUIKitBuilder

class PollsDotObserver internal constructor(private val bottomSheet: DyteMeetingOptionBottomSheet) :
        LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only destruction acts; every other event is ignored.
            Lifecycle.Event.ON_DESTROY -> {
                DyteUIKitBuilder.dyteUIKit.resetNewPolls()
                bottomSheet.refreshPollsDot()
            }
            else -> {}
        }
    }
}
