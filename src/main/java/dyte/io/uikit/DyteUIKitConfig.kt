/*
 * Notification settings for the UI kit, where by default all four show toasts and play no sound.
 */
package dyte.io.uikit

data class DyteUIKitConfig(val notificationsConfig : DyteUiKitNotificationsConfig = DyteUiKitNotificationsConfig(
  DyteNotificationConfig(true),
  DyteNotificationConfig(true),
  DyteNotificationConfig(true),
  DyteNotificationConfig(true)
))
