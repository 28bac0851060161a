package dyte.io.uikit.atoms

// The atoms' earlier names for the view classes.
typealias DyteLabelAtom = dyte.io.uikit.view.DyteLabel
/**
 * An alias adds no new type, so either name refers to the same class.
 */
typealias DyteInputFieldAtom = dyte.io.uikit.view.DyteInputField
typealias DyteCheckBoxAtom = dyte.io.uikit.view.DyteCheckBox
