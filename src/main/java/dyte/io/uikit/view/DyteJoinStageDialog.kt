/*
 * Shows a confirmation dialog for joining the meeting's stage, with a self-preview tile, mic and
 * camera toggles, and confirm and cancel buttons. Showing the dialog runs onCreate, which finds
 * the views, applies the global tokens and installs two wrapper listeners; activate must come
 * after that, because before it the view fields are null and its calls on them do nothing. The
 * cancel wrapper turns off local audio and video that are on, then calls the client's cancel
 * listener. The dismiss wrapper calls the client's dismiss listener and then disarms the cancel
 * wrapper.
 */
package dyte.io.uikit.view

import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnDismissListener
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.tokens
import dyte.io.uikit.view.button.DyteButton
import dyte.io.uikit.view.controlbarbuttons.DyteCameraToggleButton
import dyte.io.uikit.view.controlbarbuttons.DyteMicToggleButton
import dyte.io.uikit.view.participanttile.DyteParticipantTileView
import io.dyte.core.DyteMobileClient
import io.dyte.core.controllers.StageStatus

class DyteJoinStageDialog : AppCompatDialog {
    companion object {
        /**
         * The mic and camera toggles are shown only when the stage status is
         * ACCEPTED_TO_JOIN_STAGE.
         */
        private fun shouldShowMicToggleButton(meeting: DyteMobileClient): Boolean {
            return meeting.stage.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
        }

        private fun shouldShowCameraToggleButton(meeting: DyteMobileClient): Boolean {
            return meeting.stage.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
        }
    }

    /**
     * Set by activate and cleared when the dialog leaves the window.
     */
    private var meeting: DyteMobileClient? = null

    private var rootConstraintLayout: ConstraintLayout? = null
    private var titleTextView: AppCompatTextView? = null
    private var participantTileView: DyteParticipantTileView? = null
    private var micToggleButton: DyteMicToggleButton? = null
    private var cameraToggleButton: DyteCameraToggleButton? = null
    private var messageTextView: AppCompatTextView? = null
    private var confirmButton: DyteButton? = null
    private var cancelButton: DyteButton? = null

    /**
     * Holds a meeting only between activate and either deactivate or its own onCancel. A second
     * cancel without a new activate leaves the media as it is and only calls the client listener.
     */
    class ConfirmationDialogOnCancelListener : OnCancelListener {
        private var meeting: DyteMobileClient? = null
        private var wrappedOnCancelListener: OnCancelListener? = null

        fun activate(meeting: DyteMobileClient) {
            this.meeting = meeting
        }

        fun deactivate() {
            this.meeting = null
        }

        override fun onCancel(dialog: DialogInterface?) {
            this.meeting?.localUser?.let {
                if (it.audioEnabled) {
                    it.disableAudio()
                }
                if (it.videoEnabled) {
                    it.disableVideo()
                }
            }
            // The client listener runs after local media has been turned off.
            this.wrappedOnCancelListener?.onCancel(dialog)
            this.meeting = null
        }

        fun wrapClientOnCancelListener(listener: OnCancelListener?) {
            this.wrappedOnCancelListener = listener
        }
    }

    /**
     * This one instance is installed as the dialog's cancel listener in onCreate. Client listeners
     * are stored inside it.
     */
    private var onCancelListener: ConfirmationDialogOnCancelListener = ConfirmationDialogOnCancelListener()

    /**
     * A dialog's cancel is followed by its dismiss. On cancel, the order is: media off, client
     * cancel listener, client dismiss listener, disarm. On confirm there is only a dismiss, so the
     * cancel wrapper is disarmed and media stays as the user left it.
     */
    class ConfirmationDialogOnDismissListener : OnDismissListener {
        private var wrappedOnDismissListener: OnDismissListener? = null
        private var activatedOnCancelListener: ConfirmationDialogOnCancelListener? = null

        override fun onDismiss(dialog: DialogInterface?) {
            this.wrappedOnDismissListener?.onDismiss(dialog)
            // After this, a later cancel on this dialog cannot switch off the meeting's media
            // until activate arms it again.
            this.activatedOnCancelListener?.deactivate()
            this.activatedOnCancelListener = null
        }

        fun activate(activatedOnCancelListener: ConfirmationDialogOnCancelListener) {
            this.activatedOnCancelListener = activatedOnCancelListener
        }

        fun wrapClientOnDismissListener(listener: OnDismissListener?) {
            this.wrappedOnDismissListener = listener
        }
    }

    private var onDismissListener: ConfirmationDialogOnDismissListener = ConfirmationDialogOnDismissListener()

    constructor(context: Context) : super(context)
    constructor(context: Context, theme: Int) : super(context, theme)
    /**
     * The listener is set once the wrapping fields exist, so it is wrapped like any other.
     */
    constructor(context: Context, cancelable: Boolean, cancelListener: OnCancelListener?) : super(context) {
        // Both calls go through this class's overrides, so the listener ends up in the wrapper.
        setCancelable(cancelable)
        setOnCancelListener(cancelListener)
    }

    private fun applyTextColor(designTokens: DyteDesignTokens) {
        this.titleTextView?.setTextColor(designTokens.colors.text.onBackground.shade1000)
        this.messageTextView?.setTextColor(designTokens.colors.text.onBackground.shade1000)
    }

    /**
     * Each call replaces the root background with a new drawable filled with shade900.
     */
    private fun applyBackground(designTokens: DyteDesignTokens) {
        this.rootConstraintLayout?.let {
            it.background = GradientDrawable().apply {
                setColor(designTokens.colors.background.shade900)
            }
        }
    }

    /**
     * In any status other than ACCEPTED_TO_JOIN_STAGE, this only dismisses. The button label shows
     * the progress text while join runs and is then restored. The dialog dismisses whether join
     * throws or not. Dismiss, rather than cancel, keeps the user's mic and camera choices.
     */
    private fun onConfirmButtonClicked(meeting: DyteMobileClient) {
        if (meeting.stage.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
            confirmButton?.setText(R.string.dytejoinwebinarstageconfirmation_confirm_button_progress_label)

            try {
                meeting.stage.join()
            }
            catch (ignored: Exception) {
            }

            confirmButton?.setText(R.string.dytejoinwebinarstageconfirmation_confirm_button_label)
        }
        this.dismiss()
    }

    /**
     * Cancel runs the cancel wrapper and then the dismiss wrapper.
     */
    private fun onCancelButtonClicked() {
        this.cancel()
    }

    /**
     * When the toggle is hidden, it is neither activated nor has its enabled state changed.
     */
    private fun decideMicToggleActivationAndVisibility(meeting: DyteMobileClient) {
        if (shouldShowMicToggleButton(meeting)) {
            micToggleButton?.activate(meeting)
            micToggleButton?.visibility = View.VISIBLE
            micToggleButton?.isEnabled = true
        }
        else {
            micToggleButton?.visibility = View.GONE
        }
    }

    private fun decideCameraToggleActivationAndVisibility(meeting: DyteMobileClient) {
        if (shouldShowCameraToggleButton(meeting)) {
            cameraToggleButton?.activate(meeting)
            cameraToggleButton?.visibility = View.VISIBLE
            cameraToggleButton?.isEnabled = true
        }
        else {
            cameraToggleButton?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_dyte_join_webinar_stage_confirmation)

        rootConstraintLayout = this.findViewById(R.id.constraintlayout_join_webinar_stage_confirmation_root)
        titleTextView = this.findViewById(R.id.textview_join_webinar_stage_confirmation_title)
        participantTileView = this.findViewById(R.id.dyteparticipanttileview_join_webinar_stage_confirmation_preview)
        micToggleButton = this.findViewById(R.id.dytemictoggle_join_webinar_stage_confirmation)
        cameraToggleButton = this.findViewById(R.id.dytecameratoggle_join_webinar_stage_confirmation)
        messageTextView = this.findViewById(R.id.textview_join_webinar_stage_confirmation_message)
        confirmButton = this.findViewById(R.id.dytebutton_join_webinar_stage_confirmation_confirm)
        cancelButton = this.findViewById(R.id.dytebutton_join_webinar_stage_confirmation_cancel)

        // The confirm button's listener is set in activate, because it needs the meeting.
        cancelButton?.setOnClickListener {
            onCancelButtonClicked()
        }

        // This is done here with the global tokens. It can be called again later to restyle the
        // views now found.
        this.applyDesignTokens(tokens)

        // The dialog's own listeners stay installed; client listeners are wrapped by them
        super.setOnCancelListener(this.onCancelListener)
        super.setOnDismissListener(this.onDismissListener)
    }

    override fun onStart() {
        super.onStart()
        // The width fills the screen and the height fits the content. This is set in onStart,
        // after the window has its layout.
        this.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
    }

    /**
     * Only this reference is dropped. The cancel wrapper keeps its own meeting until it is
     * cancelled or disarmed.
     */
    override fun onDetachedFromWindow() {
        this.meeting?.let {
            this.meeting = null
        }

        super.onDetachedFromWindow()
    }

    /**
     * The listener is not installed on the dialog. It is kept in the wrapper, which calls it after
     * turning off media.
     */
    override fun setOnCancelListener(listener: OnCancelListener?) {
        this.onCancelListener.wrapClientOnCancelListener(listener)
    }

    override fun setOnDismissListener(listener: OnDismissListener?) {
        this.onDismissListener.wrapClientOnDismissListener(listener)
    }

    /**
     * Calling this again replaces the meeting, the confirm click listener and the wrappers' state.
     * The cancel and dismiss wrappers are armed even when the views are still null.
     */
    fun activate(meeting: DyteMobileClient) {
        this.meeting = meeting
        this.participantTileView?.activateForSelfPreview(meeting.localUser)
        this.decideMicToggleActivationAndVisibility(meeting)
        this.decideCameraToggleActivationAndVisibility(meeting)
        this.confirmButton?.setOnClickListener {
            onConfirmButtonClicked(meeting)
        }
        this.onCancelListener.activate(meeting)
        this.onDismissListener.activate(this.onCancelListener)
    }

    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        this.participantTileView?.applyDesignTokens(designTokens)
        this.micToggleButton?.applyDesignTokens(designTokens)
        this.cameraToggleButton?.applyDesignTokens(designTokens)
        this.confirmButton?.applyDesignTokens(designTokens)
        this.cancelButton?.applyDesignTokens(designTokens)
        this.applyTextColor(designTokens)
        this.applyBackground(designTokens)
    }
}
