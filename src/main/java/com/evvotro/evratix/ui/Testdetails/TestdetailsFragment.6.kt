package com.evvotro.evratix.ui.Testdetails

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart

class TestdetailsFragment : Fragment() {

    private val TAG: String = javaClass.simpleName

    private var isFirstEdit = false
    private var newTitle: String = ""
    private lateinit var editDescription: EditText
    private lateinit var accelerationMinMaxTextView: TextView
    private lateinit var speedMinMaxTextView: TextView
    private lateinit var jerkMinMaxTextView: TextView
    private lateinit var distanceMinMaxTextView: TextView
    private lateinit var noiseMinMaxTextView: TextView
    private lateinit var lastTimeTextView: TextView

    // Charts
    private lateinit var motionLineChart: LineChart
    private lateinit var speedLineChart: LineChart
    private lateinit var jerkLineChart: LineChart
    private lateinit var distanceLineChart: LineChart
    private lateinit var noiseLineChart: LineChart

    // Flag to disable saving of instance state
    private var ignoreStateSaving = false

    /**
     * When ignoreStateSaving is set, super is skipped, so nothing is written to outState for this
     * fragment, including the view state the base class would save.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (!ignoreStateSaving) {
            super.onSaveInstanceState(outState)
        }
    }

    private fun sendEmailWithoutTestdetailsPdf() {
        // Before the first edit the stored title is used; after that, newTitle is used. The same
        // title names the subject, the PDFs and the raw-data files.
        val recordTitle = if (isFirstEdit) getRecordTitle() else newTitle

        // Email Subject
        val subject = "ACME Lift Tester - $recordTitle"
        val emailContent = buildString {
            appendLine("Results of Test: $recordTitle")
            appendLine("Acquired: ${getRecordDate()} using ACME Lift Tester (${getAppVersion()})")
            appendLine(if (isFirstEdit) getRecordDescription() else editDescription.text)
            appendLine("---------------")
            appendLine("Duration: ${lastTimeTextView.text}")

            // Each summary view holds lines shaped "Label: value". Only the text after the first
            // colon is kept, so "Min: 0.2 m/s²\nMax: 1.4 m/s²" gives "0.2 m/s²" and "1.4 m/s²". A
            // line without a colon prints as null.
            val accelerationText = accelerationMinMaxTextView.text.split("\n")
            if (accelerationText.size >= 2) {
                appendLine("Acceleration Min: ${accelerationText[0].split(":").getOrNull(1)?.trim()}")
                appendLine("Acceleration Max: ${accelerationText[1].split(":").getOrNull(1)?.trim()}")
            }

            val speedText = speedMinMaxTextView.text.split("\n")
            // Speed reports only a max, taken from the first line, and only when that line has a
            // colon.
            if (speedText.isNotEmpty() && speedText[0].contains(":")) {
                appendLine("Speed Max: ${speedText[0].split(":").getOrNull(1)?.trim()}")
            }

            val jerkText = jerkMinMaxTextView.text.split("\n")
            if (jerkText.size >= 2) {
                appendLine("Jerk Min: ${jerkText[0].split(":").getOrNull(1)?.trim()}")
                appendLine("Jerk Max: ${jerkText[1].split(":").getOrNull(1)?.trim()}")
            }

            // Distance is a single line, so it is split on colons directly and the second segment
            // is used.
            val distanceText = distanceMinMaxTextView.text.split(":")
            if (distanceText.size >= 2) {
                appendLine("Distance Travelled: ${distanceText[1].trim()}")
            }

            val noiseText = noiseMinMaxTextView.text.split("\n")
            if (noiseText.size >= 2) {
                appendLine("Noise Min: ${noiseText[0].split(":").getOrNull(1)?.trim()}")
                appendLine("Noise Max: ${noiseText[1].split(":").getOrNull(1)?.trim()}")
            }

            appendLine("---------------")
            appendLine("Run on: ${Build.BRAND} ${Build.MODEL}, running Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        }

        val attachmentUris = mutableListOf<Uri>()

        // Add Motion Plots if enabled and accelerationMinMaxTextView.text != "Not Measured"
        if (accelerationMinMaxTextView.text != "Not Measured" && isSwitchEnabled("motionplots")) {
            val unit = getSelectedUnit()
            val motionCharts = listOf(
                Pair(motionLineChart, "Acceleration"),
                Pair(speedLineChart, "Speed"),
                Pair(jerkLineChart, "Jerk"),
                Pair(distanceLineChart, "Distance")
            )

            // A failed chart shows a toast and is skipped. The remaining charts are still
            // attached.
            motionCharts.forEach { (chart, chartName) ->
                val chartUnit = getChartUnit(chartName, unit) // Pass chartName and unit
                val pdfFile = createPdfForChart(chart, chartName, chartUnit, recordTitle)
                pdfFile?.let {
                    attachmentUris.add(
                        FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            it
                        )
                    )
                } ?: run {
                    Toast.makeText(
                        requireContext(),
                        "Failed to create PDF for $chartName",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(TAG, "Failed to create PDF for $chartName")
                }
            }
        }

        // Add Motion Raw Data if enabled and accelerationMinMaxTextView.text != "Not Measured"
        if (accelerationMinMaxTextView.text != "Not Measured" && isSwitchEnabled("motiondataplots")) {
            val motionDataFile =
                createTextFile("MotionData_$recordTitle", getMotionData())
            motionDataFile?.let {
                // Raw-data files with fewer than two rows are left out silently, without a toast.
                if (countRowsInFile(it) >= 2) {
                    attachmentUris.add(
                        FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            it
                        )
                    )
                }
            } ?: run {
                Toast.makeText(
                    requireContext(),
                    "Failed to create text file for motion data",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(TAG, "Failed to create text file for motion data")
            }
        }

        // Add Noise Plot if enabled and noiseMinMaxTextView.text != "Not Measured"
        if (noiseMinMaxTextView.text != "Not Measured") {
            if (isSwitchEnabled("noiseplots")) {
                // Noise has no selectable unit, so an empty unit string is passed.
                val unit = getChartUnit("Noise", "")
                val pdfFile = createPdfForChart(noiseLineChart, "Noise", unit, recordTitle)
                pdfFile?.let {
                    attachmentUris.add(
                        FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            it
                        )
                    )
                } ?: run {
                    Toast.makeText(
                        requireContext(),
                        "Failed to create PDF for Noise",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(TAG, "Failed to create PDF for Noise")
                }
            }

            // Add Noise Raw Data if enabled
            if (isSwitchEnabled("noisedataplots")) {
                val noiseDataFile =
                    createTextFile("NoiseData_$recordTitle", getNoiseData())
                noiseDataFile?.let {
                    if (countRowsInFile(it) >= 2) {
                        attachmentUris.add(
                            FileProvider.getUriForFile(
                                requireContext(),
                                "com.evvotro.evratix.fileprovider",
                                it
                            )
                        )
                    }
                } ?: run {
                    Toast.makeText(
                        requireContext(),
                        "Failed to create text file for noise data",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(TAG, "Failed to create text file for noise data")
                }
            }
        }

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // The rfc822 type limits the chooser to apps that accept email.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, emailContent)
            if (attachmentUris.isNotEmpty()) {
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(attachmentUris))
                // Receiving apps cannot open the content URIs without this read grant. It is added
                // only when attachments exist.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // This ties the send to the app found by findEmailApp.
            setPackage(findEmailApp())
        }

        // This is an implicit send, so it fails with ActivityNotFoundException when no matching
        // app is installed.
        startActivity(emailIntent)
    }
}
