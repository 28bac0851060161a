/*
 * Lets the user pick the local user's camera or audio device. The constructor reads the device
 * kind from the layout attribute and adds a label and a dropdown. activate must then be called
 * with the self participant to fill the list, preselect the current device and switch devices on
 * each new pick.
 */
package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import dyte.io.uikit.R
import dyte.io.uikit.token.DyteDesignTokens
import dyte.io.uikit.utils.ViewUtils.setBackground
import io.dyte.core.models.DyteAudioDevice
import io.dyte.core.models.DyteSelfParticipant
import io.dyte.core.models.DyteVideoDevice

/**
 * A labelled chooser of the local user's cameras, or of their audio devices, as the layout's
 * dyte_ds_deviceType says. Picking one switches the local user to it.
 */
class DyteDeviceSelector(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val label = TextView(context)
    private val spinner = Spinner(context, Spinner.MODE_DROPDOWN)
    private val chooseCamera: Boolean

    init {
        orientation = VERTICAL
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.DyteDeviceSelector)
        // A missing attribute reads as 0, so the selector chooses cameras unless the layout sets
        // another value.
        chooseCamera = attributes.getInt(R.styleable.DyteDeviceSelector_dyte_ds_deviceType, 0) == 0
        attributes.recycle()
        label.setText(if (chooseCamera) R.string.dytedeviceselector_camera_label else R.string.dytedeviceselector_audio_label)
        addView(label)
        addView(spinner)
    }

    fun activate(self: DyteSelfParticipant) {
        val devices: List<Any> = if (chooseCamera) self.getVideoDevices() else self.audioDevices
        val selected: Any? = if (chooseCamera) self.getSelectedVideoDevice() else self.selectedAudioDevice
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, devices)
        // indexOf gives -1 when no device is selected or the selected one is not listed; that is
        // raised to 0, so the first device shows.
        spinner.setSelection(devices.indexOf(selected).coerceAtLeast(0))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (val device = devices[position]) {
                    // Picking the device that is already selected does nothing, which also covers
                    // the spinner reporting the preselected item. Otherwise the device is switched
                    // according to its type.
                    self.getSelectedVideoDevice(), self.selectedAudioDevice -> {}
                    is DyteVideoDevice -> self.setVideoDevice(device)
                    is DyteAudioDevice -> self.setAudioDevice(device)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** Greys the label out, for a device kind the local user may not use. */
    fun disableLabel() {
        label.alpha = 0.5f
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // LinearLayout does not pass the enabled state to its children, so the spinner is set by
        // hand.
        spinner.isEnabled = enabled
    }

    fun applyDesignTokens(designTokens: DyteDesignTokens) {
        label.setTextColor(designTokens.colors.text.onBackground.shade1000)
        spinner.setBackground(designTokens.borderRadius, designTokens.colors.background.shade800)
    }
}
