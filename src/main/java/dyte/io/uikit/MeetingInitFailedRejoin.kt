/*
 * Callback object that makes the shared meeting client join the room again.
 */
package dyte.io.uikit

internal object MeetingInitFailedRejoin : () -> Unit {
    override fun invoke() {
        DyteUIKitBuilder.meeting.joinRoom()
    }
}
