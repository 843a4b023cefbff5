package com.evvotro.evratix.ui.Testdetails

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import java.io.File
import java.io.IOException

class TestdetailsFragment : Fragment() {

    // To make logging messages easier
    private val TAG = ""

    private lateinit var motionLineChart: LineChart
    private lateinit var speedLineChart: LineChart
    private lateinit var jerkLineChart: LineChart
    private lateinit var distanceLineChart: LineChart
    private lateinit var noiseLineChart: LineChart
    private lateinit var accelerationMinMaxTextView: TextView
    private lateinit var speedMinMaxTextView: TextView
    private lateinit var distanceMinMaxTextView: TextView
    private lateinit var noiseMinMaxTextView: TextView
    private lateinit var jerkMinMaxTextView: TextView
    private lateinit var lastTimeTextView: TextView
    private lateinit var recordTitleTextView: TextView
    private lateinit var recordDescriptionTextView: TextView
    private lateinit var editTitle: EditText
    private lateinit var editDescription: EditText
    private lateinit var editButton: ImageView
    private lateinit var saveTitleButton: ImageView
    private lateinit var deleteTestButton: ImageView
    private lateinit var cancelButton: ImageView

    private lateinit var filePath: String // File path to the text file
    private var isFirstEdit = false // Variable which checks first edit of title and description
    private var newTitle: String? = null // New title variable

    // Set before another app is opened from this fragment
    private var ignoreStateSaving = false

    private fun shareWithAppIncludingTestdetailsPdf() {
        // When isFirstEdit is true the title is read from the record; otherwise the value held in
        // newTitle is used. The same title goes into the subject, the text and every attachment
        // name.
        val recordTitle = if (isFirstEdit) getRecordTitle() else newTitle
        val subject = "EVVOTRO Lift Tester - $recordTitle"

        val uriList = mutableListOf<Uri>() // List of URIs for attachments

        // Collect the test details shown on screen as text
        val textContent = StringBuilder().apply {
            append("Results of Test: $recordTitle\n")
            append("Acquired: ${getRecordDate()} using EVVOTRO Lift Tester (${getAppVersion()})\n")
            // The description follows the same rule as the title: read from the record when
            // isFirstEdit is true, otherwise taken from the edit field.
            append("${if (isFirstEdit) getRecordDescription() else editDescription.text}\n---------------\n")
            append("Duration: ${lastTimeTextView.text}\n")

            // Add Acceleration Min and Max
            val accelerationMinMax = accelerationMinMaxTextView.text.split("\n")
            // Each line is expected as "label: value". For example "Min: -0.52" splits to ["Min",
            // " -0.52"], so index 1 trimmed gives "-0.52". Only the text between the first and
            // second colon is kept.
            if (accelerationMinMax.size >= 2) {
                append("Acceleration Min: ${accelerationMinMax[0].split(":").getOrNull(1)?.trim()}\n")
                append("Acceleration Max: ${accelerationMinMax[1].split(":").getOrNull(1)?.trim()}\n")
            }

            // Add Speed Max
            val speedMinMax = speedMinMaxTextView.text.split("\n")
            // Only the first line of the speed view is read, and only if it contains a colon.
            if (speedMinMax.isNotEmpty() && speedMinMax[0].contains(":")) {
                append("Speed Max: ${speedMinMax[0].split(":").getOrNull(1)?.trim()}\n")
            }

            // Add Jerk Min and Max
            val jerkMinMax = jerkMinMaxTextView.text.split("\n")
            if (jerkMinMax.size >= 2) {
                append("Jerk Min: ${jerkMinMax[0].split(":").getOrNull(1)?.trim()}\n")
                append("Jerk Max: ${jerkMinMax[1].split(":").getOrNull(1)?.trim()}\n")
            }

            // Add Distance Travelled
            val distanceMinMax = distanceMinMaxTextView.text.split(":")
            if (distanceMinMax.size >= 2) {
                append("Distance Travelled: ${distanceMinMax[1].trim()}\n")
            }

            // Add Noise Min and Max
            val noiseMinMax = noiseMinMaxTextView.text.split("\n")
            if (noiseMinMax.size >= 2) {
                append("Noise Min: ${noiseMinMax[0].split(":").getOrNull(1)?.trim()}\n")
                append("Noise Max: ${noiseMinMax[1].split(":").getOrNull(1)?.trim()}\n")
            }
            append("---------------\n")
            append("Run on: ${Build.BRAND} ${Build.MODEL}, running Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
        }.toString()

        // Creates a PDF of the test details and adds it to the attachments
        val emailBodyPdf = createEmailBodyPdf(textContent, "TestDetails", recordTitle)
        if (emailBodyPdf != null) {
            // FileProvider throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority. The authority string must match the provider
            // declaration.
            val pdfUri = FileProvider.getUriForFile(
                requireContext(),
                "com.evvotro.evratix.fileprovider",
                emailBodyPdf
            )
            uriList.add(pdfUri)
        } else {
            Toast.makeText(requireContext(), "Failed to create PDF for email body", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "Failed to create PDF for email body")
        }

        // Motion charts and motion data are attached only when the acceleration view does not read
        // "Not Measured".
        if (accelerationMinMaxTextView.text != "Not Measured")
        {
            // Generate PDFs for charts if enabled in settings
            if (isSwitchEnabled("motionplots")) {
                val selectedUnit = getSelectedUnit()
                val charts = listOf(
                    motionLineChart to "Acceleration",
                    speedLineChart to "Speed",
                    jerkLineChart to "Jerk",
                    distanceLineChart to "Distance"
                )
                for ((chart, title) in charts) {
                    val chartUnit = getChartUnit(title, selectedUnit)
                    val chartPdf = createPdfForChart(chart, title, chartUnit, recordTitle)
                    if (chartPdf != null) {
                        val chartUri = FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            chartPdf
                        )
                        uriList.add(chartUri)
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Failed to create PDF for $title",
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.e(TAG, "Failed to create PDF for $title")
                    }
                }
            }
            // Add motion data as a text file if enabled in settings

            if (isSwitchEnabled("motiondataplots")) {
                val motionDataFile = createTextFile("MotionData_$recordTitle", getMotionData())
                if (motionDataFile != null) {
                    // Only attach the file if it holds data rows beyond the header
                    val rowCount = countRowsInFile(motionDataFile)
                    if (rowCount >= 2) {
                        // Create URI for the file and add it to the attachment list
                        val motionDataUri = FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            motionDataFile
                        )
                        uriList.add(motionDataUri)
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to create text file for motion data", Toast.LENGTH_SHORT).show()
                    Log.e(TAG, "Failed to create text file for motion data")
                }
            }
        }

        // Noise attachments depend only on the noise view, independent of the motion block above.
        if (noiseMinMaxTextView.text != "Not Measured")
        {
            // Generate PDFs for charts if enabled in settings
            if (isSwitchEnabled("noiseplots")) {
                val chartTitle = "Noise"
                // Noise has no unit selection, so an empty unit is passed.
                val chartUnit = getChartUnit(chartTitle, "")
                val chartPdf = createPdfForChart(noiseLineChart, chartTitle, chartUnit, recordTitle)
                if (chartPdf != null) {
                    val chartUri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.evvotro.evratix.fileprovider",
                        chartPdf
                    )
                    uriList.add(chartUri)
                } else {
                    Toast.makeText(requireContext(), "Failed to create PDF for $chartTitle", Toast.LENGTH_SHORT).show()
                    Log.e(TAG, "Failed to create PDF for $chartTitle")
                }
            }

            // Add Noise data as a text file if enabled in settings
            if (isSwitchEnabled("noisedataplots")) {
                val noiseDataFile = createTextFile("NoiseData_$recordTitle", getNoiseData())
                if (noiseDataFile != null) {
                    // Only attach the file if it holds data rows beyond the header
                    val rowCount = countRowsInFile(noiseDataFile)
                    if (rowCount >= 2) {
                        // Create URI for the file and add it to the attachment list
                        val noiseDataUri = FileProvider.getUriForFile(
                            requireContext(),
                            "com.evvotro.evratix.fileprovider",
                            noiseDataFile
                        )
                        uriList.add(noiseDataUri)
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to create text file for noise data", Toast.LENGTH_SHORT).show()
                    Log.e(TAG, "Failed to create text file for noise data")
                }
            }
        }

        // Create the share intent
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // The type stays "application/pdf" even when the text data files are attached too.
            type = "application/pdf"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // With no attachments the intent still goes out, carrying only the subject.
            if (uriList.isNotEmpty()) {
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uriList))
                // Without this grant the receiving app cannot open the FileProvider URIs.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        // Open the share chooser on top of this app
        ignoreStateSaving = true
        startActivity(Intent.createChooser(emailIntent, "Use Share"))
    }

    // Function to find the email app that the user has installed on the device
    private fun findEmailApp(): String? {
        val packageNames = listOf(
            "com.google.android.gm", // Gmail
            "com.microsoft.office.outlook", // Outlook
            "com.samsung.android.email.provider" // Samsung Email
        )

        val packageManager = requireActivity().packageManager
        for (packageName in packageNames) {
            // getPackageInfo throws NameNotFoundException when the package is not installed.
            try {
                packageManager.getPackageInfo(packageName, 0)
                return packageName // Return the email app if it is installed
            } catch (e: Exception) {
                // Otherwise fall back to the default app handling mailto: links
                val mailIntent = Intent(Intent.ACTION_SENDTO)
                mailIntent.data = Uri.parse("mailto:")
                val resolveInfo: ResolveInfo? = requireActivity().packageManager
                    .resolveActivity(mailIntent, PackageManager.MATCH_DEFAULT_ONLY)
                return resolveInfo?.activityInfo?.packageName
            }
        }
        return null // No email app found
    }

    // Function to count the number of rows in a text file
    private fun countRowsInFile(file: File): Int {
        // A read failure returns 0, so callers checking for at least 2 rows skip the file.
        return try {
            file.readLines().size
        } catch (e: IOException) {
            Log.e(TAG, "Error reading file: ${e.message}")
            0
        }
    }

    private fun saveNewTitle(newTitle: String, newDescription: String) {
        val file = File(filePath)
        if (file.exists()) {
            // lines() keeps a trailing empty element after a final newline, and the join below
            // writes it back, so the file's ending is preserved.
            val lines = file.readText().lines()

            // Fewer than three lines means the header is incomplete. The file is then left
            // untouched and only a toast is shown.
            if (lines.size >= 3) {
                val fileTitle = newTitle
                val fileDate = lines[1]
                // The description is written as given, so any line break in it becomes an extra
                // line and shifts the data lines.
                val fileDescription = newDescription

                // Example: "T\nD\nOld\na\nb" becomes "New\nD\nDesc\na\nb". With exactly three
                // lines, subList is empty and the content ends in "\n".
                val newContent = fileTitle + "\n" + fileDate + "\n" + fileDescription + "\n" + lines.subList(3, lines.size).joinToString("\n")

                file.writeText(newContent)

                // Visual update in UI: Title and description are now the records
                recordTitleTextView.text = newTitle
                recordDescriptionTextView.text = newDescription

                // Switch to normal mode
                recordTitleTextView.visibility = View.VISIBLE
                recordDescriptionTextView.visibility = View.VISIBLE
                editTitle.visibility = View.GONE
                editDescription.visibility = View.GONE
                saveTitleButton.visibility = View.GONE
                editButton.visibility = View.VISIBLE
                deleteTestButton.visibility = View.VISIBLE
                cancelButton.visibility = View.GONE

                // Report the new title and description to the parent fragment
                val bundle = Bundle().apply {
                    putString("newTitle", newTitle)
                    putString("newDescription", newDescription)
                    putString("filePath", filePath)
                }
                // The listener must use the "updateTitle" request key and the bundle keys above.
                parentFragmentManager.setFragmentResult("updateTitle", bundle)

            } else {
                Toast.makeText(context, "Invalid file format", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show()
        }
    }
}
