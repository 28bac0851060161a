/*
 * Shows a bottom-sheet form for writing a poll question and its options, then submits it to the
 * meeting's polls. onCreate sets the theme and onCreateDialog opens the sheet fully expanded.
 * onViewCreated then paints the rounded background, wires the header close button, binds the child
 * views and their listeners, and applies design tokens, in that order. Option rows are inflated
 * into a container on demand and read back in display order when the create button is pressed.
 * Submission validates the question and options, calls create and dismisses the sheet.
 */
package dyte.io.uikit.screens.polls

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils
import dyte.io.uikit.view.DyteCheckBox
import dyte.io.uikit.view.DyteInputField
import dyte.io.uikit.view.button.DyteButton

class DyteCreatePollBottomSheet : BottomSheetDialogFragment() {
    /**
     * Assigned in setUpChildViews during onViewCreated; the click handlers and token methods read
     * them, so touching any of them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var pollQuestionInputField: DyteInputField
    private lateinit var pollOptionsContainer: LinearLayout
    private lateinit var anonymousPollCheckBox: DyteCheckBox
    private lateinit var hideResultCheckBox: DyteCheckBox
    private lateinit var createPollButton: DyteButton
    private lateinit var addPollOptionButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before super.onCreate so the dialog built later in
        // onCreateDialog uses this theme.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_create_poll, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        (requireDialog() as BottomSheetDialog).setDismissWithAnimation(true)
        val gradientDrawable =
            GradientDrawable()
                .apply {
                    setColor(tokens.colors.background.shade900)
                    // Converted to pixels with the screen density, since cornerRadii expects pixel
                    // values.
                    val radius =
                        tokens.borderRadius.getRadius(
                            DyteBorderRadiusToken.BorderRadiusSize.TWO,
                            requireContext().resources.displayMetrics.density,
                        )
                    // The eight floats are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left; with radius 16f, only the two top corners are rounded by
                    // 16px and the bottom edge stays square against the screen.
                    cornerRadii =
                        floatArrayOf(
                            radius,
                            radius,
                            radius,
                            radius,
                            0.0f,
                            0.0f,
                            0.0f,
                            0.0f,
                        )
                }
        view.findViewById<View>(R.id.clCreateBottomsheet).background = gradientDrawable
        setUpHeader(view)
        setUpChildViews(view)
        // Must run after setUpChildViews, because it uses createPollButton and
        // pollOptionsContainer.
        tokens.let { applyDesignTokens(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(
                    com.google.android.material.R.id.design_bottom_sheet,
                )
            // If the material sheet frame is not found, the default behavior is left as it is.
            bottomSheet ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).apply {
                // Opens at full height; skipCollapsed makes a downward drag hide the sheet instead
                // of stopping at peek height.
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
        return dialog
    }

    private fun applyDesignTokens(designTokens: DyteDesignTokens) {
        createPollButton.applyDesignTokens(designTokens)
        setupTokenForOptions(designTokens)
    }

    private fun setUpHeader(view: View) {
        // Set up header title
        view.findViewById<TextView>(R.id.header_text_view_title).text = "Create Poll"
        val closeHeaderImageButton = view.findViewById<ImageView>(R.id.header_button_close)
        closeHeaderImageButton.setOnClickListener { dismiss() }
    }

    private fun setUpChildViews(view: View) {
        pollQuestionInputField = view.findViewById(R.id.create_poll_edit_text_question)
        pollOptionsContainer = view.findViewById(R.id.create_poll_options_container)
        anonymousPollCheckBox = view.findViewById(R.id.create_poll_checkbox_anonymous)
        hideResultCheckBox = view.findViewById(R.id.create_poll_checkbox_hide_result)
        createPollButton = view.findViewById(R.id.create_poll_button)
        addPollOptionButton = view.findViewById(R.id.create_poll_button_add_option)

        pollQuestionInputField.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {}

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {}

                // Clears the error that onCreatePollButtonClicked sets on a blank question as soon
                // as the text is edited.
                override fun afterTextChanged(s: Editable?) {
                    pollQuestionInputField.setError(null)
                }
            },
        )

        addPollOptionButton.apply {
            ViewUtils.setBackground(
                this,
                tokens.borderRadius,
                tokens.colors.background.shade700,
            )
            setTextColor(tokens.colors.text.onBackground.shade600)
        }
        pollQuestionInputField.apply {
            ViewUtils.setBackground(
                this,
                tokens.borderRadius,
                tokens.colors.background.shade800,
            )
        }

        createPollButton.setOnClickListener { onCreatePollButtonClicked() }

        addPollOptionButton.setOnClickListener { onAddPollOptionButtonClicked() }
    }

    /**
     * Each click appends one more row at the end of the container; the shown code sets no upper
     * limit on the number of rows.
     */
    private fun onAddPollOptionButtonClicked() {
        val pollOptionView =
            LayoutInflater.from(requireContext())
                .inflate(
                    R.layout.item_create_poll_option,
                    pollOptionsContainer,
                    false,
                )
        pollOptionView.findViewById<View>(R.id.create_poll_option_button_remove)
            .setOnClickListener {
                // Any exception from removing the row is ignored, so a tap on remove never
                // propagates an error.
                try {
                    pollOptionsContainer.removeView(pollOptionView)
                } catch (exception: Exception) {
                    // Do nothing
                }
            }
        // New rows are styled here at creation time, using the same colors that
        // setupTokenForOptions uses.
        pollOptionView.findViewById<DyteInputField>(R.id.create_poll_option_edit_text)
            .apply {
                ViewUtils.setBackground(
                    this,
                    tokens.borderRadius,
                    tokens.colors.background.shade800,
                )
                setTextColor(tokens.colors.text.onBackground.shade1000)
                setHintTextColor(tokens.colors.text.onBackground.shade1000)
            }
        pollOptionsContainer.addView(pollOptionView)
    }

    private fun onCreatePollButtonClicked() {
        // All inputs are read before validation, but nothing is submitted unless both checks below
        // pass.
        val question = pollQuestionInputField.text.toString()
        val options = getPollOptions()
        val isAnonymousPoll = anonymousPollCheckBox.isChecked
        val hideResultBeforeVoting = hideResultCheckBox.isChecked
        // The question is checked first, so each click shows at most one toast.
        if (question.isBlank()) {
            Toast.makeText(requireContext(), "Question cannot be blank", Toast.LENGTH_LONG)
                .show()
            pollQuestionInputField.setError("Please fill this field")
            return
        } else if (options.count { it.isBlank() } > 0) {
            Toast.makeText(requireContext(), "Option cannot be blank", Toast.LENGTH_LONG).show()
            return
        }

        // Options are sent in the order the rows appear on screen, together with the two checkbox
        // flags.
        DyteUIKitBuilder.dyteUIKit.meeting.polls.create(
            question,
            options,
            isAnonymousPoll,
            hideResultBeforeVoting,
        )
        // Runs only after create returns, so a failed validation keeps the sheet open with its
        // input intact.
        dismiss()
    }

    private fun setupTokenForOptions(designTokens: DyteDesignTokens) {
        // Only direct children that are EditText instances are restyled; other child types are
        // skipped.
        for (i in 0 until pollOptionsContainer.childCount) {
            val view = pollOptionsContainer.getChildAt(i)
            if (view is EditText) {
                view.apply {
                    ViewUtils.setBackground(
                        this,
                        designTokens.borderRadius,
                        tokens.colors.background.shade800,
                    )
                    setTextColor(designTokens.colors.text.onBackground.shade1000)
                    setHintTextColor(designTokens.colors.text.onBackground.shade1000)
                }
            }
        }
    }

    /**
     * Walks the container by index, so the returned list keeps display order. An EditText child is
     * read directly, a LinearLayout row is searched for its option field, and any other view is
     * skipped. For example, rows holding "Yes" and "No" give ["Yes", "No"].
     */
    private fun getPollOptions(): List<String> {
        val options = mutableListOf<String>()
        for (i in 0 until pollOptionsContainer.childCount) {
            val view = pollOptionsContainer.getChildAt(i)
            if (view is EditText) {
                options.add(view.text.toString())
            } else if (view is LinearLayout) {
                // Looked up by the same id that onAddPollOptionButtonClicked styles when it
                // inflates each row.
                val optionEditText = view.findViewById<EditText>(R.id.create_poll_option_edit_text)
                options.add(optionEditText.text.toString())
            }
        }
        return options
    }
}
