package dyte.io.uikit.example

import android.app.Activity
import android.os.Bundle
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.DyteUIKitInfo
import io.dyte.core.DyteMeetingServer
import io.dyte.core.DytePreset
import io.dyte.core.models.DyteMeetingInfoV2

/**
 * A host app's part, short: its backend (here the stand-in server) creates a meeting with two
 * participants, and the activity starts the kit with the first participant's token.
 */
class ExampleHostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val meetingId = DyteMeetingServer.createMeeting("Team sync")
        val token = DyteMeetingServer.addParticipant(meetingId, "Ada", DytePreset.HOST)
        guestToken = DyteMeetingServer.addParticipant(meetingId, "Grace", DytePreset.PARTICIPANT)
        DyteUIKitBuilder.build(DyteUIKitInfo(this, DyteMeetingInfoV2(token))).startMeeting()
    }

    companion object {
        /** The second participant's token, for whoever plays them. */
        var guestToken = ""
    }
}
