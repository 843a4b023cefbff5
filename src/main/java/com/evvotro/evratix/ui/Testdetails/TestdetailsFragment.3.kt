package com.evvotro.evratix.ui.Testdetails

import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.math.abs
import evratix.evratix.app.TestReport

/**
 * Builds the test report HTML by filling ^^name^^ placeholders in the rcf_template.html asset with
 * values from TestReport.report.
 */
class TestdetailsFragment : Fragment() {
    companion object {
        private const val TAG = "TestreportFragment"
    }

    private fun generateReport(): String {
        // Without report data the caller gets a plain error sentence instead of HTML.
        val report = TestReport.report ?: run {
            Log.e(TAG, "No test report data available")
            return "Error: No test data available"
        }

        // Start with template HTML
        var html = readHtmlTemplate()

        // Replace all placeholders with actual values
        // Header/version info
            // Get version info using PackageManager
            val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            // A null versionName becomes the text "null" here.
            val versionName = packageInfo.versionName.toString()
            // Joins name and code, e.g. "2.3" and 45 give "2.3.45".
            val versionString = versionName + "." + packageInfo.versionCode.toString()
            val androidInfo = "Android ${Build.VERSION.RELEASE}"
            val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}"
            // Only the first character is upper-cased; the rest of the model string is kept as is.
            val capitalizedDeviceInfo = deviceInfo.capitalize()

            val versionPlaceholder = "v.a.$versionString ($androidInfo - $capitalizedDeviceInfo)"




        // String.replace swaps every occurrence. The closing ^^ keeps ^^12^^ from matching inside
        // ^^125^^.
        html = html.replace("^^ver^^", versionPlaceholder)
        html = html.replace("^^10^^", report.recordTitle)           // Line 10
        // An empty description drops the whole row rather than leaving a blank one.
        html = html.replace("^^11^^", if (report.recordDescription.isNotEmpty()) "<tr><td colspan=\"4\" style=\"font-size:35px\">${report.recordDescription}</td></tr>\n" else "")  // Line 11
        html = html.replace("^^12^^", "<tr><td colspan=\"4\">Date collected: ${report.recordDate}</td></tr>\n")       // Line 12
        html = html.replace("^^21^^", if(report.movingUp) "Up " else "Down ")       // Line 21

        // Get selected unit for dynamic unit placeholders
        val selectedUnit = getSelectedUnit()
        
        // Dynamic unit placeholders u1, u2, u3 based on selected unit
        val u1Unit = getSpeedUnit(selectedUnit)  // u1 = selected unit for speed
        val u2Unit = getAccelerationUnit(selectedUnit)  // u2 = selected unit for acceleration
        val u3Unit = getJerkUnit(selectedUnit)   // u3 = selected unit for jerk
        
        html = html.replace("^^u1^^", u1Unit)
        html = html.replace("^^u2^^", u2Unit)
        html = html.replace("^^u3^^", u3Unit)

        // Lines 22,23,24 - Max Peak to Peak acceleration x2, y2, z2
        val maxP2Px = adjuster(report.maxPeakToPeakX, "maxP2Px", report.movingUp)
        val maxP2Py = adjuster(report.maxPeakToPeakY, "maxP2Py", report.movingUp)
        val maxP2Pz = adjuster(report.maxPeakToPeakZ, "maxP2Pz", report.movingUp)

        // For value placeholders ^^22^^, ^^23^^, ^^24^^ (milli-g)
        val maxP2Px_report = convertAccelerationForReport(maxP2Px.toFloat(), "millig").toFloat()
        val maxP2Py_report = convertAccelerationForReport(maxP2Py.toFloat(), "millig").toFloat()
        val maxP2Pz_report = convertAccelerationForReport(maxP2Pz.toFloat(), "millig").toFloat()

        // The displayed value is the report-unit value times the row factor, e.g. 40.0 shows as
        // "20.0".
        html = html.replace("^^22^^", "%.1f".format(maxP2Px_report*.5))    // Line 22 (0.5 factor)
        html = html.replace("^^23^^", "%.1f".format(maxP2Py_report*.5))    // Line 23 (0.5 factor)
        // The z peak-to-peak row uses 1.5, while the z 95% row and the z pass/fail check use 2.0.
        html = html.replace("^^24^^", "%.1f".format(maxP2Pz_report*1.5))    // Line 24 (1.5 factor)

        // Line 25,26,27 - 95% acceleration x95, y95, z95 (milli-g)
        val accel95x = adjuster(report.a95X, "a95x", report.movingUp)
        val accel95y = adjuster(report.a95Y, "a95y", report.movingUp)
        val accel95z = adjuster(report.a95Z, "a95z", report.movingUp)
        val a95x_report = convertAccelerationForReport(accel95x.toFloat(), "millig").toFloat()
        val a95y_report = convertAccelerationForReport(accel95y.toFloat(), "millig").toFloat()
        val a95z_report = convertAccelerationForReport(accel95z.toFloat(), "millig").toFloat()

        html = html.replace("^^25^^", "%.1f".format(a95x_report*.5))    // Line 25 (0.5 factor)
        html = html.replace("^^26^^", "%.1f".format(a95y_report*.5))    // Line 26 (0.5 factor)
        html = html.replace("^^27^^", "%.1f".format(a95z_report*2.0))    // Line 27 (2.0 factor)

        // Line 31 - Max Jerk
        html = html.replace("^^31^^", "%.2f".format(report.maxJerk))

        // Mean acceleration and deceleration (absolute values, selected unit)
        html = html.replace("^^37^^", "%.1f".format(convertAcceleration(abs(report.accelerationMean.toFloat()), selectedUnit)))    // accelerationMean
        html = html.replace("^^38^^", "%.1f".format(convertAcceleration(abs(report.decelerationMean.toFloat()), selectedUnit)))    // decelerationMean

        // Line 34 - Max speed (selected unit)
        html = html.replace("^^34^^", "%.2f".format(convertSpeed(abs(report.maxSpeed), selectedUnit)))

        // Line 45,46,47 - Test Results Pass/Fail and colors ^^145^^/^^146^^/^^147^^ and ^^125^^/^^126^^/^^127^^
        // Pass/fail compares the comfort limits with the 95% accelerations
        if (report.comfortLimitHoriz < accel95x*100 * 0.5) {
            html = html.replace("^^145^^", "Red")
            html = html.replace("^^125^^", "Red")      // red/black x direction
            html = html.replace("^^45^^", "Fail")      // Line 45
        }
        else {
            html = html.replace("^^145^^", "Black")
            html = html.replace("^^125^^", "Black")      // red/black x direction
            html = html.replace("^^45^^", "Pass")      // Line 45
        }
        // The pass/fail checks use the adjuster output times 100 and the same factor as the
        // displayed value, not the report-unit value. A result equal to the limit passes, e.g.
        // 2.0*100*0.5 = 100 passes against a limit of 100.
        if (report.comfortLimitHoriz < accel95y*100 * 0.5) {
            html = html.replace("^^146^^", "Red")
            html = html.replace("^^126^^", "Red")      // red/black y direction
            html = html.replace("^^46^^", "Fail")      // Line 46
        }
        else {
            html = html.replace("^^146^^", "Black")
            html = html.replace("^^126^^", "Black")      // red/black y direction
            html = html.replace("^^46^^", "Pass")      // Line 46
        }
        // The vertical check uses comfortLimitVert and factor 2.0 instead of the horizontal limit.
        if (report.comfortLimitVert < accel95z*100* 2.0) {
            html = html.replace("^^147^^", "Red")
            html = html.replace("^^127^^", "Red")      // red/black z direction
            html = html.replace("^^47^^", "Fail")      // Line 47
        }
        else {
            html = html.replace("^^147^^", "Black")
            html = html.replace("^^127^^", "Black")      // red/black z direction
            html = html.replace("^^47^^", "Pass")      // Line 47
        }

        // Noise data section (^^51^^)
        if (html.contains("^^51^^")) {
            if (report.hasNoiseData) {
                val comfortLimit = comfortLimitForSpeed(report.maxSpeed, isVertical = false, isSound = true)
                // Only a level strictly above the speed-based limit fails, so equality passes.
                val passFail = if (report.soundMax > comfortLimit) "Fail" else "Pass"
                val passFailColor = if (report.soundMax > comfortLimit) "Red" else "Black"
                html = html.replace("^^51^^", """
                <tr>
                    <td>Maximum Sound Level</td>
                    <td style="border: 2px dotted black; color:$passFailColor;text-align:center"><b>$passFail</b></td>
                    <td style="border: 2px dotted black; color:$passFailColor;text-align:right"><b>&nbsp;${"%.2f".format(report.soundMax)}&nbsp;</b></td>
                    <td style="text-align:left">&nbsp;dBA</td>
                </tr>
                <tr>
                    <td>Equivalent Sound Level</td>
                    <td>&nbsp;</td>
                    <td style="border: 2px dotted black;text-align:right"><b>&nbsp;${"%.2f".format(report.soundEqui)}&nbsp;</b></td>
                    <td style="text-align:left">&nbsp;dBA</td>
                </tr>
                <tr>
                    <td colspan="4">&nbsp;</td>
                </tr>
            """.trimIndent())
            } else {
                html = html.replace("^^51^^", "")
            }
        }

        return html
    }

    private fun readHtmlTemplate(): String {
        return try {
            // Read template from assets folder
            val inputStream = requireContext().assets.open("rcf_template.html")
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            // use() closes the reader and the asset stream even if readText throws.
            reader.use { it.readText() }
        } catch (e: Exception) {
            // Any failure yields an empty template, so every replace does nothing and the report
            // is "".
            Log.e("TestdetailsFragment", "Error reading HTML template: ${e.message}")
            ""
        }
    }

}
