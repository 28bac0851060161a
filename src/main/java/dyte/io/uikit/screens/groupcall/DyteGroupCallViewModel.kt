/*
 * Exposes the shared meeting from DyteUIKitBuilder, read on first access.
 */
package dyte.io.uikit.screens.groupcall

import androidx.lifecycle.ViewModel
import dyte.io.uikit.DyteUIKitBuilder

internal class DyteGroupCallViewModel : ViewModel() {
    public val meeting by lazy {
        DyteUIKitBuilder.meeting
    }
}
