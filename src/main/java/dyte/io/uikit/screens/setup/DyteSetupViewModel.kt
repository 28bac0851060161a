/*
 * Holds the pre-join setup screen's state for the local participant of the meeting from
 * DyteUIKitBuilder, publishing audio, video, settings and setup states through LiveData. start
 * must run first: it registers the self-events listener, posts the setup state and marks audio or
 * video as blocked when rights or permissions are missing. Enable and disable calls reach the
 * local user unless that medium is blocked. The listener turns later updates into enabled or
 * disabled states until onCleared removes it.
 */
package dyte.io.uikit.screens.setup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.states.AudioState
import dyte.io.uikit.states.VideoState

import io.dyte.core.listeners.DyteSelfEventsListener
import io.dyte.core.models.DyteSelfParticipant

import kotlinx.coroutines.launch

internal class DyteSetupViewModel : ViewModel() {

    val audioStateLiveData = MutableLiveData<AudioState>()
    val videoStateLiveData = MutableLiveData<VideoState>()
    val settingsStateLiveData = MutableLiveData<SettingsState>()
    val setupStateLiveData = MutableLiveData<SetupState>()

    /**
     * Read once when the view model is constructed; every call below uses this same meeting.
     */
    private val meeting = DyteUIKitBuilder.meeting

    private val selfEventsListener = object : DyteSelfEventsListener {
        override fun onAudioUpdate(audioEnabled: Boolean) {
            super.onAudioUpdate(audioEnabled)
            // Enabled carries the audio device selected at the time of the update.
            audioStateLiveData.value = if (audioEnabled) AudioState.AudioEnabled(meeting.localUser.selectedAudioDevice)
            else AudioState.AudioDisabled
        }

        override fun onVideoUpdate(videoEnabled: Boolean) {
            super.onVideoUpdate(videoEnabled)
            videoStateLiveData.value = if (videoEnabled) VideoState.VideoEnabled(meeting.localUser.selectedVideoDevice)
            else VideoState.VideoDisabled
        }
    }

    fun start() {
        // Paired with the removal in onCleared.
        meeting.addSelfEventsListener(selfEventsListener)
        val currentPermissions = meeting.localUser.permissions
        setupStateLiveData.value = SetupState.Setup(meeting.localUser, currentPermissions.miscellaneous.canEditDisplayName)

        // Blocked when the role may not publish audio or the microphone permission is missing;
        // otherwise the value stays unset until an audio update arrives.
        if (!currentPermissions.media.canPublishAudio || !meeting.localUser.isMicrophonePermissionGranted) {
            audioStateLiveData.value =  AudioState.AudioBlocked
        }
        if (!currentPermissions.media.canPublishVideo || !meeting.localUser.isCameraPermissionGranted) {
             videoStateLiveData.value = VideoState.VideoBlocked
        }

        // Settings are disabled only when both media are blocked, so audio blocked with video
        // allowed still gives Enabled.
        if (audioStateLiveData.value == AudioState.AudioBlocked && videoStateLiveData.value == VideoState.VideoBlocked) {
            settingsStateLiveData.value =  SettingsState.Disabled
        }
        else {
            settingsStateLiveData.value =  SettingsState.Enabled
        }
    }

    fun enableAudio() {
        // Blocked audio ignores toggles; otherwise the call runs in viewModelScope, which is
        // cancelled when the view model is cleared.
        if (audioStateLiveData.value == AudioState.AudioBlocked) {
            return
        }
        viewModelScope.launch {
            meeting.localUser.enableAudio()
        }
    }

    fun disableAudio() {
        if (audioStateLiveData.value == AudioState.AudioBlocked) {
            return
        }
        viewModelScope.launch {
            meeting.localUser.disableAudio()
        }
    }

    fun enableVideo() {
        // Same guard as audio, checked against the current video state.
        if (videoStateLiveData.value == VideoState.VideoBlocked) {
            return
        }
        viewModelScope.launch {
            meeting.localUser.enableVideo()
        }
    }

    fun disableVideo() {
        if (videoStateLiveData.value == VideoState.VideoBlocked) {
            return
        }
        viewModelScope.launch {
            meeting.localUser.disableVideo()
        }
    }

    fun setName(name: String) {
        meeting.localUser.setName(name)
    }

    fun getSelf(): DyteSelfParticipant {
        return meeting.localUser
    }

    override fun onCleared() {
        super.onCleared()
        meeting.removeSelfEventsListener(selfEventsListener)
    }

    sealed class SetupState {
        /**
         * Pairs the local user with whether its role may edit the display name.
         */
        class Setup(val self: DyteSelfParticipant, val canEditDisplayName: Boolean): SetupState()
    }

    sealed class SettingsState {
        object Enabled: SettingsState()
        object Disabled: SettingsState()
    }
}
