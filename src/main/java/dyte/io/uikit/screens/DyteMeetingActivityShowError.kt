/*
 * Error callback that drops the DyteError and finishes the wrapped meeting activity.
 */
package dyte.io.uikit.screens

import io.dyte.core.DyteError

internal class DyteMeetingActivityShowError(
    private val activity: DyteMeetingActivity
) : (DyteError) -> Unit {
    override fun invoke(error: DyteError) {
        activity.finish()
    }

}
