/*
 * Suspending callback that shows each received message string as a toast over the activity's
 * fragment container.
 */
package dyte.io.uikit.screens

import dyte.io.uikit.utils.Utils

internal class DyteMeetingActivityChatToast(
    private val activity: DyteMeetingActivity
) : suspend (String) -> Unit {
    override suspend fun invoke(message: String) {
        Utils.showToast(activity, activity.flFragmentContainer, message)
    }

}
