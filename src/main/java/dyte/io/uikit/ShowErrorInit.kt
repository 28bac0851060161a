/*
 * Callback object that re-runs init on the kit instance held by DyteUIKitBuilder.
 */
package dyte.io.uikit

internal object ShowErrorInit : () -> Unit {
    override fun invoke() {
        DyteUIKitBuilder.dyteUIKit.init()
    }

}
