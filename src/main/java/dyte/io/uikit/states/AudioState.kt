/*
 * Microphone state: enabled with an optional selected device, disabled, or blocked; only the
 * enabled case carries data.
 */
package dyte.io.uikit.states

import io.dyte.core.models.DyteAudioDevice

sealed class AudioState {
    class AudioEnabled(val selectedAudioDevice: DyteAudioDevice?) : AudioState()
    object AudioDisabled : AudioState()
    object AudioBlocked : AudioState()
}
