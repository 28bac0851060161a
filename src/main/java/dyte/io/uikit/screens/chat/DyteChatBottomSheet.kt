package dyte.io.uikit.screens.chat

import dyte.io.uikit.screens.DyteFragmentBottomSheet

/** The chat screen in a bottom sheet. */
class DyteChatBottomSheet : DyteFragmentBottomSheet<DyteChatFragment>(DyteChatFragment(), DyteChatFragment::setBottomSheetEnabled)
