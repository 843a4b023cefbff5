package com.evvotro.evratix.ui.Testdetails

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.evvotro.evratix.R
import java.util.Locale

/**
 * Shows one recorded test: loads its motion and noise series, derives speed, distance and jerk,
 * and charts each. All setup happens in onCreateView, and much of it only when a file path
 * argument is present.
 */
class TestdetailsFragment : Fragment() {

    private lateinit var motionLineChart: LineChart
    private lateinit var speedLineChart: LineChart
    private lateinit var jerkLineChart: LineChart
    private lateinit var distanceLineChart: LineChart
    private lateinit var noiseLineChart: LineChart

    private lateinit var distanceMinMaxTextView: TextView
    private lateinit var accelerationMinMaxTextView: TextView
    private lateinit var speedMinMaxTextView: TextView
    private lateinit var jerkMinMaxTextView: TextView
    private lateinit var noiseMinMaxTextView: TextView
    private lateinit var speedlink: LinearLayout

    private lateinit var accelerationlink: LinearLayout
    private lateinit var jerklink: LinearLayout
    private lateinit var distancelink: LinearLayout
    private lateinit var noiselink: LinearLayout

    private lateinit var toolbar: Toolbar
    private var newTitle: String = ""

    private lateinit var motionDataX: String
    private lateinit var motionDataZ: String

    private lateinit var returnTextView: TextView
    private lateinit var returnTestTextView: TextView
    private lateinit var deleteTestButton: ImageView
    private var ignoreStateSaving: Boolean = false
    private lateinit var saveTitleButton: ImageView
    private lateinit var editButton: ImageView
    private lateinit var cancelButton: ImageView
    private lateinit var sendButton: ImageView
    private var isFirstEdit: Boolean = false // Flag to track the first edit

    private lateinit var filePath: String
    private val TAG: String = "TestdetailsFragment"

    private lateinit var withinLimitsLayout: LinearLayout
    private lateinit var withinLimitsLink: LinearLayout
    private lateinit var outsideLimitsLayout: LinearLayout
    private lateinit var outsideLimitsLink: LinearLayout
    private lateinit var emptyTextView: TextView
    private lateinit var errorTestLayout: LinearLayout

    private lateinit var filteredMotionEntriesTab: List<Entry>
    private lateinit var speedEntriesTab: List<Entry>
    private lateinit var distanceEntriesTab: List<Entry>
    private lateinit var jerkEntriesTab: List<Entry>
    private lateinit var filteredNoiseEntriesTab: List<Entry>

    // The Drawable variables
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

    private lateinit var lastTimeTextView: TextView
    private lateinit var recordTitleTextView: TextView
    private lateinit var recordDescriptionTextView: TextView

    private lateinit var editTitle: EditText
    private lateinit var editDescription: EditText

    // Declare sharedPreferences at the class level
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_testdetails, container, false)

        // Initialize the delete button
        deleteTestButton = root.findViewById(R.id.deleteTestButton)

        // Set an OnClickListener to delete the test
        deleteTestButton.setOnClickListener { deleteTest() }

        // These ids are the same ones used for withinLimitsLayout and outsideLimitsLayout, so each
        // pair refers to one view.
        outsideLimitsLink = root.findViewById(R.id.outsideLimitsLayout)
        withinLimitsLink = root.findViewById(R.id.withinLimitsLayout)
        // This sets the orientation on the host activity, not only on this fragment.
        requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // Force portrait mode

        // Initialize the LinearLayouts
        errorTestLayout = root.findViewById(R.id.errorTestLayout)
        withinLimitsLayout = root.findViewById(R.id.withinLimitsLayout)
        outsideLimitsLayout = root.findViewById(R.id.outsideLimitsLayout)
        emptyTextView = root.findViewById(R.id.empty1)

        // Initialize filePath
        val fileName = arguments?.getString("filePath")
        // Without a "filePath" argument the bare layout is returned, and most lateinit properties
        // stay unset. Any later read of them throws UninitializedPropertyAccessException.
        if (fileName == null) {
            return root
        } else {
            this.filePath = fileName

            // Load X and Z data
            loadXZData()
            // Initialize sharedPreferences
            sharedPreferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)

            // Initialize the lastTimeTextView
            lastTimeTextView = root.findViewById(R.id.lastTimeTextView)

            // Calculate lastTime based on motionData
            val motionLastTime = getLastTimeFromData(getMotionData())

            // Calculate lastTime based on noiseData
            val noiseLastTime = getLastTimeFromData(getNoiseData())

            // A motion duration of exactly 0 means there is no motion data, so the noise duration
            // is shown instead.
            val lastTime = if (motionLastTime == 0f) noiseLastTime else motionLastTime

            // Format the lastTime
            val formattedLastTime = when {
                // The value is in seconds and Locale.US keeps "." as the decimal mark on every
                // device. For example, 45.2 gives "45.2 sec".
                lastTime < 60 -> {
                    val milliseconds = String.format(Locale.US, "%.1f", lastTime)
                    "$milliseconds sec"
                }
                // Seconds after the minute are not zero-padded. For example, 65.0 gives "1:5.0
                // min" and 150.5 gives "2:30.5 mins".
                lastTime < 120 -> {
                    val minutes = (lastTime / 60).toInt()
                    val milliseconds = String.format(Locale.US, "%.1f", lastTime % 60)
                    "$minutes:$milliseconds min"
                }
                else -> {
                    val minutes = (lastTime / 60).toInt()
                    val milliseconds = String.format(Locale.US, "%.1f", lastTime % 60)
                    "$minutes:$milliseconds mins"
                }
            }

            // Display the formatted lastTime in the TextView
            lastTimeTextView.text = formattedLastTime

            returnTextView = root.findViewById(R.id.Return)
            returnTestTextView = root.findViewById(R.id.ReturnTest)

            // Initialize currentFragment
            val currentFragment = getArgs().sourceFragment

            // Initialize the link LinearLayouts
            accelerationlink = root.findViewById(R.id.accelerationlink)
            speedlink = root.findViewById(R.id.speedlink)
            jerklink = root.findViewById(R.id.jerklink)
            distancelink = root.findViewById(R.id.distancelink)
            noiselink = root.findViewById(R.id.noiselink)

            // Show the appropriate TextView based on the currentFragment
            when (currentFragment) {
                "Recording" -> {
                    returnTextView.visibility = View.VISIBLE
                    returnTestTextView.visibility = View.GONE
                    returnTextView.setOnClickListener {
                        findNavController().navigate(R.id.nav_Newtest)
                        // toolbar is assigned further down in this method. This click can only run
                        // after onCreateView returns, so toolbar is set by then.
                        toolbar.visibility = View.VISIBLE
                    }
                }
                "Savedtests" -> {
                    returnTextView.visibility = View.GONE
                    returnTestTextView.visibility = View.VISIBLE
                    deleteTestButton.visibility = View.GONE

                    // Leaving to the saved tests list restores the toolbar that this screen hides.
                    returnTestTextView.setOnClickListener {
                        // Clear references to large data structures
                        motionDataX = ""
                        motionDataZ = ""
                        // System.gc() is only a hint to the runtime and may do nothing.
                        System.gc() // Suggest garbage collection

                        // Set the flag to ignore state saving
                        ignoreStateSaving = true

                        findNavController().navigate(R.id.nav_Savedtests)
                        toolbar.visibility = View.VISIBLE
                    }
                }
            }

            // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
            val activity: AppCompatActivity = requireActivity() as AppCompatActivity
            toolbar = activity.findViewById(R.id.toolbar)
            // The activity toolbar stays hidden until one of the return links is tapped.
            toolbar.visibility = View.GONE

            motionLineChart = root.findViewById(R.id.accelerationChart)
            noiseLineChart = root.findViewById(R.id.noiseChart)
            speedLineChart = root.findViewById(R.id.speedChart)
            jerkLineChart = root.findViewById(R.id.jerkChart)
            distanceLineChart = root.findViewById(R.id.distanceChart)

            accelerationMinMaxTextView = root.findViewById(R.id.accelerationMinMax)
            speedMinMaxTextView = root.findViewById(R.id.speedMinMax)
            jerkMinMaxTextView = root.findViewById(R.id.jerkMinMax)
            distanceMinMaxTextView = root.findViewById(R.id.distanceMinMax)
            noiseMinMaxTextView = root.findViewById(R.id.noiseMinMax)

            recordTitleTextView = root.findViewById(R.id.recordTitle)
            recordDescriptionTextView = root.findViewById(R.id.recordDescription)
            val recordDateTextView: TextView = root.findViewById(R.id.recordDate)
            recordDateTextView.text = getRecordDate()

            recordTitleTextView = root.findViewById(R.id.recordTitle)
            editTitle = root.findViewById(R.id.editTitle)
            saveTitleButton = root.findViewById(R.id.saveTitleButton)
            editButton = root.findViewById(R.id.editButton)
            cancelButton = root.findViewById(R.id.cancelButton)
            editDescription = root.findViewById(R.id.editDescription)

            // Load the saved title and description
            recordTitleTextView.text = getRecordTitle()
            recordDescriptionTextView.text = getRecordDescription()

            accelerationDrawable = root.findViewById<TextView>(R.id.accelerationDrawable)
            accelerationDrawableWhite = root.findViewById<TextView>(R.id.accelerationDrawableWhite)

            speedDrawable = root.findViewById<TextView>(R.id.speedDrawable)
            speedDrawableWhite = root.findViewById<TextView>(R.id.speedDrawableWhite)

            jerkDrawable = root.findViewById<TextView>(R.id.jerkDrawable)
            jerkDrawableWhite = root.findViewById<TextView>(R.id.jerkDrawableWhite)

            distanceDrawable = root.findViewById<TextView>(R.id.distanceDrawable)
            distanceDrawableWhite = root.findViewById<TextView>(R.id.distanceDrawableWhite)

            noiseDrawable = root.findViewById<TextView>(R.id.noiseDrawable)
            noiseDrawableWhite = root.findViewById<TextView>(R.id.noiseDrawableWhite)

            setupCharts()

            // Convert the data string to entries list
            val motionEntries = parseDataString(getMotionData())
            val noiseEntries = parseDataString(getNoiseData())
            // Only motion data has its average removed. Noise goes to the filter as parsed.
            val adjustedMotionEntries = adjustMotionDataByRemovingAverage(motionEntries)

            // Calculate the sample rate for motionEntries and noiseEntries
            val motionSampleRate = calculateSampleRate(adjustedMotionEntries)
            // Each series gets its own rate, because the filter below is given the rate of the
            // data it filters.
            val noiseSampleRate = calculateSampleRate(noiseEntries)

            // Log the calculated sampling rates for debugging
            Log.d(TAG, "Sample rate for motion data: $motionSampleRate Hz")
            Log.d(TAG, "Sample rate for noise data: $noiseSampleRate Hz")

            // Apply the band-pass filter to the motion and noise data
            val filteredMotionEntries = applyBandPassFilter(adjustedMotionEntries, motionSampleRate, true)
            val filteredNoiseEntries = applyBandPassFilter(noiseEntries, noiseSampleRate, false)

            // Calculate the remaining data based on the filtered motion data
            val speedEntries = calculateSpeed(filteredMotionEntries)
            // Distance is derived from speed, which is derived from the filtered motion. Changing
            // the order changes every later series.
            val distanceEntries = calculateDistance(speedEntries)
            val jerkEntries = calculateJerk(filteredMotionEntries)

            // Generate graphs
            generateGraph(motionLineChart, filteredMotionEntries, "Filtered Motion Data", Color.BLUE)
            generateGraph(speedLineChart, speedEntries, "Speed Data", Color.BLUE)
            generateGraph(distanceLineChart, distanceEntries, "Distance Data", Color.BLUE)
            generateGraph(jerkLineChart, jerkEntries, "Jerk Data", Color.BLUE)
            generateGraph(noiseLineChart, filteredNoiseEntries, "Filtered Noise Data", Color.BLUE)

            // The raw durations are passed so that 0 can still mark a missing series.
            updateMinMaxValues(filteredMotionEntries, filteredNoiseEntries, speedEntries, distanceEntries, jerkEntries, motionLastTime, noiseLastTime)

            // Perform DSP analysis if entries are not empty
            if (filteredMotionEntries.isNotEmpty() && speedEntries.isNotEmpty() && distanceEntries.isNotEmpty()) {
                performNewDSPAnalysis(filteredMotionEntries, speedEntries, distanceEntries, filteredNoiseEntries)
            } else {
                Log.e(TAG, "Data is empty, skipping DSP analysis.")
                // When data is missing, only the third layout flag is set.
                updateLayouts(false, false, true)
            }

            // The motion links get no listener when there is no motion data, so tapping them does
            // nothing.
            if (motionLastTime != 0f) {
                accelerationlink.setOnClickListener {
                    // The min/max text is read at tap time, so the popup shows whatever
                    // updateMinMaxValues wrote.
                    showPopup("Acceleration", accelerationMinMaxTextView.text.toString(), filteredMotionEntries)
                }
                speedlink.setOnClickListener {
                    showPopup("Speed", speedMinMaxTextView.text.toString(), speedEntries)
                }
                jerklink.setOnClickListener {
                    showPopup("Jerk", jerkMinMaxTextView.text.toString(), jerkEntries)
                }
                distancelink.setOnClickListener {
                    showPopup("Distance", distanceMinMaxTextView.text.toString(), distanceEntries)
                }
            }
            // The noise link is wired separately, so noise-only recordings still open their popup.
            if (noiseLastTime != 0f) {
                noiselink.setOnClickListener {
                    showPopup("Noise", noiseMinMaxTextView.text.toString(), filteredNoiseEntries)
                }
            }

            sendButton = root.findViewById(R.id.Send)
            sendButton.setOnClickListener {
                // The attachments setting decides which dialog opens. It is checked on each tap,
                // so a change takes effect without reopening this screen.
                if (isEmailAttachmentsEnabled()) {
                    showShareOptionsDialog()
                } else {
                    showAttachmentOptionsPopup()
                }
            }

            // Set up the edit button click listener
            editButton.setOnClickListener {
                // Set the editTitle text based on whether this is the first edit
                editTitle.setText(if (isFirstEdit) getRecordTitle() else newTitle)

                // The description starts from the text currently shown, so earlier unsaved edits
                // are discarded.
                editDescription.setText(recordDescriptionTextView.text.toString())

                editTitle.visibility = View.VISIBLE
                editDescription.visibility = View.VISIBLE
                saveTitleButton.visibility = View.VISIBLE
                cancelButton.visibility = View.VISIBLE
                recordTitleTextView.visibility = View.GONE
                recordDescriptionTextView.visibility = View.GONE
                editButton.visibility = View.GONE
                // The delete button is hidden while editing so a test cannot be deleted mid-edit.
                deleteTestButton.visibility = View.GONE

                // Focus the editTitle EditText and show the keyboard
                editTitle.requestFocus()
                showKeyboard(editTitle)
            }

            // Set up the save button click listener
            saveTitleButton.setOnClickListener {
                // Save the new title and description
                newTitle = editTitle.text.toString()
                val newDescription = editDescription.text.toString()
                saveNewTitle(newTitle, newDescription)

                // Hide the keyboard after saving
                hideKeyboard()

                // Set the isFirstEdit flag to false after the first save
                isFirstEdit = false

                // Tests opened from the saved list never show the delete button, matching the
                // setup for "Savedtests" above.
                if (currentFragment == "Savedtests") {
                    deleteTestButton.visibility = View.GONE
                } else {
                    deleteTestButton.visibility = View.VISIBLE
                }
            }

            cancelButton.setOnClickListener {
                recordTitleTextView.visibility = View.VISIBLE
                recordDescriptionTextView.visibility = View.VISIBLE
                editTitle.visibility = View.GONE
                editDescription.visibility = View.GONE
                saveTitleButton.visibility = View.GONE
                editButton.visibility = View.VISIBLE
                // Cancelling restores the view mode without saving, and uses the same
                // delete-button rule as saving.
                if (currentFragment == "Savedtests") {
                    deleteTestButton.visibility = View.GONE
                } else {
                    deleteTestButton.visibility = View.VISIBLE
                }
                cancelButton.visibility = View.GONE
                hideKeyboard()
            }
            // Apply the band-pass filter to the motion and noise data
            filteredMotionEntriesTab = applyBandPassFilter(adjustedMotionEntries, motionSampleRate, true)
            filteredNoiseEntriesTab = applyBandPassFilter(noiseEntries, noiseSampleRate, false)

            // The Tab series follow the same chain as above: filtered motion, then speed, then
            // distance from speed, with jerk from the filtered motion.
            speedEntriesTab = calculateSpeed(filteredMotionEntriesTab)
            distanceEntriesTab = calculateDistance(speedEntriesTab)
            jerkEntriesTab = calculateJerk(filteredMotionEntriesTab)

        }
        return root
    }

}
