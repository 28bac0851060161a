/*
 * Drives the meeting UI from DyteMeetingViewModel. onCreate binds four views, observes the state,
 * processing and stage LiveData, starts collecting notifications, and only then calls
 * viewModel.start(). Each state either puts one thing on screen through showOnly (a fragment in
 * flFragmentContainer, a message, the loader or the error view) or releases the meeting. The
 * initialised flag, set once Setup has been reached, picks which mode the error view gets. Back
 * press leaves the room or releases the meeting, depending on the current state.
 */
package dyte.io.uikit.screens

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dyte.io.uikit.MeetingRoomJoinFailedRejoin
import dyte.io.uikit.R
import dyte.io.uikit.ShowErrorInit
import dyte.io.uikit.screens.DyteMeetingViewModel.DyteMeetingState
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment
import dyte.io.uikit.screens.livestream.DyteLiveStreamFragment
import dyte.io.uikit.screens.setup.DyteSetupFragment
import dyte.io.uikit.screens.webinar.DyteWebinarFragment
import dyte.io.uikit.utils.ViewUtils.gone
import dyte.io.uikit.utils.ViewUtils.visible
import dyte.io.uikit.view.DyteJoinStageDialog
import dyte.io.uikit.view.FullScreenErrorView
import kotlinx.coroutines.launch

/**
 * The meeting UI: shows the screen for each state of DyteMeetingViewModel in flFragmentContainer.
 */
class DyteMeetingActivity : AppCompatActivity() {
    lateinit var flFragmentContainer: FrameLayout
    private lateinit var loader: View
    private lateinit var message: TextView
    private lateinit var errorView: FullScreenErrorView
    private lateinit var viewModel: DyteMeetingViewModel
    /**
     * Becomes true on the first Setup state and is never reset, so any later Error is shown with
     * MeetingRoomJoinFailedRejoin instead of ShowErrorInit.
     */
    private var initialised = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dyte_meeting)
        flFragmentContainer = findViewById(R.id.flFragmentContainer)
        loader = findViewById(R.id.pbMeetingLoader)
        message = findViewById(R.id.tvMeetingMessage)
        errorView = findViewById(R.id.fsevMeetingError)

        viewModel = ViewModelProvider(this)[DyteMeetingViewModel::class.java]
        viewModel.stateLiveData.observe(this, DyteMeetingActivityObserver { state ->
            when (state) {
                DyteMeetingState.Loading -> showOnly(loader)
                DyteMeetingState.Setup -> {
                    initialised = true
                    showScreen(DyteSetupFragment())
                }
                DyteMeetingState.GroupCall -> showScreen(DyteGroupCallFragment())
                DyteMeetingState.Webinar -> showScreen(DyteWebinarFragment())
                DyteMeetingState.LiveStream -> showScreen(DyteLiveStreamFragment())
                DyteMeetingState.WaitingRoom -> showMessage(R.string.dytemeeting_waiting_room_message)
                DyteMeetingState.WaitingRoomEntryRejected -> showMessage(R.string.dytemeeting_waiting_room_rejected_message)
                is DyteMeetingState.Error -> showError(state)
                // For these three end states the meeting is released with callbacks built from
                // this activity; any state not listed is ignored.
                DyteMeetingState.Removed, DyteMeetingState.Left, DyteMeetingState.Ended ->
                    viewModel.meeting.release(DyteMeetingActivityOnCreateFinish(this), DyteMeetingActivityOnCreateError(this))
                else -> {}
            }
        })
        // While the client reconnects, the loader shows over the current screen.
        viewModel.meetingRoomProcessing.observe(this, DyteMeetingActivityObserver { processing ->
            if (processing) loader.visible() else loader.gone()
        })
        // A livestream viewer accepted to the stage confirms joining it, as in a webinar.
        viewModel.selfStageLiveData.observe(this, DyteMeetingActivityObserver { accepted ->
            if (accepted) DyteJoinStageDialog(this).apply {
                // The listeners are set before show(), so the shown event reaches every callback
                // the host put in joinStageDialogCallbacks.
                setOnShowListener { viewModel.uiKit.joinStageDialogCallbacks.forEach { it.onDialogShown() } }
                setOnDismissListener { viewModel.uiKit.joinStageDialogCallbacks.forEach { it.onDialogDismissed() } }
                show()
                activate(viewModel.meeting)
            }
        })
        // Each notification from the view model's stream is passed to a chat toast bound to this
        // activity, for as long as the lifecycle scope runs.
        lifecycleScope.launch {
            val chatToast = DyteMeetingActivityChatToast(this@DyteMeetingActivity)
            viewModel.meetingNotificationLiveData.collect { chatToast(it) }
        }
        // Called last, after every observer and the collector are in place.
        viewModel.start()
    }

    @Deprecated("Leaves the meeting before closing")
    override fun onBackPressed() {
        val state = viewModel.stateLiveData.value
        // In a group call, webinar, livestream or waiting room, back leaves the room. In any other
        // state, including Loading, Setup, Error or no value yet, the meeting is released instead.
        // Super is not called, so the activity is not finished here.
        if (state in listOf(DyteMeetingState.GroupCall, DyteMeetingState.Webinar, DyteMeetingState.LiveStream, DyteMeetingState.WaitingRoom)) {
            viewModel.meeting.leaveRoom(DyteMeetingActivityBackPressFinish(this), DyteMeetingActivityBackPressError(this))
        } else {
            viewModel.meeting.release(DyteMeetingActivityBackPressFinishAgain(this), DyteMeetingActivityBackPressErrorAgain(this))
        }
    }

    private fun showScreen(fragment: Fragment) {
        showOnly(flFragmentContainer)
        // The fragment's simple class name is its tag; commit is asynchronous, so the fragment
        // appears after this method returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, fragment, fragment::class.java.simpleName)
            .commit()
    }

    private fun showMessage(text: Int) {
        message.setText(text)
        showOnly(message)
    }

    private fun showError(error: DyteMeetingState.Error) {
        errorView.refresh(error.exception, if (initialised) MeetingRoomJoinFailedRejoin else ShowErrorInit)
        showOnly(errorView)
    }

    private fun showOnly(view: View) {
        // Makes the given view the only visible one of the four; for example, showOnly(message)
        // hides the container, the loader and the error view.
        listOf(flFragmentContainer, loader, message, errorView).forEach { if (it == view) it.visible() else it.gone() }
    }
}
