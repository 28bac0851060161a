/*
 * Parameterless callback whose only effect is finishing the wrapped activity.
 */
package dyte.io.uikit.screens

internal class DyteMeetingActivityBackPressFinishAgain(
    private val activity: DyteMeetingActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }

}
