package dyte.io.uikit.screens.participant

/** The participant list sheet; ParticipantsFragment is it under its earlier name. */
typealias DyteParticipantsFragment = ParticipantsFragment
