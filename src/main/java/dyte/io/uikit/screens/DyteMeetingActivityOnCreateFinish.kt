/*
 * Parameterless callback that finishes the wrapped activity when invoked.
 */
package dyte.io.uikit.screens

internal class DyteMeetingActivityOnCreateFinish(
    private val activity: DyteMeetingActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }

}
