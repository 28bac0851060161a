/*
 * Supplies the chat screen with the meeting client by returning whatever
 * `DyteUIKitBuilder.meeting` holds when it is invoked.
 */
package dyte.io.uikit.screens.chat

import dyte.io.uikit.DyteUIKitBuilder

import io.dyte.core.DyteMobileClient

internal object ChatMeetingProvider: () -> DyteMobileClient {
  override fun invoke(): DyteMobileClient {
    return DyteUIKitBuilder.meeting
  }
}
