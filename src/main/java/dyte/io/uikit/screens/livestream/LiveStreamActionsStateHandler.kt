package dyte.io.uikit.screens.livestream

/**
 * A stateless function object over live stream action states, and the when is exhaustive over the
 * sealed class, so a new state needs a branch here.
 */
internal object LiveStreamActionsStateHandler: (DyteLiveStreamViewModel.LiveStreamActionsState) -> Unit {
    override fun invoke(liveStreamActionState: DyteLiveStreamViewModel.LiveStreamActionsState) {
        when(liveStreamActionState) {
            DyteLiveStreamViewModel.LiveStreamActionsState.Blocked -> {
            }
            DyteLiveStreamViewModel.LiveStreamActionsState.Idle -> {
            }
            DyteLiveStreamViewModel.LiveStreamActionsState.Starting -> {
            }
        }
    }
}
