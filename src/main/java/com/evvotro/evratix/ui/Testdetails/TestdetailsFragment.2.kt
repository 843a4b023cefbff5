package com.evvotro.evratix.ui.Testdetails

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.itextpdf.html2pdf.ConverterProperties
import com.itextpdf.html2pdf.HtmlConverter
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream

class TestdetailsFragment : Fragment() {
    private var motionDataX: String = ""
    private var motionDataZ: String = ""
    val kGForce = 9.81f
    var kMilliGFactor: Float = 0.0f
    private lateinit var motionLineChart: LineChart

    private fun handlePhoneCall() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:+15555550100")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(dialIntent)

        } catch (e: ActivityNotFoundException) {
            // This catch must stay before the general one, since ActivityNotFoundException is
            // itself an Exception.
            Toast.makeText(requireContext(), "No app can handle this request", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("PHONE_CALL_ERROR", "Error handling tel link", e)
            Toast.makeText(requireContext(), "Error opening dialer: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // Function to generate PDF from HTML string and save it as a file
    private fun generatePdfFromHtml(htmlContent: String, outputFile: File) {
        try {
            // Set up the converter properties with a base URI so images are resolved correctly
            val converterProperties = ConverterProperties()
            converterProperties.setBaseUri("file:///android_asset/")

            val fontProvider = DefaultFontProvider(false, true, false)
            converterProperties.setFontProvider(fontProvider)

            val finalHtml = """
            <style>
                body { 
                    font-family: Helvetica; 
                    -pdf-font-encoding: Identity-H; 
                }
                table {
                    width: 100%; 
                    border-collapse: collapse;
                }
                th, td {
                    
                    padding: 2px; 
                    
                }
                td:nth-child(1) {
                    width: 50%; /* Width for the first column */
                }
                td:nth-child(2) {
                    width: 20%; /* Width for the second column */
                }
                td:nth-child(3) {
                    width: 15%; /* Width for the third column */
                }
                td:nth-child(4) {
                    width: 15%; /* Width for the fourth column */
                }
            </style>
            $htmlContent
            """.trimIndent()

            // Create and write the PDF document to the output file
            val writer = PdfWriter(FileOutputStream(outputFile))
            val pdfDoc = PdfDocument(writer)
            // 900 x 2150 points is about 12.5 x 29.9 inches.
            pdfDoc.defaultPageSize = PageSize(900f, 2150f) // Set the custom page size

            // Convert and save the HTML as a PDF
            HtmlConverter.convertToPdf(finalHtml, pdfDoc, converterProperties)
        } catch (e: Exception) {
            Log.e("PDF_GENERATION", "Error generating PDF from HTML", e)
            Toast.makeText(requireContext(), "Error generating PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun generatePdfFromHtmlAndShare(htmlContent: String, outputFile: File) {
        try {
            // Set up converter properties
            val converterProperties = ConverterProperties().apply {
                // Relative urls such as fonts/... are resolved against the app's assets folder.
                setBaseUri("file:///android_asset/")  // Important for fonts
                // The three flags are standard PDF fonts off, fonts shipped with iText on, system
                // fonts off, so only those and the @font-face font below are found.
                setFontProvider(DefaultFontProvider(false, true, false))
            }

            // Add font declaration to HTML
            val modifiedHtml = htmlContent.replaceFirst(
                "</head>",
                """
            <style>
              /* Base font + table styling */
              @font-face {
                font-family: 'AgoraSans';
                src: url('fonts/pf_agora_sans_pro_regulus.ttf') format('truetype');
                font-weight: normal;
                font-style: normal;
              }
              body {
                font-family: 'AgoraSans';
                src: url('fonts/pf_agora_sans_pro_regulus.ttf') format('truetype');
                -pdf-font-encoding: Identity-H;
              }
              
              /* PDF-only override */
              .current {
                background-color: white !important;
                border: 5px solid #000 !important;
                border-radius: 20px;
                margin-top: 10px;
                padding: 10px 20px;
              }
            </style>
            </head>
        """.trimIndent(), ignoreCase = true
            )

            // Generate PDF
            FileOutputStream(outputFile).use { fos ->
                val writer = PdfWriter(fos)
                val pdfDoc = PdfDocument(writer)
                // Page size is in points (1/72 inch): 1000 x 2250 is about 13.9 x 31.3 inches.
                pdfDoc.defaultPageSize = PageSize(1000f, 2250f)
                HtmlConverter.convertToPdf(modifiedHtml, pdfDoc, converterProperties)
            }

            sharePdfFile(outputFile)
        } catch (e: Exception) {
            Log.e("PDF_GENERATION", "Error generating PDF from HTML", e)
            Toast.makeText(requireContext(), "Error generating PDF: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun sharePdfFile(file: File) {
        // The authority must match the FileProvider declared for this package; a file outside its
        // configured paths makes this throw, which the caller's catch reports.
        val uri = FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().packageName}.fileprovider",
            file
        )

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "Share Report"))
    }

    /**
     * Scales number by a factor picked from the API level, travel direction and type; for example
     * 2.0 as "a95y" going up on API 34 or later gives 2.0 * 4.8 = 9.6. Any type outside the six
     * listed keys throws IllegalArgumentException, on every branch.
     */
    fun adjuster(number: Double, type: String, isElevatorGoingUp: Boolean): Double {
        // API 34 (UPSIDE_DOWN_CAKE) and later use one factor table, older releases the other.
        val divisor = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (isElevatorGoingUp) {
                when (type) {
                    "a95x" -> 1.5f
                    "a95y" -> 4.8f
                    "a95z" -> 1.0f
                    "maxP2Px" -> 2.5f
                    "maxP2Py" -> 2.5f
                    "maxP2Pz" -> 1.0f
                    else -> throw IllegalArgumentException("Invalid type: $type")
                }
            } else {
                when (type) {
                    "a95x" -> 2.0f
                    "a95y" -> 3.5f
                    "a95z" -> 2.0f
                    "maxP2Px" -> 4.0f
                    "maxP2Py" -> 3.5f
                    "maxP2Pz" -> 1.0f
                    else -> throw IllegalArgumentException("Invalid type: $type")
                }
            }
        }else{
            if (isElevatorGoingUp) {
                when (type) {
                    "a95x" -> 3.0f
                    "a95y" -> 3.0f
                    "a95z" -> 2.5f
                    "maxP2Px" -> 2.0f
                    "maxP2Py" -> 2.0f
                    "maxP2Pz" -> 1.0f
                    else -> throw IllegalArgumentException("Invalid type: $type")
                }
            } else {
                when (type) {
                    "a95x" -> 4.0f
                    "a95y" -> 5.0f
                    "a95z" -> 3.5f
                    "maxP2Px" -> 4.0f
                    "maxP2Py" -> 4.0f
                    "maxP2Pz" -> 2.5f
                    else -> throw IllegalArgumentException("Invalid type: $type")
                }
            }
        }

        return number * divisor
    }

    private fun convertAccelerationForReport(value: Float, unit: String): Float {
        return when (unit) {
            "Meters, Seconds" -> value * 100
            "Feet, Seconds" -> value * 3.28084f
            "Feet, Minutes" -> value * 2.237861f
            "Meters, Minutes" -> value * 3.6f
            "millig" -> value * kMilliGFactor
            else -> value * 100
        }
    }

    private fun logDataSizes() {
        Log.d("DataSize", "motionDataX size: ${motionDataX.length} chars")
        Log.d("DataSize", "motionDataZ size: ${motionDataZ.length} chars")

        // Reading a lateinit property before assignment throws, so both checks are needed before
        // touching lineData.
        if (::motionLineChart.isInitialized && motionLineChart.data != null) {
            val points = motionLineChart.lineData.dataSets.sumOf { it.entryCount }
            Log.d("DataSize", "motionLineChart points: $points")
        }

        // Pažintinis dydžio įvertinimas (2 baitai per simbolį)
        val estimatedSize = (motionDataX.length * 2) +
                (motionDataZ.length * 2) +
                (if (::motionLineChart.isInitialized && motionLineChart.data != null) {
                    motionLineChart.lineData.dataSets.sumOf { it.entryCount } * 20 // ~20B/taškas
                } else {
                    0
                })
        // Integer division: anything under 1024 bytes logs as 0KB.
        Log.d("DataSize", "Estimated data size: ${estimatedSize / 1024}KB")
    }
}
