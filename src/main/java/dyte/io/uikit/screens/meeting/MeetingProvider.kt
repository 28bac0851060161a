/*
 * Gives the meeting screen's lazy delegate the client currently stored in
 * `DyteUIKitBuilder.meeting`.
 */
package dyte.io.uikit.screens.meeting

import dyte.io.uikit.DyteUIKitBuilder

import io.dyte.core.DyteMobileClient

internal object MeetingProvider: () -> DyteMobileClient {
  override fun invoke(): DyteMobileClient {
    return DyteUIKitBuilder.meeting
  }
}
