package dyte.io.uikit.example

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
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        val meeting = Robolectric.buildActivity(DyteMeetingActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        snapshot(meeting, "setup")

        meeting.findViewById<View>(R.id.dytejoinbutton_setup_screen).performClick()
        DyteMeetingBuilder.build(host).apply {
            init(DyteMeetingInfoV2(ExampleHostActivity.guestToken))
            joinRoom()
        }
        shadowOf(Looper.getMainLooper()).idle()
        snapshot(meeting, "group-call")
    }

    private fun snapshot(activity: DyteMeetingActivity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/example-$name.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The $name screen: $file")
    }
}
