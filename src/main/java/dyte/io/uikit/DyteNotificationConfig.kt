/*
 * Per-notification switches for showing a toast and playing a sound, with sound off by default.
 */
package dyte.io.uikit

data class DyteNotificationConfig(val showToast: Boolean, val playSound: Boolean = false)
