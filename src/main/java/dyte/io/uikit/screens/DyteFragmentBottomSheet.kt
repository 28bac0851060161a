/*
 * Hosts a fragment inside a bottom sheet dialog. onCreateView makes an empty container,
 * onViewCreated puts the fragment in it, and onStart expands the sheet and gives the fragment a
 * dismiss action through closeWith.
 */
package dyte.io.uikit.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dyte.io.uikit.R

/**
 * A screen in a bottom sheet, opened at full height; [closeWith] hands the screen's close button
 * the sheet's dismiss.
 */
open class DyteFragmentBottomSheet<F : Fragment>(
    private val fragment: F,
    private val closeWith: F.(() -> Unit) -> Unit,
) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(requireContext()).apply { id = R.id.dyte_bottom_sheet_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // commitNow adds the child at once, so it is already attached when onStart calls closeWith
        // on it.
        childFragmentManager.beginTransaction().replace(view.id, fragment).commitNow()
    }

    override fun onStart() {
        super.onStart()
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // This runs on every start; the fragment receives a lambda that dismisses this sheet.
        fragment.closeWith { dismiss() }
    }
}
