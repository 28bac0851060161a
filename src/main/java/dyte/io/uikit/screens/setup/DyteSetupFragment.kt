/*
 * Builds the pre-join setup screen: it inflates a layout, finds its views, styles them from design
 * tokens and binds them to the meeting client and a DyteSetupViewModel. Four LiveData streams from
 * the view model decide what is shown. Blocked audio or video hides the matching toggle, the
 * settings state shows or hides the settings button, and the setup state chooses between an
 * editable name field and a fixed name label. All observers are registered before
 * viewModel.start() runs, and the self tile is refreshed when the settings screen is destroyed or
 * the typed name changes.
 */
package dyte.io.uikit.screens.setup

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.tokens
import dyte.io.uikit.screens.settings.DyteSettingsBottomsheet
import dyte.io.uikit.screens.settings.DyteSettingsFragment
import dyte.io.uikit.states.AudioState
import dyte.io.uikit.states.VideoState
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.utils.ViewUtils.invisible
import dyte.io.uikit.utils.ViewUtils.visible
import dyte.io.uikit.view.DyteImageButton
import dyte.io.uikit.view.DyteInputField
import dyte.io.uikit.view.DyteJoinButton
import dyte.io.uikit.view.DyteLabel
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.participanttile.DyteParticipantTileView

import io.dyte.core.DyteMobileClient

/**
 * Holds no state beyond view references and the view model, all assigned in onViewCreated.
 */
class DyteSetupFragment : Fragment() {
    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: DyteSetupViewModel
    private lateinit var dataContainer: View

    // Views
    internal lateinit var selfParticipantTileView: DyteParticipantTileView
    private lateinit var nameAtom: DyteInputField
    private lateinit var settingsButton: DyteImageButton
    private lateinit var joinButton: DyteJoinButton
    private lateinit var selfNameDyteLabel: DyteLabel
    private lateinit var cameraToggleButton: DyteCameraToggleButton
    private lateinit var micToggleButton: DyteMicToggleButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this scopes the view model to the fragment rather than to its host activity.
        viewModel = ViewModelProvider(this)[DyteSetupViewModel::class.java]

        // Init Views
        selfParticipantTileView =
            view.findViewById(R.id.dyteparticipanttileview_setup_screen)

        ViewUtils.setBackground(
            view.findViewById(R.id.rooView),
            tokens.borderRadius,
            tokens.colors.background.shade900
        )

        view.findViewById<DyteLabel>(R.id.dyteLabelView).setTextColor(
            tokens.colors.text.onBackground.shade600
        )

        // The name field is later handed to the join button in activate, so it must be assigned
        // before that call.
        nameAtom = view.findViewById(R.id.textInputEditText)
        nameAtom.maxLines = 1
        nameAtom.isSingleLine = true
        // Combined with single-line mode, the keyboard offers a Done action instead of inserting
        // line breaks into the name.
        nameAtom.imeOptions = EditorInfo.IME_ACTION_DONE

        ViewUtils.setBackground(
            nameAtom,
            tokens.borderRadius,
            tokens.colors.background.shade900
        )
        cameraToggleButton = view.findViewById(R.id.dytecameratoggle_setup_screen)
        micToggleButton = view.findViewById(R.id.dytemictoggle_setup_screen)
        settingsButton = view.findViewById(R.id.settingsButton)
        // This is the same rooView given a rounded background above, and the background color set
        // on it later is applied to this view too.
        dataContainer = view.findViewById(R.id.rooView)
        joinButton = view.findViewById(R.id.dytejoinbutton_setup_screen)
        selfNameDyteLabel = view.findViewById(R.id.dytelabelatom_setup_self_name)

        settingsButton.setOnClickListener {
            // Settings open as a bottom sheet in portrait, as a dialog otherwise
            val settingsFragment: DialogFragment = if (ViewUtils.getOrientation(requireContext()) == Configuration.ORIENTATION_PORTRAIT)
                DyteSettingsBottomsheet()
            else
                DyteSettingsFragment()

            // The child fragment manager ties the settings dialog to this fragment's lifetime.
            settingsFragment.show(
                childFragmentManager,
                DyteSetupFragment::class.java.simpleName
            )

            // The observer is registered after show(), and it only reacts to ON_DESTROY. Closing
            // settings therefore re-binds the self video preview.
            settingsFragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    selfParticipantTileView.refreshParticipantVideo()
                }
            })
        }

        dataContainer.setBackgroundColor(tokens.colors.background.shade1000)

        viewModel.audioStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is AudioState.AudioEnabled -> {
                    // do nothing
                }

                AudioState.AudioDisabled -> {
                    // do nothing
                }

                // Only the blocked state changes the UI. No branch sets the mic toggle back to
                // visible once it has been hidden.
                AudioState.AudioBlocked -> {
                    micToggleButton.visibility = View.GONE
                }
            }
        }

        viewModel.videoStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is VideoState.VideoEnabled -> {
                    // do nothing
                }

                VideoState.VideoDisabled -> {
                    // do nothing
                }

                // As with audio, only the blocked state acts, and it hides the camera toggle for
                // the rest of this view's life.
                VideoState.VideoBlocked -> {
                    cameraToggleButton.visibility = View.GONE
                }
            }
        }

        viewModel.settingsStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                DyteSetupViewModel.SettingsState.Enabled -> {
                    settingsButton.visible()
                }

                DyteSetupViewModel.SettingsState.Disabled -> {
                    settingsButton.invisible()
                }
            }
        }

        viewModel.setupStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is DyteSetupViewModel.SetupState.Setup -> {
                    // When true, the user may type a name. When false, the current self name is
                    // shown read-only as a larger label.
                    when (it.canEditDisplayName) {
                        true -> {
                            nameAtom.visibility = View.VISIBLE
                            selfNameDyteLabel.visibility = View.GONE

                            // The text is set before the watcher is added, so filling in the
                            // initial name does not call setName.
                            nameAtom.setText(viewModel.getSelf().name)
                            nameAtom.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {

                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {

                                }

                                // Every edit, including clearing the field to "", is pushed to the
                                // view model. The tile then re-reads the name.
                                override fun afterTextChanged(s: Editable?) {
                                    viewModel.setName(s.toString())
                                    selfParticipantTileView.refreshParticipantName()
                                }
                            })
                        }

                        false -> {
                            nameAtom.visibility = View.GONE
                            selfNameDyteLabel.visibility = View.VISIBLE
                            selfNameDyteLabel.setText(viewModel.getSelf().name)
                            selfNameDyteLabel.setTextSize(24f)
                        }
                    }
                }
            }
        }

        // Tokens are applied before the views are activated with the meeting.
        applyDesignTokens(tokens)
        activate(DyteUIKitBuilder.dyteUIKit.meeting)

        // Start is called last, so every LiveData emission it causes reaches an observer that
        // already exists.
        viewModel.start()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Each component styles itself from the tokens passed in. The settings button then gets its
     * background and icon tints.
     */
    private fun applyDesignTokens(designTokens: DyteDesignTokens) {
        selfParticipantTileView.applyDesignTokens(designTokens)
        micToggleButton.applyDesignTokens(designTokens)
        cameraToggleButton.applyDesignTokens(designTokens)
        joinButton.applyDesignTokens(designTokens)
        settingsButton.applyDesignTokens(designTokens)
        // These tints read the shared tokens rather than the designTokens parameter. The only
        // caller passes that same object.
        settingsButton.backgroundTintList = ColorStateList.valueOf(tokens.colors.background.shade900)
        settingsButton.imageTintList = ColorStateList.valueOf(tokens.colors.text.onBackground.shade1000)
    }

    /**
     * Binds each control to the meeting from DyteUIKitBuilder. The self tile previews the local
     * user, and the join button also receives the name field.
     */
    private fun activate(meeting: DyteMobileClient) {
        selfParticipantTileView.activateForSelfPreview(meeting.localUser)
        joinButton.activate(meeting, nameAtom)
        micToggleButton.activate(meeting)
        cameraToggleButton.activate(meeting)
    }
}
