package com.evvotro.evratix.ui.Testdetails

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import java.text.DecimalFormat

// Updates the min and max text views, their drawables and the visibility of their links
// from the measured entries.
@Suppress("DEPRECATION")
class TestdetailsFragment : Fragment() {

    private val speedEntries = mutableListOf<Entry>() // Speed entries

    // Variables to store minimum and maximum jerk values
    private var jerkMax: Double = 0.0

    // TextViews for displaying min/max values of acceleration, speed, jerk, and distance
    private lateinit var accelerationMinMaxTextView: TextView
    private lateinit var accelerationDrawable: TextView
    private lateinit var accelerationDrawableWhite: TextView
    private lateinit var speedDrawable: TextView
    private lateinit var speedDrawableWhite: TextView
    private lateinit var jerkDrawable: TextView
    private lateinit var jerkDrawableWhite: TextView
    private lateinit var distanceDrawable: TextView
    private lateinit var distanceDrawableWhite: TextView
    private lateinit var noiseDrawable: TextView
    private lateinit var noiseDrawableWhite: TextView
    private lateinit var accelerationlink: LinearLayout
    private lateinit var speedlink: LinearLayout
    private lateinit var jerklink: LinearLayout
    private lateinit var distancelink: LinearLayout
    private lateinit var noiselink: LinearLayout
    private lateinit var speedMinMaxTextView: TextView
    private lateinit var jerkMinMaxTextView: TextView
    private lateinit var distanceMinMaxTextView: TextView
    private lateinit var noiseMinMaxTextView: TextView
    private var maxNoise: Double = 0.0 // Variable for maximum noise level
    private var jerkMin: Double = 0.0 // Variable for minimum jerk level
    /**
     * The speedEntries parameter shadows the field of the same name, so this method reads only the
     * list it is passed.
     */
    private fun updateMinMaxValues(
        accelerationEntries: ArrayList<Entry>,
        noiseEntries: ArrayList<Entry>,
        speedEntries: ArrayList<Entry>,
        distanceEntries: ArrayList<Entry>,
        jerkEntries: ArrayList<Entry>,
        durationMotion: Float,
        durationNoise: Float
    ) {
        // Get selected unit
        val unit = getSelectedUnit()
        // Up to three decimals with no trailing zeros, e.g. 3.14159 gives "3.142" and 2.0 gives
        // "2".
        val df = DecimalFormat("#.###")
        // Only an exact zero duration counts as not measured, and it marks all four motion values
        // at once.
        if (durationMotion == 0f) {
            // Set the TextViews to display "Not Measured" when no motion data is available
            accelerationMinMaxTextView.text = "Not Measured"
            speedMinMaxTextView.text = "Not Measured"
            jerkMinMaxTextView.text = "Not Measured"
            distanceMinMaxTextView.text = "Not Measured"

            // Update visibility of drawables
            accelerationDrawable.visibility = View.GONE
            accelerationDrawableWhite.visibility = View.VISIBLE

            speedDrawable.visibility = View.GONE
            speedDrawableWhite.visibility = View.VISIBLE

            jerkDrawable.visibility = View.GONE
            jerkDrawableWhite.visibility = View.VISIBLE

            distanceDrawable.visibility = View.GONE
            distanceDrawableWhite.visibility = View.VISIBLE
        } else {
            // With motion measured but an empty list, both min and max fall back to 0.
            val accelerationMax = accelerationEntries.maxByOrNull { it.y }?.y?.let { convertAcceleration(it, unit) } ?: 0f
            val accelerationMin = accelerationEntries.minByOrNull { it.y }?.y?.let { convertAcceleration(it, unit) } ?: 0f
            accelerationMinMaxTextView.text = "Min: ${df.format(accelerationMin)} ${getAccelerationUnit(unit)}\nMax: ${df.format(accelerationMax)} ${getAccelerationUnit(unit)}"

            val maxSpeed = speedEntries.maxByOrNull { it.y }?.y?.let { convertSpeed(it, unit) } ?: 0f
            val minSpeed = speedEntries.minByOrNull { it.y }?.y?.let { convertSpeed(it, unit) } ?: 0f
            val (maxSpeedConverted, speedUnit) = if (Math.abs(minSpeed) > Math.abs(maxSpeed)) {
                Pair(minSpeed, getSpeedUnit(unit))
            } else {
                Pair(maxSpeed, getSpeedUnit(unit))
            }
            speedMinMaxTextView.text = "Max: ${df.format(Math.abs(maxSpeedConverted))} $speedUnit"

            // The jerk fields are only assigned here; when motion is not measured they keep their
            // previous values.
            jerkMax = jerkEntries.maxByOrNull { it.y }?.y?.let { convertJerk(it, unit) }?.toDouble() ?: 0.0
            jerkMin = jerkEntries.minByOrNull { it.y }?.y?.let { convertJerk(it, unit) }?.toDouble() ?: 0.0
            jerkMinMaxTextView.text = "Min: ${df.format(jerkMin)} ${getJerkUnit(unit)}\nMax: ${df.format(jerkMax)} ${getJerkUnit(unit)}"

            // Total distance is the last entry's y, not the largest, so the entries are taken as
            // cumulative and in order.
            val totalDistance = distanceEntries.lastOrNull()?.y?.let { convertDistance(it, unit) } ?: 0f
            distanceMinMaxTextView.text = "Total: ${df.format(totalDistance)} ${getDistanceUnit(unit)}"

            // Update visibility of drawables
            accelerationDrawable.visibility = View.VISIBLE
            accelerationDrawableWhite.visibility = View.GONE

            speedDrawable.visibility = View.VISIBLE
            speedDrawableWhite.visibility = View.GONE

            jerkDrawable.visibility = View.VISIBLE
            jerkDrawableWhite.visibility = View.GONE

            distanceDrawable.visibility = View.VISIBLE
            distanceDrawableWhite.visibility = View.GONE
        }

        if (durationNoise == 0f) {
            // Set the TextView to display "Not Measured" when no noise data is available
            noiseMinMaxTextView.text = "Not Measured"

            // Update visibility of drawables
            noiseDrawable.visibility = View.GONE
            noiseDrawableWhite.visibility = View.VISIBLE
        } else {
            // Calculate and display the minimum and maximum noise levels
            val maxNoiseEntry = noiseEntries.maxByOrNull { it.y }
            val minNoiseEntry = noiseEntries.minByOrNull { it.y }
            // Noise is shown as raw y values in dBA with no unit conversion.
            val maxNoise = maxNoiseEntry?.y ?: 0f
            val minNoise = minNoiseEntry?.y ?: 0f
            noiseMinMaxTextView.text = "Min: ${df.format(minNoise)} dBA\nMax: ${df.format(maxNoise)} dBA"
            // The local maxNoise shadows the field, so "this." is needed to update the field.
            this.maxNoise = maxNoise.toDouble() // Update the maxNoise variable

            // Update visibility of drawables
            noiseDrawable.visibility = View.VISIBLE
            noiseDrawableWhite.visibility = View.GONE
        }
        // Each link is shown only when its text differs from the exact "Not Measured" string set
        // above, so that wording must stay identical in both places.
        accelerationlink.visibility = if (accelerationMinMaxTextView.text == "Not Measured") View.GONE else View.VISIBLE
        speedlink.visibility = if (speedMinMaxTextView.text == "Not Measured") View.GONE else View.VISIBLE
        jerklink.visibility = if (jerkMinMaxTextView.text == "Not Measured") View.GONE else View.VISIBLE
        distancelink.visibility = if (distanceMinMaxTextView.text == "Not Measured") View.GONE else View.VISIBLE
        noiselink.visibility = if (noiseMinMaxTextView.text == "Not Measured") View.GONE else View.VISIBLE
    }

    /**
     * Takes the x of the last parsed entry as the end time, or 0 when nothing parses.
     */
    private fun getLastTimeFromData(data: String): Float {
        val entries = parseDataString(data)
        return entries.lastOrNull()?.x ?: 0f
    }

}
