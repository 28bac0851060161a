/*
 * Shows a dialog with a self-preview tile and selectors for the camera and audio devices of the
 * shared meeting. onViewCreated binds the views and registers observers on the view model's video
 * and audio LiveData. It then calls start so those observers get the initial states, styles the
 * views with the design tokens, and binds the preview tile to the meeting's local user. The close
 * button dismisses the dialog unless setBottomSheetEnabled later replaces its handler.
 */
package dyte.io.uikit.screens.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.states.AudioState
import dyte.io.uikit.states.VideoState
import dyte.io.uikit.token.DyteColorTokens
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.view.DyteDeviceSelector
import dyte.io.uikit.view.DyteImageButton
import dyte.io.uikit.view.participanttile.DyteParticipantTileView
import io.dyte.core.DyteMobileClient

class DyteSettingsFragment : DialogFragment() {

    private lateinit var ivClose: DyteImageButton
    private lateinit var settingsContainer: ConstraintLayout
    private lateinit var cameraSpinnerContainer: DyteDeviceSelector
    private lateinit var speakerSpinnerContainer: DyteDeviceSelector
    private lateinit var selfParticipantTileView: DyteParticipantTileView
    private lateinit var viewModel: DyteSettingsViewModel

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dyte_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing the fragment as owner scopes the view model to this dialog, so it is kept across
        // configuration changes and cleared when the fragment is destroyed.
        viewModel = ViewModelProvider(this)[DyteSettingsViewModel::class.java]
        settingsContainer = view.findViewById(R.id.containerSettings)
        settingsContainer.setBackgroundColor(tokens.colors.background.shade1000)

        ivClose = view.findViewById(R.id.ivClose)
        cameraSpinnerContainer = view.findViewById(R.id.clVideoSpinner)
        speakerSpinnerContainer = view.findViewById(R.id.clAudioSpinner)
        selfParticipantTileView = view.findViewById(R.id.dyteparticipanttileview_settings_screen)

        // Observing with viewLifecycleOwner stops updates once the dialog's view is destroyed.
        // Enabled and disabled states both activate the selector for the local user; only a
        // blocked state turns it off.
        viewModel.videoStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is VideoState.VideoEnabled -> {
                    cameraSpinnerContainer.activate(viewModel.getLocalUser())
                }
                VideoState.VideoDisabled -> {
                    cameraSpinnerContainer.activate(viewModel.getLocalUser())
                }
                // Blocked greys out the label and disables the selector view itself, so the user
                // cannot open the camera list.
                VideoState.VideoBlocked -> {
                    cameraSpinnerContainer.disableLabel()
                    cameraSpinnerContainer.isEnabled = false
                }
            }
        }

        // This mirrors the video observer for the audio selector, with the same three-way split.
        viewModel.audioStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is AudioState.AudioEnabled -> {
                    speakerSpinnerContainer.activate(viewModel.getLocalUser())
                }
                AudioState.AudioDisabled -> {
                    speakerSpinnerContainer.activate(viewModel.getLocalUser())
                }
                AudioState.AudioBlocked -> {
                    speakerSpinnerContainer.disableLabel()
                    speakerSpinnerContainer.isEnabled = false
                }
            }
        }

        ivClose.setOnClickListener { dismiss() }

        // start sets both LiveData values, which the observers registered above then receive while
        // the view lifecycle is active.
        viewModel.start()
        applyDesignTokens(tokens)
        activate(DyteUIKitBuilder.meeting)
    }

    /**
     * ivClose is lateinit, so calling this before onViewCreated throws. Calling it afterwards
     * replaces the dismiss listener, so the dialog then closes only if onClick does so.
     */
    fun setBottomSheetEnabled(onClick: () -> Unit) {
        ivClose.setOnClickListener { onClick() }
    }

    private fun applyDesignTokens(designTokens: DyteDesignTokens) {
        selfParticipantTileView.applyDesignTokens(designTokens)
        cameraSpinnerContainer.applyDesignTokens(designTokens)
        speakerSpinnerContainer.applyDesignTokens(designTokens)
        ivClose.applyDesignTokens(designTokens)

        // The close button uses shade1000 while pressed and shade900 otherwise, and its icon is
        // tinted with the on-background text colour.
        ivClose.backgroundTintList = getCloseButtonBackgroundTintList(tokens.colors)
        ivClose.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
    }

    private fun activate(meeting: DyteMobileClient) {
        selfParticipantTileView.activateForSelfPreview(meeting.localUser)
    }

    companion object {
        private fun getCloseButtonBackgroundTintList(colorTokens: DyteColorTokens): ColorStateList {
            // ColorStateList picks the first entry whose states match, so the wildcard must come
            // last; placed first, it would match the pressed state as well and hide that colour.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed), // pressed
                StateSet.WILD_CARD // default
            )

            val colors = intArrayOf(
                colorTokens.background.shade1000,
                colorTokens.background.shade900
            )

            return ColorStateList(states, colors)
        }
    }
}
