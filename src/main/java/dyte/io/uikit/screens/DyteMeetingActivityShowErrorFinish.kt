/*
 * No-argument callback that ends the wrapped activity by calling finish.
 */
package dyte.io.uikit.screens

internal class DyteMeetingActivityShowErrorFinish(
    private val activity: DyteMeetingActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }

}
