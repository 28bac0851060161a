/*
 * Builds the initial audio and video states for the settings dialog from the local user of the
 * shared meeting client. Nothing is set until start runs, which writes both LiveData values with
 * setValue and so must be called on the main thread.
 */
package dyte.io.uikit.screens.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.states.AudioState
import dyte.io.uikit.states.VideoState
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus
import io.dyte.core.models.DyteSelfParticipant

class DyteSettingsViewModel : ViewModel() {
    val audioStateLiveData = MutableLiveData<AudioState>()
    val videoStateLiveData = MutableLiveData<VideoState>()
    /**
     * lazy defers reading the global meeting until start or getLocalUser first needs it.
     */
    private val meeting: DyteMobileClient by lazy { DyteUIKitBuilder.meeting }

    fun start() {
        audioStateLiveData.value = AudioState.AudioEnabled(meeting.localUser.selectedAudioDevice)
        // For example, with camera permission granted, no publish permission, the user ON_STAGE
        // and video on, the result is VideoEnabled; if video is off, it falls to VideoBlocked.
        if (meeting.localUser.isCameraPermissionGranted &&
            (
                meeting.localUser.permissions.media.canPublishVideo ||
                    meeting.localUser.stageStatus == StageStatus.ON_STAGE
                ) &&
            meeting.localUser.videoEnabled
        ) {
            videoStateLiveData.value = VideoState.VideoEnabled(meeting.localUser.selectedVideoDevice)
        } else {
            videoStateLiveData.value = VideoState.VideoBlocked
        }
    }

    fun getLocalUser(): DyteSelfParticipant = meeting.localUser
}
