package dyte.io.uikit.screens.polls

import dyte.io.uikit.screens.DyteFragmentBottomSheet

/** The polls screen in a bottom sheet. */
class DytePollsBottomSheet : DyteFragmentBottomSheet<DytePollsFragment>(DytePollsFragment(), DytePollsFragment::setBottomSheetEnabled)
