/*
 * A closed set of icon button kinds, each holding a fixed name string. Most are singleton objects,
 * while the two toggles are classes so that each instance carries its own mutable mute flag.
 */
package dyte.io.uikit.view

sealed class DyteIconButtonType(val name: String) {
    object SCREEN_SHARE : DyteIconButtonType("SCREEN_SHARE")
    object PLUGINS : DyteIconButtonType("PLUGINS")
    object SWITCH_CAMERA : DyteIconButtonType("SWITCH_CAMERA")
    object AUDIO_TRACK_SELECTOR : DyteIconButtonType("AUDIO_TRACK_SELECTOR")
    object CHAT : DyteIconButtonType("CHAT")
    object END_CALL : DyteIconButtonType("END_CALL")
    class AudioToggle(var isAudioMuted: Boolean) : DyteIconButtonType("AUDIO_TOGGLE")
    class VideoToggle(var isVideoMuted: Boolean) : DyteIconButtonType("VIDEO_TOGGLE")
    object OPEN_OPTION : DyteIconButtonType("OPEN_OPTION")
    object PARTICIPANT_LIST : DyteIconButtonType("PARTICIPANT_LIST")
    object SETTINGS : DyteIconButtonType("SETTINGS")
}
