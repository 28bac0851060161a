/*
 * Camera state: enabled with an optional device, disabled, or blocked; only the enabled case
 * carries data.
 */
package dyte.io.uikit.states

import io.dyte.core.models.DyteVideoDevice

sealed class VideoState {
    class VideoEnabled(val videoDevice: DyteVideoDevice?) : VideoState()
    object VideoDisabled : VideoState()
    object VideoBlocked : VideoState()
}
