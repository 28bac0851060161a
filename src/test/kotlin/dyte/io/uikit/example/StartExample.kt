/*
 * Renders screenshots rather than asserting anything. For each meeting type it launches
 * ExampleHostActivity with that type and builds the DyteMeetingActivity the host started. It joins
 * from the setup screen, brings in the second participant on a separate client using the token the
 * host stored, and writes the screen as a PNG. Only the group call also captures the setup screen.
 */
package dyte.io.uikit.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import dyte.io.uikit.R
import dyte.io.uikit.screens.DyteMeetingActivity
import io.dyte.core.DyteMeetingBuilder
import io.dyte.core.models.DyteMeetingInfoV2
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the example host under Robolectric and writes what the meeting screen shows as PNGs
 * under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartExample {
    @Test
    fun start() {
        for (type in listOf("GROUP_CALL", "WEBINAR", "LIVESTREAM")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java, intent.putExtra("meetingType", type))
                .setup().get()
            val meeting = Robolectric.buildActivity(DyteMeetingActivity::class.java, shadowOf(host).nextStartedActivity)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // Captured before the join click, while the setup screen is still showing.
            if (type == "GROUP_CALL") snapshot(meeting, "setup")

            // Ada joins, then Grace on her own client: she talks, asks for the webinar's stage, or
            // starts the livestream.
            meeting.findViewById<View>(R.id.dytejoinbutton_setup_screen).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            DyteMeetingBuilder.build(host).apply {
                init(DyteMeetingInfoV2(ExampleHostActivity.guestToken))
                joinRoom()
                shadowOf(Looper.getMainLooper()).idle()
                if (type == "WEBINAR") stage.join()
                if (type == "LIVESTREAM") liveStream.start()
            }
            shadowOf(Looper.getMainLooper()).idle()
            // Example: LIVESTREAM gives example-livestream.png, and GROUP_CALL gives
            // example-group-call.png.
            snapshot(meeting, type.lowercase().replace('_', '-'))
        }
    }

    private fun snapshot(activity: DyteMeetingActivity, name: String) {
        val root = activity.window.decorView
        // The decor view must already be laid out. The @Config qualifiers give it a size, and a
        // zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Resolved against the working directory. The target directory is not created here, so
        // opening the stream fails if it is missing.
        val file = File("target/example-$name.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The $name screen: $file")
    }
}
