package dyte.io.uikit.view.participanttile

/** The participant tile is the grid's video tile; layouts name the tile class itself. */
typealias DyteParticipantTileView = dyte.io.uikit.molecules.DyteVideoPeer
