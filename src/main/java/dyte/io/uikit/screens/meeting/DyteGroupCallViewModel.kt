/*
 * Supplies the group-call screen's meeting client, fetched lazily from DyteUIKitBuilder on first
 * access.
 */
package dyte.io.uikit.screens.meeting

import androidx.lifecycle.ViewModel

import dyte.io.uikit.DyteUIKitBuilder

import io.dyte.core.DyteMobileClient

class DyteGroupCallViewModel : ViewModel() {

    val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.meeting }
}
