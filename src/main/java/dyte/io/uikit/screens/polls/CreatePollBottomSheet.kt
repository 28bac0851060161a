/*
 * Shows a bottom sheet where the user types a poll question, adds or removes option rows and picks
 * the anonymous and hide-result flags, then submits the poll to the meeting. When the view is
 * created, the sheet's background is styled, the header is wired, the child views are bound and
 * styled, and option rows are restyled, in that order. The add button inflates option rows into
 * one container. On submit, the question, option texts and flags are read, and nothing is sent
 * unless the question and every option are non-blank.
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

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dyte.io.uikit.DyteUIKitBuilder
import dyte.io.uikit.R
import dyte.io.uikit.atoms.DyteCheckBoxAtom
import dyte.io.uikit.atoms.DyteInputFieldAtom
import dyte.io.uikit.token.DyteBorderRadiusToken
import dyte.io.uikit.tokens
import dyte.io.uikit.utils.ViewUtils

/**
 * Extends the Material bottom-sheet fragment, so the dialog it builds is a BottomSheetDialog,
 * which later casts rely on.
 */
internal class CreatePollBottomSheet : BottomSheetDialogFragment() {
    /**
     * These lateinit views are assigned only in setUpChildViews, and any access before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var pollQuestionInputField: DyteInputFieldAtom
    private lateinit var pollOptionsContainer: LinearLayout
    private lateinit var anonymousPollCheckBox: DyteCheckBoxAtom
    private lateinit var hideResultCheckBox: DyteCheckBoxAtom
    private lateinit var createPollButton: Button
    private lateinit var addPollOptionButton: Button

    private fun setUpHeader(root: View) {
        root.findViewById<TextView>(R.id.header_text_view_title).text = "Create Poll"
        root.findViewById<ImageView>(R.id.header_button_close).setOnClickListener { dismiss() }
    }

    private fun setUpChildViews(root: View) {
        this.pollQuestionInputField = root.findViewById(R.id.create_poll_edit_text_question)
        this.pollOptionsContainer = root.findViewById(R.id.create_poll_options_container)
        this.anonymousPollCheckBox = root.findViewById(R.id.create_poll_checkbox_anonymous)
        this.hideResultCheckBox = root.findViewById(R.id.create_poll_checkbox_hide_result)
        this.createPollButton = root.findViewById(R.id.create_poll_button)
        this.addPollOptionButton = root.findViewById(R.id.create_poll_button_add_option)


        // Clear the validation error as soon as the question is edited
        this.pollQuestionInputField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                pollQuestionInputField.error = null
            }

        })

        ViewUtils.setBackground(addPollOptionButton, tokens.borderRadius, tokens.colors.background.shade700)
        addPollOptionButton.setTextColor(tokens.colors.text.onBackground.shade600)

        ViewUtils.setBackground(pollQuestionInputField, tokens.borderRadius, tokens.colors.background.shade800)

        createPollButton.setOnClickListener {
            onCreatePollButtonClicked()
        }
        addPollOptionButton.setOnClickListener {
            onAddPollOptionButtonClicked()
        }
    }

    /**
     * Each click adds one new row at the end of the container, so option order follows click
     * order.
     */
    private fun onAddPollOptionButtonClicked() {
        val inflater = LayoutInflater.from(requireContext())
        // attachToRoot is false so the row gets layout params from the container while addView
        // below does the actual attaching.
        val pollOptionView = inflater.inflate(R.layout.item_create_poll_option, this.pollOptionsContainer, false)

        // The listener captures this row's own view, so each remove button removes only its own
        // row.
        pollOptionView.findViewById<View>(R.id.create_poll_option_button_remove).setOnClickListener {
            try {
                pollOptionsContainer.removeView(pollOptionView)
            } catch (e: Exception) {
            }
        }
        val editText = pollOptionView.findViewById<DyteInputFieldAtom>(R.id.create_poll_option_edit_text)
        ViewUtils.setBackground(editText, tokens.borderRadius, tokens.colors.background.shade800)
        editText.setTextColor(tokens.colors.text.onBackground.shade1000)
        editText.setHintTextColor(tokens.colors.text.onBackground.shade1000)
        pollOptionsContainer.addView(pollOptionView)
    }

    private fun onCreatePollButtonClicked() {
        val question = this.pollQuestionInputField.text.toString()
        val options = getPollOptions()
        val anonymous = this.anonymousPollCheckBox.isChecked
        val hideResult = this.hideResultCheckBox.isChecked

        if (question.isBlank()) {
            Toast.makeText(requireContext(), "Question cannot be blank", Toast.LENGTH_LONG).show()
            // The field error stays until the watcher set up in setUpChildViews clears it on the
            // next edit.
            this.pollQuestionInputField.error = "Please fill this field"
            return
        }
        // A single blank option, for example rows "Yes" and " ", aborts the submit. With no rows,
        // the list is empty and this check passes.
        if (options.count { it.isBlank() } > 0) {
            Toast.makeText(requireContext(), "Option cannot be blank", Toast.LENGTH_LONG).show()
            return
        }
        // Reached only after both checks pass, so the sheet closes only when a poll was sent.
        DyteUIKitBuilder.dyteUIKit.meeting.polls.create(question, options, anonymous, hideResult)
        dismiss()
    }


    /**
     * Restyles only direct children of the container that are EditText, and leaves other child
     * types untouched.
     */
    private fun setupTokenForOptions() {
        val numOptions = pollOptionsContainer.childCount
        for(i in 0 until numOptions) {
            val child = pollOptionsContainer.getChildAt(i)
            if (child is EditText) {
                ViewUtils.setBackground(child, tokens.borderRadius, tokens.colors.background.shade800)
                child.setTextColor(tokens.colors.text.onBackground.shade1000)
                child.setHintTextColor(tokens.colors.text.onBackground.shade1000)
            }
        }
    }

    /**
     * Walks the container in child order and reads text from direct EditText children, or from the
     * inner option field of LinearLayout rows. Two rows "Yes" and "No" give ["Yes", "No"].
     */
    private fun getPollOptions(): List<String> {
        val options = mutableListOf<String>()
        val numOptions = pollOptionsContainer.childCount
        for (position in 0 until numOptions) {
            val child = pollOptionsContainer.getChildAt(position)
            if (child is EditText) {
                options.add(child.text.toString())
            } else if (child is LinearLayout) {
                val innerChild = child.findViewById<EditText>(R.id.create_poll_option_edit_text)
                options.add(innerChild.text.toString())
            }
        }
        return options
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set here, before onCreateDialog builds the dialog, so the dialog picks it
        // up.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_create_poll, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast holds because the base class's onCreateDialog returns a BottomSheetDialog.
        val dialog = requireDialog() as BottomSheetDialog
        dialog.setDismissWithAnimation(true)

        val dialogBox = GradientDrawable()
        dialogBox.setColor(tokens.colors.background.shade900)
        val radius = tokens.borderRadius.getRadius(DyteBorderRadiusToken.BorderRadiusSize.TWO, requireContext().resources.displayMetrics.density)
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded.
        dialogBox.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f,0f, 0f)
        view.findViewById<View>(R.id.clCreateBottomsheet).background = dialogBox

        setUpHeader(view)
        // This must run before setupTokenForOptions, which reads the lateinit pollOptionsContainer
        // bound here.
        setUpChildViews(view)

        setupTokenForOptions()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { _ ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            // If the Material sheet container is not found, the listener returns early and the
            // sheet keeps its default behaviour.
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnShowListener
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // Opening fully expanded and skipping the collapsed state means a downward drag hides
            // the sheet instead of stopping at the peek height.
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehavior.skipCollapsed = true
            sheetBehavior.peekHeight
        }
        return dialog
    }
}
