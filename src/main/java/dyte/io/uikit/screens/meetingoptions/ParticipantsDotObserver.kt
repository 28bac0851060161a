/*
 * When its lifecycle owner is destroyed, this observer clears the kit's participants marker and
 * then asks the bottom sheet to redraw the participants dot.
 */
package dyte.io.uikit.screens.meetingoptions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dyte.io.uikit.DyteUIKitBuilder

class ParticipantsDotObserver internal constructor(private val bottomSheet: DyteMeetingOptionBottomSheet) :
        LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Destruction is the only event handled; all other events do nothing.
            Lifecycle.Event.ON_DESTROY -> {
                DyteUIKitBuilder.dyteUIKit.resetParticipantsDot()
                bottomSheet.refreshParticipantsDot()
            }
            else -> {}
        }
    }
}
