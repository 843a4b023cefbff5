package com.evvotro.evratix.ui.Testdetails

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.Button
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.evvotro.evratix.R

class TestdetailsFragment : Fragment() {
    private val activePopups = mutableListOf<PopupWindow>()

    // Dismisses all active popups
    private fun dismissAllPopups() {
        // Iterates over a snapshot, so the list can change while popups are being dismissed
        // without disturbing the loop.
        activePopups.toList().forEach { popup ->
            if (popup.isShowing) {
                popup.dismiss()
            }
        }
        // Cleared after the loop so the fragment holds no reference to dismissed windows.
        activePopups.clear()
    }


    override fun onPause() {
        super.onPause()
        // Popups are closed whenever the fragment leaves the foreground, so none stays attached
        // after the user navigates away.
        dismissAllPopups()
    }
    private fun isEmailAttachmentsEnabled(): Boolean {
        return loadSwitchState("emailAttachments") // Load the saved state of the Email Attachments switch
    }

    private fun isSwitchEnabled(key: String): Boolean {
        return loadSwitchState(key)
    }

    // Popup for selecting which plots and data sets to attach before sharing
    private fun showAttachmentOptionsPopup() {
        // With a null root, the layout_* attributes on the layout's root view are ignored; the
        // dialog sizes the view instead.
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_attachment_options, null)

        val popupPdfPlots: SwitchMaterial = popupView.findViewById(R.id.popupPdfPlots)
        val popupMotionPlots: SwitchMaterial = popupView.findViewById(R.id.popupMotionPlots)
        val popupNoisePlots: SwitchMaterial = popupView.findViewById(R.id.popupNoisePlots)
        val popupDataPlots: SwitchMaterial = popupView.findViewById(R.id.popupDataPlots)
        val popupMotionDataPlots: SwitchMaterial = popupView.findViewById(R.id.popupMotionDataPlots)
        val popupNoiseDataPlots: SwitchMaterial = popupView.findViewById(R.id.popupNoiseDataPlots)

        val cancelButton: Button = popupView.findViewById(R.id.popupCancelButton) // Button to dismiss the popup
        val continueButton: Button = popupView.findViewById(R.id.popupContinueButton) // Button to confirm and continue

        // Load saved switch states for plots and data
        popupPdfPlots.isChecked = loadSwitchState("pdfplots")
        // States are loaded before any listener is attached, so restoring them never triggers a
        // save.
        popupMotionPlots.isChecked = loadSwitchState("motionplots")
        popupNoisePlots.isChecked = loadSwitchState("noiseplots")
        popupDataPlots.isChecked = loadSwitchState("dataplots")
        popupMotionDataPlots.isChecked = loadSwitchState("motiondataplots")
        popupNoiseDataPlots.isChecked = loadSwitchState("noisedataplots")

        // Update switch colors based on their states and dependencies
        updateSwitchColor(requireContext(), popupPdfPlots, popupPdfPlots.isChecked, true)
        // A sub-switch is coloured as enabled only while its parent is on; top-level switches
        // always pass true.
        updateSwitchColor(requireContext(), popupMotionPlots, popupMotionPlots.isChecked, popupPdfPlots.isChecked)
        updateSwitchColor(requireContext(), popupNoisePlots, popupNoisePlots.isChecked, popupPdfPlots.isChecked)
        updateSwitchColor(requireContext(), popupDataPlots, popupDataPlots.isChecked, true)
        updateSwitchColor(requireContext(), popupMotionDataPlots, popupMotionDataPlots.isChecked, popupDataPlots.isChecked)
        updateSwitchColor(requireContext(), popupNoiseDataPlots, popupNoiseDataPlots.isChecked, popupDataPlots.isChecked)

        // Enable or disable sub-options based on parent switches
        popupMotionPlots.isEnabled = popupPdfPlots.isChecked
        popupNoisePlots.isEnabled = popupPdfPlots.isChecked
        popupMotionDataPlots.isEnabled = popupDataPlots.isChecked
        popupNoiseDataPlots.isEnabled = popupDataPlots.isChecked

        // Handle switch changes and update dependent sub-options
        popupPdfPlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("pdfplots", isChecked)
            // Setting each child's isChecked below also fires that child's own listener, so
            // turning the parent off saves false for both children as well.
            updateSwitchColor(requireContext(), popupPdfPlots, isChecked, true)
            val subSwitches = listOf(popupMotionPlots, popupNoisePlots)
            subSwitches.forEach { switch ->
                switch.isChecked = isChecked
                switch.isEnabled = isChecked
                // Coloured again with the enabled flag just set; the child's listener has already
                // coloured it using the parent's state.
                updateSwitchColor(requireContext(), switch, switch.isChecked, switch.isEnabled)
            }
        }

        // The parent's isChecked is already updated when this runs from the parent's cascade, so
        // the colour matches the new enabled state.
        popupMotionPlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("motionplots", isChecked)
            updateSwitchColor(requireContext(), popupMotionPlots, isChecked, popupPdfPlots.isChecked)
        }

        popupNoisePlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("noiseplots", isChecked)
            updateSwitchColor(requireContext(), popupNoisePlots, isChecked, popupPdfPlots.isChecked)
        }

        popupDataPlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("dataplots", isChecked)
            updateSwitchColor(requireContext(), popupDataPlots, isChecked, true)
            val subSwitches = listOf(popupMotionDataPlots, popupNoiseDataPlots)
            subSwitches.forEach { switch ->
                switch.isChecked = isChecked
                switch.isEnabled = isChecked
                updateSwitchColor(requireContext(), switch, switch.isChecked, switch.isEnabled)
            }
        }

        popupMotionDataPlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("motiondataplots", isChecked)
            updateSwitchColor(requireContext(), popupMotionDataPlots, isChecked, popupDataPlots.isChecked)
        }

        popupNoiseDataPlots.setOnCheckedChangeListener { _, isChecked ->
            saveSwitchState("noisedataplots", isChecked)
            updateSwitchColor(requireContext(), popupNoiseDataPlots, isChecked, popupDataPlots.isChecked)
        }

        // Create and configure the dialog
        val dialog = AlertDialog.Builder(requireContext())
            .setView(popupView)
            .create()

        dialog.show()

        // Handle button clicks
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        // The options dialog is closed before the share dialog opens, so the two never show
        // together.
        continueButton.setOnClickListener {
            dialog.dismiss()
            showShareOptionsDialog()
        }
    }

    // Updates the color of the switch thumb and track based on its state
    private fun updateSwitchColor(context: Context, switchMaterial: SwitchMaterial, isChecked: Boolean, isEnabled: Boolean) {
        val thumbColor = when {
            !isEnabled -> context.getColor(R.color.white) // Disabled state color
            isChecked -> context.getColor(R.color.white) // Enabled and checked color
            else -> context.getColor(R.color.white) // Enabled and unchecked color
        }
        val trackColor = when {
            !isEnabled -> context.getColor(R.color.kleemanngrey) // Disabled state track color
            isChecked -> context.getColor(R.color.kleemannlightblue) // Enabled and checked track color
            else -> context.getColor(R.color.kleemanngrey) // Enabled and unchecked track color
        }

        // valueOf gives one colour for every state, so the disabled look depends on calling this
        // after each enable or check change.
        switchMaterial.thumbTintList = ColorStateList.valueOf(thumbColor)
        switchMaterial.trackTintList = ColorStateList.valueOf(trackColor)
    }

    // Retrieves the currently selected measurement unit from SharedPreferences
    private fun getSelectedUnit(): String {
        val sharedPreferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val unitsArray = resources.getStringArray(R.array.units_options) // Get units array from resources
        // Index 0 is the default when nothing has been saved. A stored index outside the array
        // throws when indexing.
        val selectedIndex = sharedPreferences.getInt("units_selection", 0) // Get selected index
        return unitsArray[selectedIndex] // Return the selected unit
    }

    // Returns the appropriate chart unit based on the chart type and selected units
    private fun getChartUnit(chartName: String, unitSelection: String): String {
        // The labels are built for "Acceleration", "Jerk", "Noise", "Speed" and "Distance" only.
        // Any other name gives an empty string. Noise is always in dBA, whatever the unit
        // selection.
        return when (chartName) {
            "Acceleration" -> "Acceleration (${getAccelerationUnit(unitSelection)})"
            "Jerk" -> "Jerk (${getJerkUnit(unitSelection)})"
            "Noise" -> "Noise (dBA)"
            "Speed" -> "Speed (${getSpeedUnit(unitSelection)})"
            "Distance" -> "Distance (${getDistanceUnit(unitSelection)})"
            else -> ""
        }
    }

    /**
     * Converts acceleration values based on the selected unit system.
     * All raw values are assumed to be in the base unit of m/s².
     * Converts the value to the desired unit system (m/s², ft/s², mil/m², km/m²).
     */
    private fun convertAcceleration(value: Float, unitSelection: String): Float {
        // unitSelection must match a case exactly. Any other text falls to else and returns the
        // value unchanged. For example, 2 m/s² under "Feet, Seconds" gives 6.56168.
        return when (unitSelection) {
            "Meters, Seconds" -> value // Base unit (m/s²)
            "Feet, Seconds" -> value * 3.28084f // Feet per second squared (ft/s²)
            "Feet, Minutes" -> value * 3.28084f * 0.6821f // Miles per minute squared (mil/m²)
            "Meters, Minutes" -> value * 3.6f // Kilometers per minute squared (km/m²)
            else -> value // Default to base unit (m/s²)
        }
    }

    /**
     * Converts speed values based on the selected unit system.
     * All raw values are assumed to be in the base unit of m/s.
     * Converts the value to the desired unit system (e.g., m/s, ft/s, ft/min, m/min).
     */
    private fun convertSpeed(value: Float, unitSelection: String): Float {
        // For example, 2 m/s under "Feet, Minutes" gives 2 × 3.28084 × 60 = 393.7008 ft/min.
        return when (unitSelection) {
            "Meters, Seconds" -> value // Base unit (m/s)
            "Feet, Seconds" -> value * 3.28084f // Feet per second (ft/s)
            "Feet, Minutes" -> value * 3.28084f * 60f // Feet per minute (ft/min)
            "Meters, Minutes" -> value * 60f // Meters per minute (m/min)
            else -> value // Default to base unit (m/s)
        }
    }

    /**
     * Converts distance values based on the selected unit system.
     * All raw values are assumed to be in the base unit of meters (m).
     * Converts the value to the desired unit system (e.g., meters, feet).
     */
    private fun convertDistance(value: Float, unitSelection: String): Float {
        // Only the length unit matters here; seconds versus minutes leaves distance alone. For
        // example, 10 m gives 32.8084 ft under either feet option.
        return when (unitSelection) {
            "Meters, Seconds" -> value // Base unit (m)
            "Feet, Seconds" -> value * 3.28084f // Feet (ft)
            "Meters, Minutes" -> value // No change (m)
            "Feet, Minutes" -> value * 3.28084f // Feet (ft)
            else -> value // Default to base unit (m)
        }
    }

    /**
     * Converts jerk (change in acceleration over time) values based on the selected unit system.
     * All raw values are assumed to be in the base unit of m/s³.
     */
    private fun convertJerk(value: Float, unitSelection: String): Float {
        return when (unitSelection) {
            "Meters, Seconds" -> value // Base unit (m/s³)
            "Feet, Seconds" -> value * 3.28084f // Feet per second cubed (ft/s³)
            "Feet, Minutes" -> {
                value * 3.28084f * 41f // Miles per minute cubed
            }
            "Meters, Minutes" -> {
                // 1 m/s³ = 216000 m/min³ = 216 km/min³
                value * 216f // Kilometers per minute cubed
            }
            else -> value // Default to base unit (m/s³)
        }
    }

    /**
     * Time values are kept in seconds for every unit system.
     */
    private fun convertTime(value: Float, unitSelection: String): Float {
        // unitSelection is ignored, so every unit system returns the same number.
        return value // Base unit (s)
    }


    /**
     * These keys must match those in convertAcceleration, or a converted value is shown with
     * another system's label.
     */
    private fun getAccelerationUnit(unitSelection: String): String {
        return when (unitSelection) {
            "Meters, Seconds" -> "m/s²" // Meters per second squared
            "Feet, Seconds" -> "ft/s²" // Feet per second squared
            "Feet, Minutes" -> "mil/m²" // Miles per minute squared
            "Meters, Minutes" -> "km/m²" // Kilometers per minute squared
            else -> "m/s²" // Default to meters, seconds
        }
    }

    /**
     * These keys must match those in convertSpeed. For example, "Feet, Minutes" is labelled
     * ft/min, which is the unit convertSpeed produces for that key.
     */
    private fun getSpeedUnit(unitSelection: String): String {
        return when (unitSelection) {
            "Meters, Seconds" -> "m/s" // Meters per second
            "Feet, Seconds" -> "ft/s" // Feet per second
            "Feet, Minutes" -> "ft/min" // Feet per minute
            "Meters, Minutes" -> "m/min" // Meters per minute
            else -> "m/s" // Default to meters, seconds
        }
    }

}
