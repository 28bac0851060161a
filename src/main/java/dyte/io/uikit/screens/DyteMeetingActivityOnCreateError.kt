/*
 * Error callback that finishes the wrapped activity whatever DyteError it receives.
 */
package dyte.io.uikit.screens

import io.dyte.core.DyteError

internal class DyteMeetingActivityOnCreateError(
    private val activity: DyteMeetingActivity
) : (DyteError) -> Unit {
    override fun invoke(error: DyteError) {
        activity.finish()
    }


}
