package dyte.io.uikit

/**
 * Configurable notification for dyte meeting events
 * @property participantJoinConfig config for participant join event
 * @property participantLeaveConfig config for participant leave event
 * @property chatNotificationConfig config for chat message event
 * @property pollNotificationConfig config for poll event
 */
data class DyteUiKitNotificationsConfig(
    val participantJoinConfig: DyteNotificationConfig = DyteNotificationConfig(true),
    val participantLeaveConfig: DyteNotificationConfig = DyteNotificationConfig(true),
    val chatNotificationConfig: DyteNotificationConfig = DyteNotificationConfig(true),
    val pollNotificationConfig: DyteNotificationConfig = DyteNotificationConfig(true)
)
