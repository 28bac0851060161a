/*
 * Error callback that discards its DyteError argument and simply finishes the wrapped activity.
 */
package dyte.io.uikit.screens

import io.dyte.core.DyteError

internal class DyteMeetingActivityBackPressErrorAgain(
    private val activity: DyteMeetingActivity
) : (DyteError) -> Unit {
    override fun invoke(error: DyteError) {
        activity.finish()
    }

}
