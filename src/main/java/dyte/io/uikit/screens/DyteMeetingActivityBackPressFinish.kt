/*
 * No-argument callback that finishes the wrapped meeting activity when invoked.
 */
package dyte.io.uikit.screens

internal class DyteMeetingActivityBackPressFinish(
    private val activity: DyteMeetingActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }

}
