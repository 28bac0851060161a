package dyte.io.uikit.screens.settings

import dyte.io.uikit.screens.DyteFragmentBottomSheet

/** The settings screen in a bottom sheet. */
class DyteSettingsBottomsheet :
    DyteFragmentBottomSheet<DyteSettingsFragment>(DyteSettingsFragment(), DyteSettingsFragment::setBottomSheetEnabled)
