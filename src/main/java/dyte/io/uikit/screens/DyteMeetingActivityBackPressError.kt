/*
 * Error callback that ignores the given DyteError and finishes the wrapped meeting activity.
 */
package dyte.io.uikit.screens

import io.dyte.core.DyteError

internal class DyteMeetingActivityBackPressError(
    private val activity: DyteMeetingActivity
) : (DyteError) -> Unit {
    override fun invoke(error: DyteError) {
        activity.finish()
    }

}
