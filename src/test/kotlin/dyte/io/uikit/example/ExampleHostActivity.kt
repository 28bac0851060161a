package dyte.io.uikit.example

import android.app.Activity
import android.os.Bundle
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.DyteUIKitInfo
import io.dyte.core.DyteMeetingServer
import io.dyte.core.DytePreset
import io.dyte.core.models.DyteMeetingInfoV2
import io.dyte.core.models.DyteMeetingType

/**
 * A host app's part, short: its backend (here the stand-in server) creates a meeting of the type
 * in the intent's "meetingType" (a group call by default) with two participants, and the activity
 * starts the kit with the first participant's token. In a livestream she watches and the second
 * participant hosts; otherwise she hosts.
 */
class ExampleHostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // valueOf throws if the extra names no meeting type.
        val type = DyteMeetingType.valueOf(intent.getStringExtra("meetingType") ?: "GROUP_CALL")
        val meetingId = DyteMeetingServer.createMeeting("Team sync", type)
        // The first preset is Ada's and the second is Grace's. In a webinar Ada hosts and Grace
        // watches.
        val (user, guest) = when (type) {
            DyteMeetingType.WEBINAR -> DytePreset.HOST to DytePreset.WEBINAR_VIEWER
            DyteMeetingType.LIVESTREAM -> DytePreset.LIVESTREAM_VIEWER to DytePreset.HOST
            else -> DytePreset.HOST to DytePreset.PARTICIPANT
        }
        val token = DyteMeetingServer.addParticipant(meetingId, "Ada", user)
        // Set before startMeeting and overwritten by each onCreate, because every instance shares
        // it.
        guestToken = DyteMeetingServer.addParticipant(meetingId, "Grace", guest)
        // The meeting activity is only requested here. Whoever drives the host launches it from
        // the intent left on the host.
        DyteUIKitBuilder.build(DyteUIKitInfo(this, DyteMeetingInfoV2(token))).startMeeting()
    }

    companion object {
        /** The second participant's token, for whoever plays them. */
        var guestToken = ""
    }
}
