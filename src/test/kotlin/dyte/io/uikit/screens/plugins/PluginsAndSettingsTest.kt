/*
 * Drives the setup and group-call screens under Robolectric through a KitRun harness: it taps
 * views, then checks the local meeting, a remote participant's view of it, and what the screen
 * shows. options() opens the control bar's more menu and finds its bottom sheet inside the
 * group-call fragment. openFromOptions() taps a row in that sheet and returns the sheet the row
 * opens. Each tap is followed by idle(), so that posted work and fragment transactions run before
 * the next lookup.
 */
package dyte.io.uikit.screens.plugins

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Spinner
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import dyte.io.uikit.KitRun
import dyte.io.uikit.R
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import dyte.io.uikit.screens.meetingoptions.DyteMeetingOptionBottomSheet
import dyte.io.uikit.screens.settings.DyteSettingsBottomsheet
import dyte.io.uikit.screens.setup.DyteSetupFragment
import dyte.io.uikit.view.DyteDeviceSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginsAndSettingsTest {
    /**
     * The activity must hold exactly one fragment, and it must be the group-call screen, or
     * single() and the cast throw. last() takes the newest options sheet, in case earlier ones are
     * still listed.
     */
    private fun KitRun.options(): DyteMeetingOptionBottomSheet {
        click(R.id.dytemoretoggle_dyte_meeting_controlbar)
        val screen = activity.supportFragmentManager.fragments.single() as DyteGroupCallFragment
        return screen.childFragmentManager.fragments.filterIsInstance<DyteMeetingOptionBottomSheet>().last()
    }

    /** Opens [row] of the options sheet and returns the sheet it shows. */
    private fun KitRun.openFromOptions(row: Int): DialogFragment {
        val options = options()
        options.requireDialog().findViewById<View>(row).performClick()
        idle()
        // The new sheet is taken to be the options sheet's most recently added child. That is only
        // true once the idle() above has run the transaction that shows it.
        return options.childFragmentManager.fragments.last() as DialogFragment
    }

    /**
     * Walks the whole decor view tree. isShown is false unless the view and all its ancestors are
     * visible, so a closed plugin's WebView that is still in the tree counts as not showing.
     */
    private fun KitRun.gridShowsAPlugin() = views(activity.window.decorView).any { it is WebView && it.isShown }

    /**
     * Depth-first: the view itself, then each child's subtree in order. A view that is not a
     * ViewGroup gives a list holding only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())

    @Test
    fun aPluginTappedInTheSheetIsActiveForEveryoneAndShowsInTheGridUntilClosed() {
        val run = KitRun(plugins = mapOf("Whiteboard" to "https://example.org/board"))
        run.join()
        val grace = run.remote("Grace")
        // The same first row is tapped twice. The first pass expects the plugin to become active
        // everywhere: in the local meeting, on Grace's side and in the grid. The second pass
        // expects it to be inactive everywhere again.
        for (active in listOf(true, false)) {
            val plugins = run.openFromOptions(R.id.rlPlugins)
            val list = plugins.requireDialog().findViewById<RecyclerView>(R.id.plugins_recycler_view)
            // findViewHolderForAdapterPosition gives null if row 0 has not been laid out, and the
            // !! then fails the test.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            run.idle()
            assertEquals(active, run.meeting.plugins.all.single().isActive)
            assertEquals(active, grace.plugins.active.isNotEmpty())
            assertEquals(active, run.gridShowsAPlugin())
        }
    }

    /** Picks [position] in the selector's chooser. */
    private fun KitRun.choose(selector: DyteDeviceSelector, position: Int) {
        // The selector must contain exactly one Spinner child, or single() throws. The position
        // indexes the selector's device list.
        selector.children.filterIsInstance<Spinner>().single().setSelection(position)
        idle()
    }

    @Test
    fun settingsFromSetupAndFromTheSheetSwitchTheCameraAndTheAudioDevice() {
        val run = KitRun()
        run.click(R.id.settingsButton)
        val setup = run.activity.supportFragmentManager.fragments.single() as DyteSetupFragment
        var settings = setup.childFragmentManager.fragments.single() as DyteSettingsBottomsheet
        // Before joining, the settings sheet is a child of the setup fragment. Position 1 is
        // expected to give the "rear" camera and the second audio device.
        run.choose(settings.requireDialog().findViewById(R.id.clVideoSpinner), 1)
        run.choose(settings.requireDialog().findViewById(R.id.clAudioSpinner), 1)
        assertEquals("rear", run.meeting.localUser.getSelectedVideoDevice()!!.type)
        assertEquals(run.meeting.localUser.audioDevices[1], run.meeting.localUser.selectedAudioDevice)
        settings.dismiss()
        run.idle()

        run.join()
        // After joining, the same sheet is reached through the options sheet's settings row.
        // Position 0 brings the camera back to "front".
        settings = run.openFromOptions(R.id.rlSettings) as DyteSettingsBottomsheet
        run.choose(settings.requireDialog().findViewById(R.id.clVideoSpinner), 0)
        assertEquals("front", run.meeting.localUser.getSelectedVideoDevice()!!.type)
    }
}
