/*
 * Callbacks for when a join-stage dialog is shown or dismissed.
 */
package dyte.io.uikit.callbacks

interface DyteJoinStageDialogCallback {
    fun onDialogShown()

    fun onDialogDismissed()
}
