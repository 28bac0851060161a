/*
 * Callback object that retries joining by calling joinRoom on the builder's meeting client.
 */
package dyte.io.uikit

internal object MeetingRoomJoinFailedRejoin : () -> Unit {
    override fun invoke() {
        DyteUIKitBuilder.meeting.joinRoom()
    }
}
