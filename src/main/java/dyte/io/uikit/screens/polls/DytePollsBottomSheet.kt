package dyte.io.uikit.screens.polls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The polls screen in a bottom sheet; its close button closes the sheet.
 */
class DytePollsBottomSheet : BottomSheetDialogFragment() {
    private val pollsFragment = DytePollsFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(requireContext()).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction().replace(view.id, pollsFragment).commitNow()
    }

    override fun onStart() {
        super.onStart()
        pollsFragment.setBottomSheetEnabled { dismiss() }
    }
}
