/*
 * Invoking this object returns the meeting client held by DyteUIKitBuilder.dyteUIKit, read anew on
 * each call.
 */
package dyte.io.uikit.screens.participant

import dyte.io.uikit.DyteUIKitBuilder

import io.dyte.core.DyteMobileClient

internal object AcceptAllStageAccessRequestsViewHolderMeeting :
    () -> DyteMobileClient by { DyteUIKitBuilder.dyteUIKit.meeting }
