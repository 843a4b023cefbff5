/*
 * Runs a timed measurement screen that samples the accelerometer and, when enabled, the microphone
 * amplitude. It plots both live, then saves the samples to text files and opens a details screen.
 * onCreateView binds the charts, registers the sensor listener, starts the timer loop and starts
 * the recorder. onSensorChanged and updateDecibel then append Entry points to the shared lists and
 * redraw through updateLineChart. The timer after three minutes, or the stop controls earlier,
 * call stopRecordingAndSaveData, which saves at once under a default title or first asks for one;
 * saving writes files, raises the persisted counter and navigates on. Leaving the screen in
 * onPause instead discards the session and navigates up, and the flags isInterupted and
 * isRequestingPermission decide which pauses count as leaving.
 */
package com.evvotro.evratix.ui.Recording

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentRecordingBinding

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.log10
import kotlin.math.max

import evratix.evratix.app.ui.DeviceUtils

/**
 * The fragment is registered as its own accelerometer listener without a Handler, so sensor events
 * arrive on the main thread. The timer runnable and the decibel loop also run there, so all three
 * touch the entry lists from that one thread.
 */
class RecordingFragment : Fragment(), SensorEventListener {
    // Binding and Views
    private var _binding: FragmentRecordingBinding? = null
    private lateinit var LineChartNoise: LineChart
    private lateinit var LineChartMotion: LineChart
    private lateinit var arrowsImageView: ImageView
    private lateinit var arrowUpImageView: ImageView
    private lateinit var arrowDownImageView: ImageView
    private lateinit var timerTextView: TextView
    private lateinit var timerTextLabelView: TextView
    private lateinit var timerTextLabelViewMin: TextView
    /**
     * Non-null only from a successful start in startRecording until releaseMediaRecorder;
     * updateDecibel treats null as an amplitude of zero.
     */
    private var mediaRecorder: MediaRecorder? = null
    private lateinit var toolbar: Toolbar

    // Timer
    private lateinit var timerHandler: Handler
    /**
     * Wall-clock start set by startTimer; each timer pass measures from it.
     */
    private var startTimeMillis: Long = 0
    /**
     * Refreshed on every timer pass and frozen when the timer stops. The data-string generators
     * divide it by the sample count to get the time step of each saved row.
     */
    private var elapsedTimeMillis: Long = 0

    // Recording state and arguments from settings
    private var isRecording = false
    /**
     * Once true, onPause no longer tears the screen down. The first real pause sets it, and
     * stopRecordingAndSaveData sets it so that moving on to the details screen does not trigger a
     * discard.
     */
    private var isInterupted = false
    // True while the microphone permission prompt is shown; it pauses this fragment.
    private var isRequestingPermission = false
    /**
     * Both mode flags come from the fragment arguments and read false when a key is absent; the
     * motion flag gates onSensorChanged and the noise flag gates startRecording.
     */
    private var toggleMotionState: Boolean = false
    private var toggleNoiseState: Boolean = false

    // Data entries
    private var accelerometerEntries = ArrayList<Entry>()
    /**
     * accelerometerEntries above holds the y axis minus standard gravity, which is what gets
     * saved. This list holds the y axis minus the measured baseline and only feeds the live chart
     * and the arrows. In every list the Entry x is its index at insertion.
     */
    private var accelerometerVisualEntries = ArrayList<Entry>()
    /**
     * X and Z readings, each minus standard gravity, written only to the separate XZ file.
     */
    private var accelerometerXEntries = ArrayList<Entry>()
    private var accelerometerZEntries = ArrayList<Entry>()
    /**
     * Decibel values from updateDecibel, with x again the list index; shown on the noise chart and
     * saved as NoiseData.
     */
    private var decibelEntries = ArrayList<Entry>()
    /**
     * Cleared when a manual stop shows the save dialog, so late sensor events add nothing; the
     * auto-save path leaves it true.
     */
    private var isRecordingActive = true

    // Baseline calibration
    private val initialReadings = mutableListOf<FloatArray>()
    /**
     * Per-axis mean of the first five readings; it stays all zero until baselineCalculated turns
     * true.
     */
    private var baseline = FloatArray(3)
    private var baselineCalculated = false

    // Sensor and recording
    private lateinit var sensorManager: SensorManager
    /**
     * Null when the device reports no default accelerometer; it is passed to registerListener
     * unchanged.
     */
    private var accelerometer: Sensor? = null
    /**
     * Set the first time a baseline-offset reading crosses ±0.3. Nothing in this class resets it,
     * so the arrow indicator changes at most once per screen.
     */
    var arrowDisplayed = false
    var averageCalculated = false
    /**
     * Matched in onRequestPermissionsResult to pick out the microphone request.
     */
    private val RECORD_AUDIO_REQUEST_CODE = 123
    /**
     * Loaded from recording_prefs in onCreate; the save paths re-read the preference into locals
     * instead of using this field.
     */
    private var recordingCounter = 1
    /**
     * Turned off on a manual stop, so both charts freeze behind the save dialog.
     */
    private var isUpdatingCharts = true
    val firstEntries = mutableListOf<Float>()

    // Timer loop updating the elapsed time display
    private val timerRunnable: Runnable = object : Runnable {
        // Each pass formats the elapsed time and checks the three-minute limit, then either
        // finishes the session or reposts itself.
        override fun run() {
            val currentTimeMillis = System.currentTimeMillis()
            elapsedTimeMillis = currentTimeMillis - startTimeMillis
            // Example: 75,430 ms gives seconds 75 % 60 = 15, minutes 1 and tenths 430 / 100 = 4,
            // shown as 1:15.4. 9,870 ms has no minutes part and shows as 9.8.
            val seconds = (elapsedTimeMillis / 1000) % 60
            val minutes = (elapsedTimeMillis / 1000 / 60) % 60
            val tenths = (elapsedTimeMillis % 1000) / 100

            val formattedElapsedTime = if (minutes > 0) {
                String.format(Locale.US, "%1d:%02d.%1d", minutes, seconds, tenths)
            } else {
                String.format(Locale.US, "%1d.%1d", seconds, tenths)
            }
            timerTextView.text = formattedElapsedTime

            if (minutes >= 1) {
                timerTextLabelView.visibility = View.GONE
                timerTextLabelViewMin.visibility = View.GONE
            } else {
                timerTextLabelView.visibility = View.GONE
                timerTextLabelViewMin.visibility = View.GONE
            }

            // 180,000 ms is three minutes. The runnable does not repost itself after calling
            // stopRecordingAndSaveData, so the loop ends there.
            if (elapsedTimeMillis >= 180000) {
                // If 3 minutes have passed, stop recording and save data
                stopRecordingAndSaveData()
            } else {
                // A zero delay queues the next pass right behind other main-thread messages, so
                // the display refreshes as often as the looper allows.
                timerHandler.postDelayed(this, 0)
            }
        }
    }

    /**
     * Runs before onCreateView, so the mode flags and the counter are ready when the view is
     * built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reset control flags
        isInterupted = false

        // Load recording settings
        val sharedPreferences = requireContext().getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
        recordingCounter = sharedPreferences.getInt("recordingCounter", 1)

        // Get state from arguments
        arguments?.let {
            toggleMotionState = it.getBoolean("toggleMotionState")
            toggleNoiseState = it.getBoolean("toggleNoiseState")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentRecordingBinding.inflate(inflater, container, false)
        val view: View = _binding!!.root

        // Hide the toolbar
        toolbar = (requireActivity() as AppCompatActivity).findViewById(R.id.toolbar)
        // The activity toolbar stays hidden for the whole session. discardRecording shows it
        // again, and onSensorChanged hides it again on every event.
        toolbar.visibility = View.GONE

        // The dialog is only an overlay and does not hold back the timer or the recording started
        // further down.
        showPreparationDialog()

        // Bind UI elements
        val liveMotionDatalink = _binding!!.liveMotionDatalink
        val liveNoiseDataLink = _binding!!.liveNoiseDataLink
        LineChartMotion = _binding!!.LineChartMotion
        LineChartNoise = _binding!!.LineChartNoise
        setupMotionLineChart(LineChartMotion)
        setupNoiseLineChart(LineChartNoise)

        // Initialize accelerometer sensor
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The int argument is a sampling period in microseconds: 10,000 µs asks for about 100
        // readings a second and the fallback 20,000 µs about 50. The rate is a hint to the system.
        try {
            sensorManager.registerListener(
                this,
                accelerometer,
                10000
            )
        } catch (_: Exception) {
            sensorManager.registerListener(
                this,
                accelerometer,
                20000
            )
        }

        // Bind UI elements
        arrowsImageView = _binding!!.arrows
        arrowUpImageView = _binding!!.arrowUpImageView
        arrowDownImageView = _binding!!.arrowDownImageView
        timerTextView = _binding!!.timerTextView
        timerTextLabelView = _binding!!.timerTextLabelView
        timerTextLabelViewMin = _binding!!.timerTextLabelViewMin

        // Use static arrow images on MIUI with Android 12
        val isXiaomiMIUI: Boolean = DeviceUtils.isMiui()
        // API levels S and S_V2 with DeviceUtils.isMiui() true form the same check that makes
        // showPreparationDialog skip its dialog. Here it swaps in static arrow drawables.
        val isInvalidAndroidVersion = Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2
        if (isXiaomiMIUI && isInvalidAndroidVersion) {
            arrowUpImageView.setImageResource(R.drawable.arrowup_static)
            arrowDownImageView.setImageResource(R.drawable.arrowdown_static)
        }

        // Start timer
        startTimer()

        // Hook up stop button
        _binding?.stopButton?.setOnClickListener {
            // The stop button and its label share this handler, so both end the session the same
            // way as the three-minute timer.
            stopRecordingAndSaveData()
        }

        // Hook up stop label
        _binding?.stopLabel?.setOnClickListener {
            stopRecordingAndSaveData()
        }

        // Configure UI based on the selected recording modes
        val motionOnImageView = _binding?.motionOnImageView
        val motionOffImageView = _binding?.motionOffImageView
        // displayUnits runs only when motion is recorded, so the units label is set only in that
        // mode.
        if (toggleMotionState) {
            displayUnits()
            motionOnImageView?.visibility = View.VISIBLE
            motionOffImageView?.visibility = View.GONE
        } else {
            motionOnImageView?.visibility = View.GONE
            motionOffImageView?.visibility = View.VISIBLE
            liveMotionDatalink.visibility = View.GONE
            (liveNoiseDataLink.layoutParams as LinearLayout.LayoutParams).apply {
                // In a LinearLayout, a zero height with weight 1 lets the remaining panel take all
                // the space the hidden one gave up; the noise branch below does the same for the
                // motion panel.
                height = 0
                weight = 1.0f
                liveNoiseDataLink.layoutParams = this
            }
        }

        val noiseOnImageView = _binding?.noiseOnImageView
        val noiseOffImageView = _binding?.noiseOffImageView
        if (toggleNoiseState) {
            noiseOnImageView?.visibility = View.VISIBLE
            noiseOffImageView?.visibility = View.GONE
        } else {
            noiseOnImageView?.visibility = View.GONE
            noiseOffImageView?.visibility = View.VISIBLE
            liveNoiseDataLink.visibility = View.GONE
            (liveMotionDatalink.layoutParams as LinearLayout.LayoutParams).apply {
                height = 0
                weight = 1.0f
                liveMotionDatalink.layoutParams = this
            }
        }

        // Start recording
        startRecording()
        // startRecording, called just above, does nothing unless noise is on. Without the
        // permission it turns into a permission request, and onPause ignores the pause that
        // request causes.
        return view
    }

    /**
     * Shows a tip overlay that a tap on it, an outside touch, back or a four-second timeout
     * dismisses. It is skipped entirely under the same device check that picks the static arrows.
     */
    private fun showPreparationDialog() {
        // Check if it's Xiaomi MIUI and specific problematic Android versions
        val isXiaomiMIUI: Boolean = DeviceUtils.isMiui()
        val isInvalidAndroidVersion = Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2

        // Skip the dialog if both conditions are true
        if (isXiaomiMIUI && isInvalidAndroidVersion) {
            return
        }

        // Inflate the layout for the dialog
        val dialogView = layoutInflater.inflate(R.layout.fragment_preparation, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // Allow dismissing the dialog on outside touch
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // Set dialog background to transparent
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Remove the padding around the content
        val window = dialog.window
        window?.decorView?.setPadding(0, 0, 0, 0)

        // Allow dismissing by touching the dialog content
        dialogView.setOnClickListener { dialog.dismiss() }

        // Dismiss the dialog after 4 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            // The isShowing check avoids a second dismiss when the user closed the dialog within
            // the four seconds.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }, 4000)
    }

    /**
     * Only the label text changes; no stored or plotted value is converted to the chosen unit.
     * Positions outside 0–3 fall back to m/s².
     */
    private fun displayUnits() {
        // Load the saved units preference
        val sharedPref = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val savedUnitsPosition = sharedPref.getInt("units_selection", 0)

        // Map the saved position to the actual string
        val displayLabel = when (savedUnitsPosition) {
            0 -> "m/s²"
            1 -> "km/m²"
            2 -> "ft/s²"
            3 -> "mil/m²"
            else -> "m/s²" // Default fallback
        }

        _binding?.UnitsLabelView?.text = displayLabel
    }

    /**
     * Any pause other than the permission prompt, before a stop has been taken, ends the session.
     * The sensor, recorder and timer stop, and discardRecording navigates back without saving.
     * Errors are logged instead of thrown.
     */
    override fun onPause() {
        super.onPause()

        // Check if operation already handled. The permission prompt's pause is not a leave.
        if (isInterupted == false && !isRequestingPermission) {
            // isInterupted is set first, so a second pause during the navigation cannot run this
            // block again.
            try {
                // Set flag to prevent re-execution
                isInterupted = true

                // Pause all updates and timers
                sensorManager.unregisterListener(this)
                stopRecording()  // Stop media recorder and updates
                stopTimer()      // Stop the timer loop
                discardRecording()  // Cleanup and leave the recording screen
            } catch (e: Exception) {
                Log.e("RecordingFragment", "Error in onPause", e) // Log error details
            }
        }
    }

    /**
     * Clears the prompt flag for the microphone request and retries startRecording only on a grant
     * with a microphone present. An empty result counts as a denial. A denial leaves noise
     * recording off while motion and the timer go on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            isRequestingPermission = false
            // Without a microphone startRecording would ask again, so it is only called with one.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                && requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
            ) {
                startRecording()
            }
        }
    }

    /**
     * Releases everything once the view is gone. Repeating steps that onPause or a stop already
     * ran has no effect, because stopRecording checks isRecording and the timer only removes
     * queued callbacks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Clean up
            _binding = null
            sensorManager.unregisterListener(this)
            stopRecording()
            stopTimer()
        } catch (e: Exception) {
            Log.e("RecordingFragment", "Error in onDestroyView", e)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Not needed
    }

    /**
     * Acts only when motion is on and the session is active. The first five readings fill
     * initialReadings, and the sixth computes the baseline without being stored. Every later
     * reading adds one entry to each of the four motion lists, redraws both charts and may pick an
     * arrow. The toolbar is hidden again on every event, in either mode.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (toggleMotionState) {
            event?.let {
                if (it.sensor?.type == Sensor.TYPE_ACCELEROMETER && isRecordingActive) {
                    val accelerationValues = it.values.clone()

                    if (!baselineCalculated) {
                        // Gather up to 5 initial readings to calculate the baseline
                        if (initialReadings.size < 5) {
                            initialReadings.add(accelerationValues)
                        } else if (initialReadings.size == 5) {
                            // Calculate the baseline once enough readings are collected
                            baseline = calculateBaseline(initialReadings)
                            // Example: five y readings of 9.70, 9.72, 9.68, 9.71 and 9.69 give a y
                            // baseline of 48.50 / 5 = 9.70.
                            baselineCalculated = true
                            Log.d("Baseline", "Baseline calculated: x=${baseline[0]}, y=${baseline[1]}, z=${baseline[2]}")
                        }
                    } else {
                        // Subtract the baseline from the current readings to remove the gravity
                        val offsetReadings = FloatArray(3).also { calibrated ->
                            accelerationValues.forEachIndexed { index, value ->
                                calibrated[index] = value - baseline[index]
                            }
                        }
                        // The saved values subtract standard gravity (9.80665) from every axis,
                        // not the baseline. A device lying flat at rest therefore stores about 0
                        // on the axis carrying gravity and about -9.8 on the other two.
                        val data = accelerationValues.clone()
                        data[0] -= SensorManager.STANDARD_GRAVITY
                        data[1] -= SensorManager.STANDARD_GRAVITY
                        data[2] -= SensorManager.STANDARD_GRAVITY

                        // Add the new acceleration data point to the entries only after baseline is set
                        val accelerationX = data[0]
                        val acceleration = data[1]
                        val accelerationZ = data[2]

                        accelerometerEntries.add(
                            Entry(
                                accelerometerEntries.size.toFloat(),
                                acceleration
                            )
                        )
                        accelerometerXEntries.add(
                            Entry(
                                accelerometerXEntries.size.toFloat(),
                                accelerationX
                            )
                        )
                        accelerometerZEntries.add(
                            Entry(
                                accelerometerZEntries.size.toFloat(),
                                accelerationZ
                            )
                        )

                        // The baseline-offset y drives the live chart and the arrows. With a
                        // baseline of 9.70, a reading of 10.05 gives 0.35, which is above 0.3 and
                        // shows the up arrow.
                        val visualAcceleration = offsetReadings[1]
                        accelerometerVisualEntries.add(
                            Entry(
                                accelerometerVisualEntries.size.toFloat(),
                                visualAcceleration
                            )
                        )

                        // Update chart immediately after adding new entry
                        updateLineChart()

                        // Handle arrow visibility
                        if (!arrowDisplayed) {
                            if (visualAcceleration > 0.3f) {
                                // Show arrow up and hide arrow down and the arrows image
                                arrowsImageView.visibility = View.GONE
                                arrowUpImageView.visibility = View.VISIBLE
                                arrowDownImageView.visibility = View.GONE
                                arrowDisplayed = true
                            } else if (visualAcceleration < -0.3f) {
                                // Show arrow down and hide arrow up and the arrows image
                                arrowsImageView.visibility = View.GONE
                                arrowUpImageView.visibility = View.GONE
                                arrowDownImageView.visibility = View.VISIBLE
                                arrowDisplayed = true
                            }
                        }
                    }
                }
            }
        }

        // Hide the toolbar
        toolbar.visibility = View.GONE
    }

    // Helper function to calculate the average baseline
    private fun calculateBaseline(readings: List<FloatArray>): FloatArray {
        // Sums each axis over the readings and divides by their count. It expects three values per
        // reading and is only called with five readings, so the count is never zero.
        val sum = FloatArray(3)
        readings.forEach { reading ->
            reading.forEachIndexed { i, v -> sum[i] += v }
        }
        return sum.map { it / readings.size }.toFloatArray()
    }

    /**
     * Fixes the y range at -1 to 1 and hides the x axis and legend. The data set starts on
     * accelerometerEntries, but updateMotionChart replaces its values with halved baseline-offset
     * values, so the visual list is what appears.
     */
    private fun setupMotionLineChart(chart: LineChart) {
        // Disable description text
        chart.description.isEnabled = false
        chart.isTouchEnabled = true
        chart.isDragEnabled = true
        chart.isScaleEnabled = true
        chart.setPinchZoom(true)
        chart.setDrawGridBackground(false)
        chart.setMaxHighlightDistance(300f)

        // Hide legend
        chart.legend.isEnabled = false

        // Customize Y-axis
        val leftAxis = chart.axisLeft
        // Because values are halved before plotting, this range covers offsets from -2 to 2.
        leftAxis.axisMaximum = 1f
        leftAxis.axisMinimum = -1f

        // Disable right axis
        chart.axisRight.isEnabled = false

        // Disable X-axis
        chart.xAxis.isEnabled = false

        // Initialize data set with existing entries
        val dataSet = LineDataSet(accelerometerEntries, "Live Motion Data")
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        dataSet.color = resources.getColor(R.color.kleemannblue)
        dataSet.circleColor = resources.getColor(android.R.color.holo_blue_dark)
        dataSet.lineWidth = 2f
        dataSet.setDrawCircles(false)
        dataSet.fillAlpha = 65
        dataSet.fillColor = resources.getColor(android.R.color.holo_blue_light)
        dataSet.highLightColor = resources.getColor(android.R.color.holo_red_light)
        dataSet.valueTextColor = resources.getColor(android.R.color.black)
        dataSet.valueTextSize = 0f

        val lineData = LineData(dataSet)
        chart.data = lineData
    }

    /**
     * Same setup as the motion chart, but with a 0 to 100 y range for decibel values and reference
     * lines at 90 and 30. The data set wraps decibelEntries until updateNoiseChart swaps in
     * copies.
     */
    private fun setupNoiseLineChart(chart: LineChart) {
        // Disable description text
        chart.description.isEnabled = false
        chart.isTouchEnabled = true
        chart.isDragEnabled = true
        chart.isScaleEnabled = true
        chart.setPinchZoom(true)
        chart.setDrawGridBackground(false)
        chart.setMaxHighlightDistance(300f)

        // Hide legend
        chart.legend.isEnabled = false

        // Customize Y-axis
        val leftAxis = chart.axisLeft
        leftAxis.axisMaximum = 100f
        leftAxis.axisMinimum = 0f

        // Add first LimitLine for 90 dB
        val upperLimitLine = LimitLine(90f, "max comfort level").apply {
            lineColor = ContextCompat.getColor(requireContext(), R.color.kleemannred)
            lineWidth = 1.5f
            textColor = ContextCompat.getColor(requireContext(), android.R.color.black)
            textSize = 12f
        }

        // Add second LimitLine for 30 dB with green color
        val lowerLimitLine = LimitLine(30f, "whisper level").apply {
            lineColor = ContextCompat.getColor(requireContext(), R.color.kleemanngreen)
            lineWidth = 1.5f
            textColor = ContextCompat.getColor(requireContext(), android.R.color.black)
            textSize = 12f
            labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        }

        // Add both limit lines to the left axis
        leftAxis.addLimitLine(upperLimitLine)
        leftAxis.addLimitLine(lowerLimitLine)

        // Disable right axis
        chart.axisRight.isEnabled = false

        // Disable X-axis
        chart.xAxis.isEnabled = false

        // Initialize data set with existing entries
        val dataSet = LineDataSet(decibelEntries, "Live Decibel Data")
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        dataSet.color = resources.getColor(R.color.kleemannblue)
        dataSet.circleColor = resources.getColor(android.R.color.holo_green_light)
        dataSet.lineWidth = 2f
        dataSet.setDrawCircles(false)
        dataSet.fillAlpha = 65
        dataSet.fillColor = resources.getColor(android.R.color.holo_green_light)
        dataSet.highLightColor = resources.getColor(android.R.color.holo_red_light)
        dataSet.valueTextColor = resources.getColor(android.R.color.black)
        dataSet.valueTextSize = 0f

        val lineData = LineData(dataSet)
        chart.data = lineData
    }

    /**
     * Shows a sliding window of the newest 100 points. Example: with 250 entries, startIndex is
     * 150, the window holds entries 150 to 249 and the x axis spans 150 to 250. Below 100 entries
     * the window starts at 0.
     */
    private fun updateMotionChart() {
        if (!isUpdatingCharts) return

        val maxVisibleEntries = 100
        val startIndex = max(0, accelerometerVisualEntries.size - maxVisibleEntries)
        val visibleEntries = accelerometerVisualEntries.subList(startIndex, accelerometerVisualEntries.size)

        // Scale the entries down by half for display
        val mappedEntries = visibleEntries.map { entry ->
            Entry(
                entry.x,
                entry.y / 2
            )
        }

        // Index 0 is the single data set added in setupMotionLineChart. It gets fresh halved Entry
        // objects, so the stored list keeps its full values.
        val dataSet = LineChartMotion.data.getDataSetByIndex(0) as LineDataSet
        dataSet.values = ArrayList(mappedEntries)

        // Update X-axis bounds
        LineChartMotion.xAxis.apply {
            axisMinimum = startIndex.toFloat()
            axisMaximum = accelerometerVisualEntries.size.toFloat()
        }

        // Notify and redraw
        LineChartMotion.data.notifyDataChanged()
        // Both the data and the chart are told of the change, so the chart recomputes its bounds
        // before invalidate redraws it.
        LineChartMotion.notifyDataSetChanged()
        LineChartMotion.invalidate()
    }

    /**
     * Uses the same 100-point window for the decibel list, without scaling.
     */
    private fun updateNoiseChart() {
        if (!isUpdatingCharts) return

        val maxVisibleEntries = 100
        val startIndex = max(0, decibelEntries.size - maxVisibleEntries)
        val visibleEntries = decibelEntries.subList(startIndex, decibelEntries.size)

        val dataSet = LineChartNoise.data.getDataSetByIndex(0) as LineDataSet
        // The subList view is copied into a new ArrayList, so later appends to decibelEntries do
        // not change the plotted list.
        dataSet.values = ArrayList(visibleEntries)

        // Update X-axis bounds
        LineChartNoise.xAxis.apply {
            axisMinimum = startIndex.toFloat()
            axisMaximum = decibelEntries.size.toFloat()
        }

        // Notify and redraw
        LineChartNoise.data.notifyDataChanged()
        LineChartNoise.notifyDataSetChanged()
        LineChartNoise.invalidate()
    }

    // Wrapper function that calls both chart updates
    private fun updateLineChart() {
        // Both the sensor callback and the amplitude loop call this, so a new sample of either
        // kind redraws both charts.
        updateMotionChart()
        updateNoiseChart()
    }

    /**
     * Does nothing if already recording or if noise is off. With permission and a microphone it
     * configures and starts a recorder and begins the amplitude loop. Otherwise it marks the
     * prompt as pending and asks for RECORD_AUDIO, and onRequestPermissionsResult calls this
     * again.
     */
    private fun startRecording() {
        if (!isRecording && toggleNoiseState) {
            try {
                // Record only with permission and an available microphone
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                    && requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
                ) {
                    try {
                        // MediaRecorder needs this order: source, output format, encoder and file
                        // before prepare, then start. Any failure releases the recorder, leaving
                        // isRecording false, so no amplitude loop begins.
                        mediaRecorder = MediaRecorder().apply {
                            setAudioSource(MediaRecorder.AudioSource.MIC)
                            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                            setOutputFile(getOutputFile().absolutePath)
                            prepare()
                            start()
                        }
                        // isRecording must be true before updateDecibel, because that loop reposts
                        // itself only while the flag holds.
                        isRecording = true
                        updateDecibel()
                    } catch (e: IOException) {
                        Log.e("MediaRecorder", "Failed to prepare recorder", e)
                        releaseMediaRecorder()
                    } catch (e: Exception) {
                        Log.e("MediaRecorder", "Error in startRecording", e)
                        releaseMediaRecorder()
                    }
                } else {
                    // Request permission otherwise
                    isRequestingPermission = true
                    // Requesting the permission pauses this fragment; the flag set just before
                    // keeps onPause from treating that pause as leaving.
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        RECORD_AUDIO_REQUEST_CODE
                    )
                }
            } catch (e: Exception) {
                Log.e("MediaRecorder", "Fatal error in startRecording", e)
                releaseMediaRecorder()
            }
        }
    }


    /**
     * Places the audio in a recordings folder under the app's external cache directory, named by
     * the current millisecond. This class never reads the file back; it uses only the recorder's
     * amplitude.
     */
    private fun getOutputFile(): File {
        val outputDir = File(requireContext().externalCacheDir, "recordings")
        if (!outputDir.exists()) {
            outputDir.mkdirs() // Create the directory if it doesn't exist
        }
        return File(outputDir, "recording_${System.currentTimeMillis()}.caf") // Place the file in the directory
    }

    /**
     * Does nothing unless a recorder is running, so repeat calls from onPause, onDestroyView or a
     * stop have no effect after the first. stop can throw a RuntimeException, for example when no
     * audio was captured yet. That is logged and cleanup goes on, and finally always releases the
     * recorder.
     */
    private fun stopRecording() {
        val recorder = mediaRecorder
        if (isRecording && recorder != null) {
            try {
                try {
                    recorder.stop()
                } catch (e: IllegalStateException) {
                    Log.e("MediaRecorder", "IllegalStateException in stopRecording", e)
                } catch (e: RuntimeException) {
                    Log.e("MediaRecorder", "RuntimeException in stopRecording", e)
                }
                recorder.reset()
            } catch (e: Exception) {
                Log.e("MediaRecorder", "Error in stopRecording", e)
            } finally {
                releaseMediaRecorder()
            }
        }
    }

    /**
     * maxAmplitude returns the peak since the previous call, so each pass samples one interval.
     * Zero readings are skipped, which also avoids log10(0). Example: an amplitude of 1,000 gives
     * 15 × 3 = 45, and the 16-bit peak 32,767 gives about 67.7.
     */
    private fun updateDecibel() {
        val amplitude = mediaRecorder?.maxAmplitude ?: 0
        if (amplitude > 0) {
            val dB = 15 * log10(amplitude.toDouble()).toFloat()
            decibelEntries.add(Entry(decibelEntries.size.toFloat(), dB))
            updateLineChart()
        }
        if (isRecording) {
            // Reposted through the noise chart's view with a 1 ms delay, so it runs on the main
            // thread. It stops by itself once releaseMediaRecorder clears isRecording.
            LineChartNoise.postDelayed({ updateDecibel() }, 1)
        }
    }

    /**
     * The finally block clears the reference and the recording flag even if release throws.
     */
    private fun releaseMediaRecorder() {
        try {
            mediaRecorder?.release()
        } catch (e: Exception) {
            Log.e("MediaRecorder", "Error releasing mediaRecorder", e)
        } finally {
            mediaRecorder = null
            isRecording = false
        }
    }

    /**
     * Shared end point of the stop controls and the three-minute timer. With auto-save off, it
     * freezes the charts, stops the recorder, timer and sensor, and asks for a title. With
     * auto-save on, it saves at once under the default title, and onDestroyView later stops the
     * recorder, timer and sensor.
     */
    private fun stopRecordingAndSaveData() {
        isInterupted = true // Prevent onPause from discarding the recording.
        // Check if auto recording is enabled
        val isAutoRecordingEnabled = isAutoRecordingEnabled()
        if (!isAutoRecordingEnabled) {
            // Stop all updates
            isUpdatingCharts = false
            stopRecording()  // Stop media recorder and updates
            stopTimer()      // Stop the timer loop

            showSaveOrDiscardDialog()

            sensorManager.unregisterListener(this)
            isRecordingActive = false
        } else {
            // Automatically save the recording
            val sharedPreferences = requireContext().getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
            val recordingCounter = sharedPreferences.getInt("recordingCounter", 1)
            // Example: counter 7 gives "Untitled 07"; from 100 on, the number grows to three
            // digits.
            val defaultTitle = "Untitled ${String.format(Locale.US, "%02d", recordingCounter)}"

            proceedToSaveData(defaultTitle, "")
        }
    }

    /**
     * Save trims both fields and uses the numbered default title when the title is blank. Discard
     * leaves the screen without writing anything.
     */
    private fun showSaveOrDiscardDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_save_recording, null)
        val editTextTitle: EditText = dialogView.findViewById(R.id.editTextTitle)
        val editTextDescription: EditText = dialogView.findViewById(R.id.editTextDescription)

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Save Recording")
            .setView(dialogView)
            .setMessage("Enter the details of your recording:")
            .setPositiveButton("Save") { _, _ ->
                val sharedPreferences = requireContext().getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
                val recordingCounter = sharedPreferences.getInt("recordingCounter", 1)

                var title = editTextTitle.text.toString().trim()
                if (title.isEmpty()) {
                    title = "Untitled ${String.format(Locale.US, "%02d", recordingCounter)}"
                }
                proceedToSaveData(title, editTextDescription.text.toString().trim())
            }
            .setNegativeButton("Discard") { _, _ ->
                discardRecording()
            }
            .show()
    }

    /**
     * Auto-save is on unless the Settings preference has been set to false.
     */
    private fun isAutoRecordingEnabled() : Boolean {
        val sharedPref = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        return sharedPref.getBoolean("autoRecording", true)

    }

    /**
     * Writes the files first and aborts on failure before touching the counter. A failed save
     * shows the toast, keeps the counter and stays on this screen. On success it builds the
     * details-screen arguments, raises recordingCounter and navigates.
     */
    private fun proceedToSaveData(title: String, description: String) {
        try {
            // Access shared preferences for saving recording details
            val sharedPreferences = requireContext().getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val recordingCounter = sharedPreferences.getInt("recordingCounter", 1)

            // Prepare recording metadata
            val fileName = "$title.txt"
            // The date passed on uses the default locale and time zone, while the file header
            // written by saveDataToFile uses UTC.
            val dateFormat = "MMM dd, yyyy"
            val formattedDate = SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date())

            // Save data to file
            val saveDataToFilePath = saveDataToFile(fileName, title, description)
            // An empty path means the file was not written: the catch below tells the user.
            check(saveDataToFilePath.isNotEmpty()) { "The test could not be written" }

            // Prepare data strings for display
            val motionDataStringFormatted = generateDataStringMotion(accelerometerEntries)
            // The motion string passed on is the y-axis list minus gravity, the same data written
            // to the main file.
            val noiseDataStringFormatted = generateDataStringNoise(decibelEntries)

            // Navigation action to details screen
            val action = RecordingFragmentDirections.actionRecordingFragmentToTestDetailsFragment(
                motionData = motionDataStringFormatted,
                noiseData = noiseDataStringFormatted,
                recordTitle = title,
                recordDate = formattedDate,
                filePath = saveDataToFilePath,
                description = description,
                sourceFragment = "Recording"
            )

            // Increment recording counter
            editor.putInt("recordingCounter", recordingCounter + 1)
            // The counter is raised only after the file write succeeded, so the next default title
            // uses the following number.
            editor.apply()

            // Navigate to the details screen
            findNavController().navigate(action)
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                "A critical error occurred while saving the test. Please report this issue.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Used by onPause and the Discard button. It stops motion updates, shows the toolbar hidden
     * during recording and pops back. It does not stop the recorder or timer itself; both callers
     * have stopped them already.
     */
    private fun discardRecording() {
        sensorManager.unregisterListener(this)
        toolbar.visibility = View.VISIBLE
        findNavController().navigateUp()
    }

    /**
     * Rows start at index 2, and the time column restarts at zero there. The step is the total
     * elapsed time divided by the full list size. Example: 60 s over 6,000 entries gives 0.01 s,
     * so entry 2 is at 0.00 and entry 102 at 1.00. With fewer than three entries only the header
     * is written, and dividing by an empty size does not throw because it is floating point.
     */
    private fun generateDataStringMotion(accelerometerEntries: List<Entry>): String {
        val runningTimeInSeconds = elapsedTimeMillis / 1000.0 // Convert the running time from milliseconds to seconds
        val intervalInSeconds = runningTimeInSeconds / accelerometerEntries.size // Calculate the index interval in seconds
        val stringBuilder = StringBuilder()
        stringBuilder.append("Time:\tData:\n")
        for (i in 2 until accelerometerEntries.size) {
            val timeInSeconds = (i - 2) * intervalInSeconds // Calculate the time of the current index
            val formattedTime = String.format(Locale.US, "%.2f", timeInSeconds) // Format the time
            val formattedData = String.format(Locale.US, "%.6f", accelerometerEntries[i].y) // Format the data
            stringBuilder.append("$formattedTime\t$formattedData\n")
        }
        return stringBuilder.toString()
    }

    /**
     * Same layout as the motion generator, applied to decibel values. The step is again the
     * elapsed time over the entry count, not the real polling interval.
     */
    private fun generateDataStringNoise(decibelEntries: List<Entry>): String {
        val runningTimeInSeconds = elapsedTimeMillis / 1000.0 // Convert the running time from milliseconds to seconds
        val intervalInSeconds = runningTimeInSeconds / decibelEntries.size // Calculate the index interval in seconds
        val stringBuilder = StringBuilder()
        stringBuilder.append("Time:\tData:\n")
        for (i in 2 until decibelEntries.size) {
            val timeInSeconds = (i - 2) * intervalInSeconds // Calculate the time of the current index
            val formattedTime = String.format(Locale.US, "%.2f", timeInSeconds) // Format the time
            val formattedData = String.format(Locale.US, "%.6f", decibelEntries[i].y) // Format the data
            stringBuilder.append("$formattedTime\t$formattedData\n")
        }
        return stringBuilder.toString()
    }

    /**
     * Writes two files under the app's external files directory. The first,
     * recordings/<title>.txt, holds a header of title, UTC time, description and a format tag
     * line, then the motion and noise blocks. The second, recordingsXZ/<title> XZ.txt, holds the X
     * and Z blocks. FileWriter replaces any file of the same name. It returns the first file's
     * path, or an empty string on an IOException from either write; other exceptions reach
     * proceedToSaveData's catch.
     */
    private fun saveDataToFile(fileName: String, title: String, description: String): String {
        return try {
            val directory = File(requireContext().getExternalFilesDir(null), "recordings")
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val dataString = generateDataStringMotion(accelerometerEntries)
            val decibelDataString = generateDataStringNoise(decibelEntries)
            val file = File(directory, fileName)

            FileWriter(file).use { writer ->
                // Set date format and timezone to UTC
                val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss 'UTC'")
                // SimpleDateFormat without a Locale uses the default locale; setting UTC makes the
                // header time independent of the device's zone.
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                val formattedDateString = dateFormat.format(Date())

                // Write the formatted file content
                writer.write("$title\n")
                writer.write("$formattedDateString\n")
                writer.write("$description\n")
                writer.write("tstver.3\n")
                writer.write("MotionData:\n$dataString\n")
                writer.write("NoiseData:\n$decibelDataString\n")
            }

            val directoryXZ = File(requireContext().getExternalFilesDir(null), "recordingsXZ")
            if (!directoryXZ.exists()) {
                directoryXZ.mkdirs()
            }

            // Example: "Run 1.txt" becomes "Run 1 XZ.txt"; every ".txt" in the name is replaced,
            // not only the suffix.
            val fileNameXZ = fileName.replace(".txt", " XZ.txt")

            val fileXZ = File(directoryXZ, fileNameXZ)
            val dataStringX = generateDataStringMotion(accelerometerXEntries)
            val dataStringZ = generateDataStringMotion(accelerometerZEntries)

            FileWriter(fileXZ).use { writer ->
                writer.write("MotionDataX:\n$dataStringX\n")
                writer.write("MotionDataZ:\n$dataStringZ\n")
            }

            // The main file's path is returned only after both files have been written.
            file.absolutePath
        } catch (_: IOException) {
            ""  // Return an empty string on failure
        }
    }

    // Timer functions
    private fun startTimer() {
        // Called once from onCreateView; resets the time base that each pass measures from.
        startTimeMillis = System.currentTimeMillis()

        // Handler() binds to the calling thread's looper, the main one here. stopTimer relies on
        // this lateinit having been set.
        timerHandler = Handler()
        timerHandler.postDelayed(timerRunnable, 0)
    }

    /**
     * Removes any queued pass, which ends the loop; elapsedTimeMillis keeps its last value for the
     * saved time columns.
     */
    private fun stopTimer() {
        timerHandler.removeCallbacks(timerRunnable)
    }
}
