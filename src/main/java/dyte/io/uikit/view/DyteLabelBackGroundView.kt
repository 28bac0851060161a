package dyte.io.uikit.view

// The label on a brand-coloured background under the name the older peer tile gives it.
typealias DyteLabelBackGroundView = DyteLabelSetupLabelView
