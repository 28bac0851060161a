/*
 * Tracks a meeting's live stream for the UI and publishes three LiveData values: stream state,
 * action state and control bar state. start registers a listener on the meeting and sets the
 * stream state from the meeting's current live stream state. It then sets the action and control
 * bar states from the local user's setup screen flag. Later, only the started, ended and errored
 * callbacks change anything, and only the stream state. onCleared removes the same listener
 * instance that start added.
 */
package dyte.io.uikit.screens.livestream

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dyte.io.uikit.DyteUIKit
import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.controllers.DyteLivestreamData
import io.dyte.core.listeners.DyteLiveStreamEventsListener

internal class DyteLiveStreamViewModel : ViewModel() {

    /**
     * Only Started carries data, the stream URL, so observers can show it without querying the
     * meeting.
     */
    sealed class LiveStreamState {
        object Idle : LiveStreamState()
        class Started(val url: String) : LiveStreamState()
        object Ended : LiveStreamState()
        object Errored : LiveStreamState()
    }
    sealed class LiveStreamActionsState {
        object Idle : LiveStreamActionsState()
        object Blocked : LiveStreamActionsState()
        object Starting : LiveStreamActionsState()
    }
    sealed class LiveStreamControlBarState {
        object CantDoControls : LiveStreamControlBarState()
        object CanDoControls : LiveStreamControlBarState()
    }

    /**
     * Every write uses value, which LiveData accepts only on the main thread, so the meeting's
     * callbacks must arrive there.
     */
    val liveStreamStateLiveData = MutableLiveData<LiveStreamState>()
    val liveStreamActionStateLiveData = MutableLiveData<LiveStreamActionsState>()
    val liveStreamControlBarStateLiveData = MutableLiveData<LiveStreamControlBarState>()

    /**
     * The UI kit is read when the view model is built, but its meeting is read only on first use.
     */
    private val uiKit: DyteUIKit = DyteUIKitBuilder.dyteUIKit
    private val meeting by lazy { uiKit.meeting }

    private val liveStreamEventsListener = object : DyteLiveStreamEventsListener {

        override fun onLiveStreamEnded() {
            println("DyteMobileClient | DyteLiveStreamFragment onLiveStreamEnded ")
            super.onLiveStreamEnded()
            liveStreamStateLiveData.value = LiveStreamState.Ended
        }
        override fun onLiveStreamErrored() {
            println("DyteMobileClient | DyteLiveStreamFragment onLiveStreamErrored ")
            super.onLiveStreamErrored()
            liveStreamStateLiveData.value = LiveStreamState.Errored
        }
        override fun onLiveStreamStarted() {
            println("DyteMobileClient | DyteLiveStreamFragment onLiveStreamStarted ")
            super.onLiveStreamStarted()
            // requireNotNull throws if the meeting reports a started stream without a URL.
            liveStreamStateLiveData.value =
                LiveStreamState.Started(requireNotNull(meeting.liveStream.liveStreamUrl))
        }
        override fun onLiveStreamEnding() {
            super.onLiveStreamEnding()
        }
        override fun onLiveStreamStarting() {
            super.onLiveStreamStarting()
        }
        override fun onLiveStreamStateUpdate(data: DyteLivestreamData) {
            super.onLiveStreamStateUpdate(data)
        }
        override fun onStageCountUpdated(count: Int) {
            super.onStageCountUpdated(count)
        }
        override fun onViewerCountUpdated(count: Int) {
            super.onViewerCountUpdated(count)
        }
    }

    fun start() {
        meeting.addLiveStreamEventsListener(liveStreamEventsListener)
        // Maps the core state onto this class's own states, and any other core value leaves the
        // stream state unset.
        when(meeting.liveStream.state) {
            io.dyte.core.controllers.LiveStreamState.NONE -> {
                liveStreamStateLiveData.value = LiveStreamState.Idle
            }
            io.dyte.core.controllers.LiveStreamState.STARTED -> {
                liveStreamStateLiveData.value =
                    LiveStreamState.Started(requireNotNull(meeting.liveStream.liveStreamUrl))
            }
            io.dyte.core.controllers.LiveStreamState.STOPPED -> {
                liveStreamStateLiveData.value = LiveStreamState.Ended
            }
            io.dyte.core.controllers.LiveStreamState.ERRORED -> {
                liveStreamStateLiveData.value = LiveStreamState.Errored
            }
            else -> {

            }
        }
        // True gives Idle actions with CanDoControls and false gives Blocked with CantDoControls,
        // and Starting is never set here.
        if(meeting.localUser.shouldShowSetupScreen()) {
            liveStreamActionStateLiveData.value =
                LiveStreamActionsState.Idle
            liveStreamControlBarStateLiveData.value =
                LiveStreamControlBarState.CanDoControls
        } else {
            liveStreamActionStateLiveData.value =
                LiveStreamActionsState.Blocked
            liveStreamControlBarStateLiveData.value =
                LiveStreamControlBarState.CantDoControls
        }
    }

    /**
     * Read from the meeting on each access, so it can differ from the URL stored in a Started
     * state.
     */
    val liveStreamUrl: String? get() = meeting.liveStream.liveStreamUrl

    override fun onCleared() {
        super.onCleared()
        meeting.removeLiveStreamEventsListener(liveStreamEventsListener)
    }
}
