package com.evvotro.evratix.ui.Testdetails

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.evvotro.evratix.R
import java.io.File
import java.io.FileOutputStream

class TestdetailsFragment : Fragment() {

	private val TAG = ""

	private lateinit var editTitle: EditText

	/**
	 * Splits data[startStep..endStep] (both inclusive, both valid indices) into alternating runs
	 * of negative and non-negative y, and returns the extreme of each run in order. Zero counts as
	 * the high side. Example: y = [1, 3, -2, -5, 2] over 0..4 gives [3, -5, 2].
	 */
	private fun calculatePeaks(
		data: List<Entry>,
		startStep: Int,
		endStep: Int
	): List<Double> {
		// Initialize variables
		var isPeak = data[startStep].y < 0
		var previousPeak: Double = data[startStep].y.toDouble()
		var currentPeak = data[startStep].y.toDouble()

		val peaks = mutableListOf<Double>() // Store the detected peaks
		var maxDifference = 0.0

		var i = startStep + 1
		var firstPeak = false
		while (i <= endStep) {
			if (isPeak) {
				// In a peak (low valley)
				while (i <= endStep && data[i].y < 0) {
					if (data[i].y < currentPeak) {
						currentPeak = data[i].y.toDouble() // Update valley minimum
					}
					i++
				}
			} else {
				// In a steady zone (high peak)
				while (i <= endStep && data[i].y >= 0) {
					if (data[i].y > currentPeak) {
						currentPeak = data[i].y.toDouble() // Update peak maximum
					}
					i++
				}
			}

			// Check if a new peak was detected
			if (i <= endStep) {
				if (firstPeak) {
					// Calculate the difference from the previous peak
					val difference = if (isPeak) previousPeak - currentPeak else currentPeak - previousPeak
					if (difference > maxDifference) {
						maxDifference = difference
					}
				}
				peaks.add(currentPeak)
				// Switch peak type: true (valley) or false (peak)
				isPeak = !isPeak
				previousPeak = currentPeak
				// The value that ended the run starts the next one. The inner loop re-reads this
				// index, so it is not skipped.
				currentPeak = data[i].y.toDouble()

				firstPeak = true
			} else {
				// If we reach the end of the data, add the last peak
				peaks.add(currentPeak)
				break
			}
		}

		return peaks
	}


	/**
	 * Returns the limit for the first threshold strictly above speed. Example: 1.0 falls to the
	 * 1.6 column, giving 17.35 (normal) or 22.20 (vertical). Speeds of 10.0 or more return 0.0.
	 * isSound wins over isVertical.
	 */
	private fun comfortLimitForSpeed(speed: Float, isVertical: Boolean, isSound: Boolean = false): Double {
		// Define speed thresholds and the corresponding comfort limits
		val speedLimitsMps = arrayOf(0.6, 1.0, 1.6, 2.0, 2.5, 3.0, 3.5, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0)
		// All four arrays must keep the same length and ascending column order, because one index
		// selects from each.
		val normalAccelerationLimits = arrayOf(16.1, 16.6, 17.35, 17.85, 18.45, 19.0, 19.7, 20.3, 21.6, 22.75, 24.0, 25.25, 26.45, 27.7)
		val verticalAccelerationLimits = arrayOf(22.00, 22.00, 22.20, 22.40, 22.60, 22.80, 23.00, 23.20, 23.60, 24.00, 24.40, 24.80, 25.20, 25.60)
		val soundLimits = arrayOf(53.5, 53.5, 53.5, 53.5, 53.5, 53.5, 53.7, 54.0, 54.7, 55.6, 56.6, 57.7, 58.8, 59.8)

		// Determine the comfort limit for the specified speed
		var comfortLimit = 0.0

		for (i in speedLimitsMps.indices) {
			if (speed < speedLimitsMps[i]) {
				comfortLimit = if (isSound) soundLimits[i]
				else if (isVertical) verticalAccelerationLimits[i]
				else normalAccelerationLimits[i]
				break
			}
		}

		return comfortLimit
	}

	override fun onDestroyView() {
		// Makes the activity toolbar visible again once this fragment's view is gone.
		super.onDestroyView()
		(requireActivity() as AppCompatActivity).findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
	}

	private fun showKeyboard(view: View) {
		val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
	}

	/**
	 * editTitle must be initialised before this runs, or the lateinit access throws.
	 */
	private fun hideKeyboard() {
		val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(editTitle.windowToken, 0)
	}

	private fun createTextFile(fileName: String, content: String): File? {
		val directory = requireContext().filesDir.absolutePath + "/Evvotro/"
		val dir = File(directory)
		if (!dir.exists()) {
			dir.mkdirs()
		}

		val filePath = "$directory/$fileName.txt"
		val file = File(filePath)

		try {
			// FileOutputStream truncates, so an existing file of the same name is overwritten.
			FileOutputStream(file).use { outputStream ->
				// Write the string content as bytes to the file
				outputStream.write(content.toByteArray())
			}
			Log.i(TAG, "Text file created successfully at $filePath")
			return file
		} catch (e: Exception) {
			e.printStackTrace()
			Log.e(TAG, "Error creating text file: ${e.message}")
			return null
		}
	}

	private fun createEmailBodyPdf(emailBody: String, pdfFileName: String, testName: String): File? {
		// Split emailBody into lines
		val lines = emailBody.split("\n")

		// Paint object for drawing text in the PDF
		val paint = Paint()
		paint.textSize = 22f
		paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

		// Calculate the height needed based on number of lines
		val lineHeight = paint.descent() - paint.ascent() + 10
		// The page grows with the line count but never below 600. Example: 30 lines of height L
		// give 50 + 30L. Lines are not wrapped at the 850 width.
		val pageHeight = (50 + lines.size * lineHeight).toInt() // 50 for margins
		val pageWidth = 850 // Define the PDF page width

		// Create a new PdfDocument instance
		val pdfDocument = PdfDocument()
		val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight.coerceAtLeast(600), 1).create() // Adjust based on text height
		val page = pdfDocument.startPage(pageInfo)
		val canvas: Canvas = page.canvas

		// Set paint for text drawing (black text)
		paint.textAlign = Paint.Align.LEFT
		paint.color = Color.BLACK

		// Draw the email body text starting at (10, 25)
		var yPosition = 25f // Starting y position
		for (line in lines) {
			canvas.drawText(line, 10f, yPosition, paint)
			yPosition += lineHeight
		}

		// Finish the page
		pdfDocument.finishPage(page)

		// Path to save the PDF
		val directory = requireContext().filesDir.absolutePath + "/Evvotro/"
		val dir = File(directory)
		if (!dir.exists()) {
			dir.mkdirs() // Create directory if it doesn't exist
		}

		// Create the PDF file
		val filePath = "$directory/${pdfFileName}_$testName.pdf"
		val pdfFile = File(filePath)

		try {
			FileOutputStream(pdfFile).use { outputStream ->
				pdfDocument.writeTo(outputStream)
			}
			pdfDocument.close()
			Log.i(TAG, "PDF created successfully at $filePath")
			return pdfFile
		} catch (e: Exception) {
			e.printStackTrace()
			Log.e(TAG, "Error creating PDF: ${e.message}")
			return null
		}
	}

	private fun createPdfForChart(chart: LineChart , chartName: String, unit: String, testName: String): File? {
		// Create a new PdfDocument instance
		val pdfDocument = PdfDocument()

		// Set the page size and dimensions
		if(chart.data != null && chart.data.entryCount > 0) {
			// 50 is added on each side for the axis labels; the translate(50, 50) below centres
			// the chart in that margin.
			val pageWidth = chart.width + 100
			val pageHeight = chart.height + 100
			val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()

			// Start a new page
			val page = pdfDocument.startPage(pageInfo)

			// Draw the chart on the page's canvas
			val canvas = page.canvas
			// Save/restore keeps the translation from shifting the labels drawn afterwards.
			canvas.save()
			canvas.translate(50f, 50f)
			chart.draw(canvas)
			canvas.restore()

			// Add "Time (Seconds)" text below the chart
			val timePaint = Paint().apply {
				textAlign = Paint.Align.CENTER
				textSize = 24f
				color = Color.BLACK
			}
			// The chart's bottom edge is at height + 50, so this baseline lies 30 below it.
			canvas.drawText("Time (Seconds)", (pageWidth / 2).toFloat(), (chart.height + 80).toFloat(), timePaint)

			// Add the custom unit text vertically to the left of the chart
			val unitPaint = Paint().apply {
				textAlign = Paint.Align.CENTER
				textSize = 24f
				color = Color.BLACK
			}
			canvas.save()
			// Rotating about the text's own anchor keeps the label in place while turning it to
			// read bottom-to-top.
			canvas.rotate(-90f, 40f, (pageHeight / 2).toFloat())  // Rotate text 90 degrees
			canvas.drawText(unit, 40f, (pageHeight / 2).toFloat(), unitPaint)
			canvas.restore()

			// Finish the page
			pdfDocument.finishPage(page)
		}

		// Path to save the PDF
		val directory = requireContext().filesDir.absolutePath + "/Evvotro/"
		val dir = File(directory)
		if (!dir.exists()) {
			dir.mkdirs() // Create directory if it doesn't exist
		}

		// Create the PDF file
		val filePath = "$directory/" + chartName + "_" + testName + ".pdf"
		val pdfFile = File(filePath)

		try {
			FileOutputStream(pdfFile).use { outputStream ->
				pdfDocument.writeTo(outputStream)
			}
			pdfDocument.close()
			Log.i(TAG, "PDF created successfully at $filePath")
			return pdfFile
		} catch (e: Exception) {
			e.printStackTrace()
			Log.e(TAG, "Error creating PDF: ${e.message}")
			return null
		}
	}

	private fun showShareOptionsDialog() {
		val iconColorRes = if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
			android.R.color.white // Change to white in dark mode
		} else {
			android.R.color.black // Change to black in light mode
		}

		val dialog = AlertDialog.Builder(requireContext())
			.setTitle("Send Options")
			.setMessage("Select how you want to send the data:")
			.setPositiveButton("Use eMail") { _, _ ->
				sendEmailWithoutTestdetailsPdf()
			}
			.setNegativeButton("Use Share") { _, _ ->
				shareWithAppIncludingTestdetailsPdf()
			}
			.create()

		dialog.show()

		// Change the button text color to match the theme
		dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(requireContext(), iconColorRes))
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(requireContext(), iconColorRes))
	}

}
