package dyte.io.uikit

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.AsyncDifferConfig
import dyte.io.uikit.screens.DyteMeetingActivity
import dyte.io.uikit.screens.DyteMeetingViewModel
import io.dyte.core.DyteMeetingBuilder
import io.dyte.core.DyteMeetingServer
import io.dyte.core.DyteMobileClient
import io.dyte.core.DytePreset
import io.dyte.core.models.DyteMeetingInfoV2
import io.dyte.core.models.DyteMeetingType
import java.time.Duration
import java.util.concurrent.Executor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A meeting on the stand-in server with the kit started on it as a host app starts it: built from
 * DyteUIKitInfo, then startMeeting() opens the meeting activity.
 */
class KitRun(
    type: DyteMeetingType = DyteMeetingType.GROUP_CALL,
    preset: DytePreset = DytePreset.HOST,
    name: String = "Ada",
    waitingRoom: Boolean = false,
    plugins: Map<String, String> = emptyMap(),
    config: DyteUIKitConfig = DyteUIKitConfig(),
) {
    /**
     * Properties initialise in order, so the meeting exists before the kit's token is made below.
     */
    val meetingId = DyteMeetingServer.createMeeting("Design review", type, waitingRoom, plugins)
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The kit is built before init runs, because init starts it.
     */
    val kit = DyteUIKitBuilder.build(
        DyteUIKitInfo(host, DyteMeetingInfoV2(DyteMeetingServer.addParticipant(meetingId, name, preset)), uiKitConfig = config)
    )
    /** Drives the meeting activity; recreate() turns the device. */
    val controller: ActivityController<DyteMeetingActivity>
    val activity: DyteMeetingActivity

    init {
        // Each run starts with no snackbar left showing or queued from an earlier test's activity.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        kit.startMeeting()
        // nextStartedActivity takes the intent off the host's queue, so it is read exactly once
        // here.
        controller = Robolectric.buildActivity(DyteMeetingActivity::class.java, shadowOf(host).nextStartedActivity)
        activity = controller.setup().get()
        // Lets the setup screen show before the caller reads the state or the views.
        idle()
    }

    /**
     * Runs once when the class first loads, so the immediate executor is shared by every later run
     * in the process.
     */
    companion object {
        init {
            // Lists diff on a background thread; here they diff at once, so idling the main looper
            // is enough for them to show.
            AsyncDifferConfig.Builder::class.java.getDeclaredField("sDiffExecutor")
                .apply { isAccessible = true }.set(null, Executor { it.run() })
        }
    }

    val meeting get() = kit.meeting
    /**
     * This returns the activity's own view model, so it reflects the screen's state. It is null
     * before any state is posted.
     */
    val state get() = ViewModelProvider(activity)[DyteMeetingViewModel::class.java].stateLiveData.value

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets the notice on screen time out, so that the next one shows at once: a notice queued behind
     * another is held only weakly until it shows, and a garbage collection may drop it.
     */
    fun letNoticeTimeOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Joins from the setup screen with the name it shows. */
    fun join() = click(R.id.dytejoinbutton_setup_screen)

    /** Another participant of the same meeting, on their own client. */
    fun remote(name: String, preset: DytePreset = DytePreset.PARTICIPANT, join: Boolean = true): DyteMobileClient =
        DyteMeetingBuilder.build(host).also {
            it.init(DyteMeetingInfoV2(DyteMeetingServer.addParticipant(meetingId, name, preset)))
            // With join false, the participant is added to the meeting but stays out of the room.
            if (join) it.joinRoom()
            // Idles even without a join, so every event the new client causes reaches the screen
            // before the caller checks.
            idle()
        }

    /** Whether any shown text view of the activity's windows reads [text]. */
    fun shows(text: String): Boolean = texts(activity.window.decorView).any { it == text }

    /**
     * An invisible or gone group hides all its children, so the walk stops there. Buttons are
     * TextViews, so their labels count too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
