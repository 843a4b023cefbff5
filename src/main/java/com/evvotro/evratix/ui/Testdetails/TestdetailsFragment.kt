package com.evvotro.evratix.ui.Testdetails

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evvotro.evratix.R
import com.evvotro.evratix.ui.Testreport.TestreportFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.switchmaterial.SwitchMaterial
import com.itextpdf.html2pdf.ConverterProperties
import com.itextpdf.html2pdf.HtmlConverter
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument as ITextPdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import evratix.evratix.app.TestReport
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import org.jtransforms.fft.DoubleFFT_1D

/**
 * Each Z limit is larger than its YX counterpart; both YX limits are equal.
 */
const val kMaxZPustia = 1.5
const val kA95ZPustia = 2.0
const val kMaxYXPustia = 0.5
const val kA95YXPustia = 0.5

/**
 * Shows one recorded test: loads its motion and noise series, derives speed, distance and jerk,
 * and charts each. All setup happens in onCreateView, and much of it only when a file path
 * argument is present.
 */
@Suppress("DEPRECATION")
class TestdetailsFragment : Fragment() {
    private val fragmentTag = "TestdetailsFragment"

    // To make logging messages easier
    private val TAG: String = "TestdetailsFragment"

    companion object {
        private const val kSpeedStartForT0Time = 0.02
        private const val DISTANCE_FOR_T0_TIME = 0.01
        private const val ACC_TIME_DELTA = 0.4
        private const val SPEED_DELTA_FOR_ACC_TIME = 0.01
        private const val DISTANCE_FOR_T1_TIME = 0.5
        private const val K_MIN_TIME_FOR_RCF = 2.0
        private const val K_FAST_SPEED_LIMIT = 1.5
        private const val DISTANCE_FOR_T2_TIME = 0.5
        // Each tap on the popup's zoom buttons multiplies (in) or divides (out) the x zoom by this.
        private const val POPUP_ZOOM_STEP = 1.5f
    }
	
	// Click listners and status message
	private lateinit var withinLimitsMessage: TextView
	private lateinit var outsideLimitsMessage: TextView
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// initialization status messagges
		withinLimitsMessage = view.findViewById(R.id.withinLimitsMessage)
		outsideLimitsMessage = view.findViewById(R.id.outsideLimitsMessage)

		// SharedPreferences
		val sharedPreferences = requireContext().getSharedPreferences("AppData", Context.MODE_PRIVATE)
		// The click listeners capture this local. It starts from the stored value and flips to
		// true in the result listener.
		var userHasSentData = sharedPreferences.getBoolean("userHasSentData", false) 
		updateMessageText(sharedPreferences.getBoolean("userHasSentData", false))

		// The stored flag changes only when the report dialog reports true. A false result leaves
		// it untouched, so contact details are never asked for again once they have been sent.
		childFragmentManager.setFragmentResultListener("userHasSentDataKey", this) { _, bundle ->
			val sentData = bundle.getBoolean("userHasSentData", false)
			if (sentData) {
				// The flag is persisted so that a later onViewCreated starts with report access.
				// The local userHasSentData on the following line is what the click listeners
				// below read in this view's lifetime.
				sharedPreferences.edit().putBoolean("userHasSentData", true).apply()
				updateMessageText(sentData)
				userHasSentData = true
				showReportPopup() 
			} 
			
		}

		outsideLimitsLink.setOnClickListener {
			if (userHasSentData) showReportPopup() else showAskDataDialog()
		}
		withinLimitsLink.setOnClickListener {
			if (userHasSentData) {
				showReportPopup()
			} else {
				showAskDataDialog()
			}
		}

		errorTestLayout.setOnClickListener {
			findNavController().navigate(R.id.nav_Newtest)
		}
	}

	/**
	 * Only the call to action differs: report access versus a prompt for contact details.
	 */
	private fun updateMessageText(userHasSentData: Boolean) {
		if (userHasSentData) {
			withinLimitsMessage.text = "This measurement is within the normal operating range. Tap to get your full test report."
			outsideLimitsMessage.text = "This measurement is outside the normal operating range. Tap to get your full test report."
		} else {
			withinLimitsMessage.text = "This measurement is within the normal operating range. Enter your contact details to get your full test report."
			outsideLimitsMessage.text = "This measurement is outside the normal operating range. Enter your contact details to get your full test report."
		}
	}

    private fun showAskDataDialog() {
        val dialog = TestreportFragment()
        dialog.show(childFragmentManager, "TestreportDialog")
    }

	private fun cleanUpHtml(html: String): String {
		var cleanHtml = html
		if (cleanHtml.startsWith("\"") && cleanHtml.endsWith("\"")) {
			cleanHtml = cleanHtml.substring(1, cleanHtml.length - 1)
		}
		cleanHtml = cleanHtml
			.replace("\\u003C", "<")
			.replace("\\u003E", ">")
			.replace("\\\"", "\"")
			.replace("\\n", "\n")
			.replace("\\t", "\t")
			.replace("\\/", "/")
		return cleanHtml
	}
    /**
     * Every popup shown is added here so the close button can dismiss all of them at once.
     */
    private val activePopups = mutableListOf<PopupWindow>() 
	private fun showReportPopup() {
    	
		val inflater = LayoutInflater.from(requireContext())
		val popupView = inflater.inflate(R.layout.popup_report, null)

		// Create popup with full screen 
		val popupWindow = PopupWindow(
			popupView,
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT,
			true
		)
		val shareButton = popupView.findViewById<ImageView>(R.id.shareButton)
		shareButton.setOnClickListener {
			val webView = popupView.findViewById<WebView>(R.id.reportWebView)

			val timestamp = System.currentTimeMillis()
        	// The millisecond timestamp keeps each PDF name distinct inside cacheDir.
        	val pdfFileName = "report_$timestamp.pdf"
        	val pdfFile = File(requireContext().cacheDir, pdfFileName)

			// Collect HTML content from the WebView
			webView.evaluateJavascript(
				"(function() { return (new XMLSerializer()).serializeToString(document.documentElement); })();"
			) { html ->
				val cleanHtml = cleanUpHtml(html)
				generatePdfFromHtmlAndShare(cleanHtml, pdfFile)
			}
		}

		val webView = popupView.findViewById<WebView>(R.id.reportWebView)

		val backButton = popupView.findViewById<LinearLayout>(R.id.backButtonContainer)
		backButton.setOnClickListener {
			popupWindow.dismiss()
		}

		// Configure the WebView to fit the real size of the HTML
		webView.settings.apply {
			javaScriptEnabled = true
			domStorageEnabled = true
			loadWithOverviewMode = true
			useWideViewPort = true		
			builtInZoomControls = true
			displayZoomControls = false 
		}

		// Both overloads route mailto: and tel: links to the app and return true so the WebView
		// does not try to load them. The String overload is the one older API levels call, and the
		// WebResourceRequest overload is the one newer levels call.
		webView.webViewClient = object : WebViewClient() {
			@Deprecated("Deprecated in Java")
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				return when {
					url.startsWith("mailto:") -> {
						handleEvaluationMailTo(url)
						true
					}
					url.startsWith("tel:") -> {
						handlePhoneCall()
						true
					}
					else -> super.shouldOverrideUrlLoading(view, url)
				}
			}

			override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
				return when {
					request.url.toString().startsWith("mailto:") -> {
						handleEvaluationMailTo(request.url.toString())
						true
					}
					request.url.toString().startsWith("tel:") -> {
						handlePhoneCall()
						true
					}
					else -> super.shouldOverrideUrlLoading(view, request)
				}
			}
		}

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null) 
		var reportHtml = generateReport()
		// The cache is cleared so each popup renders the freshly generated report, not cached
		// resources.
		webView.clearCache(true)
        // With this base URL, relative paths in the report HTML resolve against the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", reportHtml, "text/html", "UTF-8", null)

		popupWindow.showAtLocation(
			requireActivity().window.decorView,
			Gravity.CENTER,
			0,
			0
		)
	}

	private fun handleEvaluationMailTo(url: String) {
		try {
			val context = requireContext()

			// Collect diagnostic information
			val deviceModel = Build.MODEL
			val androidVersion = Build.VERSION.RELEASE
			val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
			// Combines name and code, e.g. versionName 2.1 and versionCode 15 give "2.1.15".
			val appVersion = "${packageInfo.versionName}.${packageInfo.versionCode}"
			
			val diagnosticInfo = """
                
                    
            ----        
            Diagnostic info:
            - Device: $deviceModel
            - Android version: $androidVersion
            - App version: $appVersion
        """.trimIndent()

			// Generate the PDF file
			val timestamp = System.currentTimeMillis()
			val pdfFileName = "diagnostic_report_$timestamp.pdf"
        	val pdfFile = File(requireContext().cacheDir, pdfFileName)

			var htmlContent = generateReport()

			// The PDF must exist before the intent is built, because the attached URI points at
			// this file.
			generatePdfFromHtml(htmlContent, pdfFile)

			val emailIntent = Intent().apply {
				action = Intent.ACTION_SEND
				type = "message/rfc822"
				putExtra(Intent.EXTRA_EMAIL, arrayOf("evaluation@company.example"))
				putExtra(Intent.EXTRA_SUBJECT, "Evaluation Advice Needed")
				putExtra(Intent.EXTRA_TEXT, diagnosticInfo)
				// The authority has to match a FileProvider declared for this package, and the
				// file must lie in one of its configured paths.
				putExtra(
					Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(
						context, "${context.packageName}.fileprovider", pdfFile
					)
				)
				// The receiving mail app gets read access to the content URI only through this
				// flag.
				addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			}

			val chooserIntent = Intent.createChooser(emailIntent, "Send Email")
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(emailIntent))

			// The chooser is started only if some app handles message/rfc822; otherwise the user
			// gets a toast.
			if (emailIntent.resolveActivity(context.packageManager) != null) {
				startActivity(chooserIntent)
			} else {
				Toast.makeText(context, "No email app installed", Toast.LENGTH_SHORT).show()
			}
		} catch (e: Exception) {
			Log.e("MAILTO_ERROR", "Error handling mailto link", e)
			// context is null here when the fragment is no longer attached.
			context?.let { Toast.makeText(it, "Error opening email client", Toast.LENGTH_SHORT).show() }
		}
	}
/////////////////////////

private var isFirstEdit = true
private var newTitle: String = "" 
private lateinit var toolbar: Toolbar
private lateinit var deleteTestButton: ImageView
// Flag to disable saving of instance state
// Set before another app is opened from this fragment
private var ignoreStateSaving = false
private var maxNoise: Double = 0.0

// Placeholder textview to keep card size when charts or other views are not visible
private lateinit var emptyTextView: TextView
private lateinit var returnTextView: TextView

// Layouts that display test results in different ways based on their state
private lateinit var errorTestLayout: LinearLayout
private lateinit var returnTestTextView: TextView

private lateinit var outsideLimitsLayout: LinearLayout
private lateinit var outsideLimitsLink: LinearLayout
private lateinit var withinLimitsLayout: LinearLayout
private lateinit var withinLimitsLink: LinearLayout
private lateinit var lastTimeTextView: TextView

private lateinit var jerkMinMaxTextView: TextView
private lateinit var noiseMinMaxTextView: TextView

private lateinit var recordTitleTextView: TextView
private lateinit var recordDescriptionTextView: TextView

private lateinit var editButton: ImageView
private lateinit var saveTitleButton: ImageView
private lateinit var editTitle: EditText
private lateinit var editDescription: EditText

private lateinit var speedlink: LinearLayout
private lateinit var accelerationlink: LinearLayout
private lateinit var jerklink: LinearLayout
private lateinit var distancelink: LinearLayout
private lateinit var noiselink: LinearLayout

// The Drawable variables
private lateinit var noiseDrawableWhite: TextView
private lateinit var speedDrawableWhite: TextView
private lateinit var accelerationDrawableWhite: TextView
private lateinit var jerkDrawableWhite: TextView
private lateinit var distanceDrawableWhite: TextView

private lateinit var noiseDrawable: TextView
private lateinit var speedDrawable: TextView
private lateinit var accelerationDrawable: TextView
private lateinit var jerkDrawable: TextView
private lateinit var distanceDrawable: TextView

// Charts
private lateinit var speedLineChart: LineChart
private lateinit var motionLineChart: LineChart
private lateinit var jerkLineChart: LineChart
private lateinit var distanceLineChart: LineChart
private lateinit var noiseLineChart: LineChart

// TextViews for displaying min/max values of acceleration, speed, jerk, and distance
private lateinit var speedMinMaxTextView: TextView
private lateinit var accelerationMinMaxTextView: TextView
private lateinit var distanceMinMaxTextView: TextView

// Variables to store minimum and maximum jerk values
private var jerkMin: Double = 0.0
private var jerkMax: Double = 0.0

private lateinit var filePath: String
private lateinit var sendButton: ImageView
private lateinit var cancelButton: ImageView



private val speedEntries: List<Entry> = emptyList()
private val kGForce = 9.80665f  
/**
 * 1000 / 9.80665 is about 101.97, so an acceleration in m/s² times this factor gives milli-g. For
 * example, 0.5 m/s² is about 51 mg.
 */
private var kMilliGFactor = 1000f / kGForce
private val kMinTimeForRCF = 2.0f

private lateinit var speedEntriesTab: List<Entry>
private lateinit var filteredNoiseEntriesTab: List<Entry>
private lateinit var filteredMotionEntriesTab: List<Entry>
private lateinit var jerkEntriesTab: List<Entry>
private lateinit var distanceEntriesTab: List<Entry>

/////////////////////////////////
// Declare sharedPreferences at the class level
private lateinit var sharedPreferences: SharedPreferences
/**
 * Navigation arguments are read lazily, so they are first accessed after the fragment has its
 * arguments bundle.
 */
private val args: TestdetailsFragmentArgs by navArgs()
private val motionData: String by lazy { args.motionData }
private val noiseData: String by lazy { args.noiseData }
private val recordTitle: String by lazy { args.recordTitle }
private val recordDate: String by lazy { args.recordDate }
private val recordDescription: String by lazy { args.description }

/**
 * The navigation arguments and the lazy properties above, as the rest of the class reads them.
 * Each property already has a JVM getter of the same name (getArgs(), getRecordTitle(), ...),
 * so @JvmName gives these functions other JVM names.
 */
@JvmName("navigationArgs")
private fun getArgs(): TestdetailsFragmentArgs = args

@JvmName("recordTitleArg")
private fun getRecordTitle(): String = recordTitle

@JvmName("recordDateArg")
private fun getRecordDate(): String = recordDate

@JvmName("recordDescriptionArg")
private fun getRecordDescription(): String = recordDescription

@JvmName("motionDataArg")
private fun getMotionData(): String = motionData

@JvmName("noiseDataArg")
private fun getNoiseData(): String = noiseData

lateinit var vibrationDataX: VibrationData
lateinit var vibrationDataY: VibrationData
lateinit var vibrationDataZ: VibrationData
private var motionDataX:String = ""
private var motionDataZ:String = ""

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
            val pdfDoc = ITextPdfDocument(writer)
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
                val pdfDoc = ITextPdfDocument(writer)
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
        val factor = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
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

        return number * factor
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

    /**
     * Builds the test report HTML by filling ^^name^^ placeholders in the rcf_template.html asset with
     * values from TestReport.report.
     */
    private fun generateReport(): String {
        // Without report data the caller gets a plain error sentence instead of HTML.
        val report = TestReport.getReport() ?: run {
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
        val maxP2Px_report = convertAccelerationForReport(maxP2Px.toFloat(), "millig")
        val maxP2Py_report = convertAccelerationForReport(maxP2Py.toFloat(), "millig")
        val maxP2Pz_report = convertAccelerationForReport(maxP2Pz.toFloat(), "millig")

        // The displayed value is the report-unit value times the row factor, e.g. 40.0 shows as
        // "20.0".
        html = html.replace("^^22^^", "%.1f".format(maxP2Px_report*kMaxYXPustia))    // Line 22 (0.5 factor)
        html = html.replace("^^23^^", "%.1f".format(maxP2Py_report*kMaxYXPustia))    // Line 23 (0.5 factor)
        // The z peak-to-peak row uses 1.5, while the z 95% row and the z pass/fail check use 2.0.
        html = html.replace("^^24^^", "%.1f".format(maxP2Pz_report*kMaxZPustia))    // Line 24 (1.5 factor)

        // Line 25,26,27 - 95% acceleration x95, y95, z95 (milli-g)
        val accel95x = adjuster(report.a95X, "a95x", report.movingUp)
        val accel95y = adjuster(report.a95Y, "a95y", report.movingUp)
        val accel95z = adjuster(report.a95Z, "a95z", report.movingUp)
        val a95x_report = convertAccelerationForReport(accel95x.toFloat(), "millig")
        val a95y_report = convertAccelerationForReport(accel95y.toFloat(), "millig")
        val a95z_report = convertAccelerationForReport(accel95z.toFloat(), "millig")

        html = html.replace("^^25^^", "%.1f".format(a95x_report*kA95YXPustia))    // Line 25 (0.5 factor)
        html = html.replace("^^26^^", "%.1f".format(a95y_report*kA95YXPustia))    // Line 26 (0.5 factor)
        html = html.replace("^^27^^", "%.1f".format(a95z_report*kA95ZPustia))    // Line 27 (2.0 factor)

        // Line 31 - Max Jerk
        html = html.replace("^^31^^", "%.2f".format(report.maxJerk))

        // Mean acceleration and deceleration (absolute values, selected unit)
        html = html.replace("^^37^^", "%.1f".format(convertAcceleration(abs(report.accelerationMean.toFloat()), selectedUnit)))    // accelerationMean
        html = html.replace("^^38^^", "%.1f".format(convertAcceleration(abs(report.decelerationMean.toFloat()), selectedUnit)))    // decelerationMean

        // Line 34 - Max speed (selected unit)
        html = html.replace("^^34^^", "%.2f".format(convertSpeed(abs(report.maxSpeed), selectedUnit)))

        // Line 45,46,47 - Test Results Pass/Fail and colors ^^145^^/^^146^^/^^147^^ and ^^125^^/^^126^^/^^127^^
        // Pass/fail compares the comfort limits with the 95% accelerations
        if (report.comfortLimitHoriz < accel95x*100 * kA95YXPustia) {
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
        if (report.comfortLimitHoriz < accel95y*100 * kA95YXPustia) {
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
        if (report.comfortLimitVert < accel95z*100* kA95ZPustia) {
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
                val comfortLimit = comfortLimitForSpeed(abs(report.maxSpeed), isVertical = false, isSound = true)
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
                    val seconds = String.format(Locale.US, "%.1f", lastTime)
                    "$seconds sec"
                }
                // Seconds after the minute are not zero-padded. For example, 65.0 gives "1:5.0
                // min" and 150.5 gives "2:30.5 mins".
                lastTime < 120 -> {
                    val minutes = (lastTime / 60).toInt()
                    val seconds = String.format(Locale.US, "%.1f", lastTime % 60)
                    "$minutes:$seconds min"
                }
                else -> {
                    val minutes = (lastTime / 60).toInt()
                    val seconds = String.format(Locale.US, "%.1f", lastTime % 60)
                    "$minutes:$seconds mins"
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
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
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
        startActivity(Intent.createChooser(shareIntent, "Use Share"))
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

    private fun setupCharts() {
        setupLineChart(motionLineChart)
        setupLineChart(noiseLineChart)
        setupLineChart(speedLineChart)
        setupLineChart(jerkLineChart)
        setupLineChart(distanceLineChart)
    }

    /**
     * Removing the mean takes out a constant offset so the later integrations do not ramp
     * linearly. An empty list yields an empty list.
     */
    private fun adjustMotionDataByRemovingAverage(motionEntries: ArrayList<Entry>): ArrayList<Entry> {
        val averageYValue = motionEntries.map { it.y.toDouble() }.average()
        // Subtract the average from each y-value
        val adjustedMotionEntries = motionEntries.map {
            Entry(it.x, (it.y - averageYValue).toFloat())
        }
        return ArrayList(adjustedMotionEntries)
    }

    /**
     * The input is packed as interleaved complex values (real at 2i, imaginary at 2i+1, imaginary
     * left 0). Bin i is i * signalFrequency / n Hz. For example, at 100 Hz with 1000 samples the
     * resolution is 0.1 Hz, so only bins 0..10 (0 to 1 Hz inclusive) survive.
     */
    private fun applyBandPassFilter(entries: ArrayList<Entry>, signalFrequency: Double, isFiltered: Boolean): ArrayList<Entry> {
        if (entries.isEmpty()) {
            return ArrayList()
        }

        // Number of samples
        val n = entries.size
        val fft = DoubleFFT_1D(n.toLong())

        // Create an array to hold the signal
        val signal = DoubleArray(2 * n)

        // Fill the signal array with the y-values from the entries
        entries.forEachIndexed { index, entry ->
            signal[2 * index] = entry.y.toDouble()
        }

        // Forward FFT
        fft.complexForward(signal)

        // Calculate frequency resolution
        val freqResolution = signalFrequency / n

        // Apply the band-pass filter by zeroing out frequencies outside the passband
        for (i in 0 until n) {
            val freq = i * freqResolution
            // Bins above n/2 hold the mirrored negative frequencies and normally exceed 1 Hz, so
            // they are zeroed as well. That leaves one half of each kept pair, which lowers the
            // real output.
            if (!(freq in 0.0..1.0)) {
                signal[2 * i] = 0.0
                signal[2 * i + 1] = 0.0
            }
        }

        // Perform the inverse FFT
        fft.complexInverse(signal, true)

        // Create a list of new entries from the filtered signal

        if (isFiltered) {
            // Doubling restores the amplitude halved by dropping the mirrored bins. The other
            // branch returns the halved signal as is.
            val newEntries = ArrayList(entries.indices.map { index ->
                Entry(
                    entries[index].x,
                    (signal[2 * index] * 2).toFloat()
                )
            })
            return newEntries
        } else {
            val newEntries = ArrayList(entries.indices.map { index ->
                Entry(
                    entries[index].x,
                    (signal[2 * index]).toFloat()
                )
            })
            return newEntries
        }
    }

    /**
     * Trapezoidal integration: each step adds the mean of two neighbouring samples times dt.
     * Samples 1 and 3 with dt 0.5 add 0.5 * (4 * 0.5) = 1.0. The output has the same length as the
     * input, starting at 0.
     */
    private fun calculateSpeed(motionEntries: List<Entry>): ArrayList<Entry> {
        var speed = 0.0
        val speedEntries = ArrayList<Entry>()

        if (motionEntries.isEmpty()) {
            Log.e(TAG, "Entries list is empty, cannot calculate speed")
            return speedEntries
        }

        // Start with an initial speed of 0
        speedEntries.add(Entry(motionEntries.first().x, 0.0f))

        for (i in 1 until motionEntries.size) {
            val dt = (motionEntries[i].x - motionEntries[i - 1].x).toDouble()
            // Integrate acceleration to get speed
            speed += 0.5 * ((motionEntries[i].y + motionEntries[i-1].y) * dt)
            speedEntries.add(Entry(motionEntries[i].x, speed.toFloat()))
        }
        return speedEntries
    }

    /**
     * Unlike calculateSpeed, no starting point at 0 is added, so the result is one entry shorter
     * than the input. Fewer than two entries give an empty list.
     */
    private fun calculateDistance(speedEntries: List<Entry>): ArrayList<Entry> {
        var distance = 0.0
        val distanceEntries = ArrayList<Entry>()


       for (i in 1 until speedEntries.size) {
            val dt = (speedEntries[i].x - speedEntries[i-1].x).toDouble()
            //Integrate speed to get distance
            distance += 0.5 * ((speedEntries[i].y + speedEntries[i-1].y) * dt)
            distanceEntries.add(Entry(speedEntries[i].x, distance.toFloat()))
        }
        return distanceEntries
    }

    /**
     * Backward difference of neighbouring samples. Steps with identical x are skipped to avoid
     * dividing by zero, so the result can be more than one entry shorter than the input.
     */
    private fun calculateJerk(motionEntries: List<Entry>): ArrayList<Entry> {
        val jerkEntries = ArrayList<Entry>()
        for (i in 1 until motionEntries.size) {
            val dt = motionEntries[i].x - motionEntries[i - 1].x
            if (dt != 0f) {
                val jerk = (motionEntries[i].y - motionEntries[i - 1].y) / dt
                jerkEntries.add(Entry(motionEntries[i].x, jerk))
            }
        }

        return jerkEntries
    }


    /**
     * The label doubles as the key for the unit conversion. Labels not listed convert only the
     * time axis.
     */
    private fun generateGraph(lineChart: LineChart, entries: List<Entry>, label: String, color: Int) {
        val unit = getSelectedUnit() // Get the selected unit

        // Convert entries based on the unit
        val convertedEntries = entries.map { entry ->
            val convertedY = when (label) {
                "Filtered Motion Data" -> convertAcceleration(entry.y, unit)
                "Speed Data" -> convertSpeed(entry.y, unit)
                "Distance Data" -> convertDistance(entry.y, unit)
                "Jerk Data" -> convertJerk(entry.y, unit)
                else -> entry.y
            }
            val convertedX = convertTime(entry.x, unit)
            Entry(convertedX, convertedY)
        }


        val lineDataSet = LineDataSet(convertedEntries, label).apply {
            this.color = color
            setCircleColor(color)
            setDrawValues(false)
            setDrawCircles(false)
        }
        setupLineChart(lineChart, lineDataSet)
    }

    /**
     * Charts are display-only: touch, drag and zoom are off, and both axes use custom renderers
     * bound to the left-axis transformer.
     */
    private fun setupLineChart(lineChart: LineChart) {
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = false
        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.isEnabled =  true
        lineChart.axisLeft.textSize =  4f
        lineChart.xAxis.isEnabled = false
        lineChart.xAxis.textSize = 4f
        lineChart.setTouchEnabled(false)
        lineChart.setDragEnabled(false)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(false)
        lineChart.setDrawGridBackground(false)
        lineChart.xAxis.apply {
            setLabelCount(21, true) // Number of X-axis labels
        }
        //Ensure the left axis shows only 5 labels
        lineChart.axisLeft.setLabelCount(5, true)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.xAxis.let { axis ->
            lineChart.setXAxisRenderer(CustomXAxisRenderer(
                lineChart.viewPortHandler,
                axis,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)
            ))

        }
        lineChart.axisLeft.let { axis ->
            lineChart.setRendererLeftYAxis(CustomYAxisRenderer(
                lineChart.viewPortHandler,
                axis,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)
            ))

        }
    }

        private fun setupLineChart(lineChart: LineChart, lineDataSet: LineDataSet) {
            lineChart.data = LineData(lineDataSet)
            val yMax = lineDataSet.yMax
            val yMin = lineDataSet.yMin
            lineChart.axisLeft.axisMaximum = yMax + (yMax * 0.1f)
            lineChart.axisLeft.axisMinimum = yMin + (yMin * 0.1f)
            lineDataSet.lineWidth = 2.5f

            val lineColor = ContextCompat.getColor(lineChart.context, R.color.kleemannblue)
            val axisTextColor = ContextCompat.getColor(lineChart.context, R.color.kleemanngrey)
            lineDataSet.color = lineColor
            lineChart.axisLeft.textColor = axisTextColor
            lineChart.xAxis.textColor = axisTextColor
            lineChart.invalidate()
            // The noise chart replaces the data-derived range above with a fixed 0 to 100 scale.
            if (lineChart.id == R.id.noiseChart){
                lineChart.axisLeft.axisMinimum = 0f
                lineChart.axisLeft.axisMaximum = 100f
                lineChart.axisRight.axisMinimum = 0f
                lineChart.axisRight.axisMaximum = 100f
            }
        }

    private fun parseDataString(data: String, compensateAcceleration: Boolean = false): ArrayList<Entry> {
        val entries = ArrayList<Entry>()
        var needsCompensationCount = 0
        // Each line is expected to hold time and value separated by whitespace. Trimming also
        // removes a trailing carriage return.
        val lines = data.trim().split("\n")

        Log.d(TAG, "First 10 lines of data:")
        lines.take(10).forEachIndexed { index, line ->
            Log.d(TAG, "Line $index: '$line'")
        }

        for (line in lines) {
            val cleanedLine = line.trim().replace(Regex("\\s+"), " ").trim()
            val parts = cleanedLine.split(" ")

            if (parts.size >= 2) {
                // Commas are accepted as decimal separators. Lines with fewer than two fields or
                // unparsable numbers, such as headers, are skipped silently.
                val x = parts[0].replace(",", ".").toFloatOrNull()
                var y = parts[1].replace(",", ".").toFloatOrNull()

                if (x != null && y != null) {
                    if (compensateAcceleration) {
                        // Adds standard gravity (9.80665 m/s²) to each parsed value when
                        // compensation is requested.
                        y += kGForce
                        needsCompensationCount++
                    }
                    entries.add(Entry(x, y))
                }
            }
        }

        Log.d(TAG, "Values needed compensation: $needsCompensationCount")
        return entries
    }

    // Updates the min and max text views, their drawables and the visibility of their links
    // from the measured entries.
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

    // Builds and shows the popup that displays one chart at full size, with its axes, tabs and zoom controls.
    private fun showPopup(chartTitle: String, minMaxText: String, chartEntries: List<Entry>) {
        // Inflate the popup layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the size comes from the PopupWindow rather than the layout's
        // root params.
        val popupView = inflater.inflate(R.layout.popup_content, null)

        // Set the updated record title
        val popupRecordTitle = popupView.findViewById<TextView>(R.id.TitleLabel)
        // isFirstEdit selects the stored record title; otherwise the edited newTitle is shown.
        popupRecordTitle.text = if (isFirstEdit) getRecordTitle() else newTitle

        val popupTitle = popupView.findViewById<TextView>(R.id.popupTitle)
        popupTitle.text = chartTitle

        val popupMinMax = popupView.findViewById<TextView>(R.id.popupMinMax)
        popupMinMax.text = minMaxText

        val chartUnit = getChartUnit(chartTitle, getSelectedUnit())
        // Keeps only the text after the last space; a unit string with no space is shown whole.
        val unit = chartUnit.split(" ").last()
        val popupDisplayUnits = popupView.findViewById<TextView>(R.id.popupDisplayUnits)
        popupDisplayUnits.text = unit

        // Initialize chart
        val lineChart = popupView.findViewById<LineChart>(R.id.popupChart)
        val viewPortHandlerL = lineChart.viewPortHandler
        val transformerLeftSide = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
        val rendererLeft = CustomYAxisRenderer(viewPortHandlerL, lineChart.axisLeft, transformerLeftSide)
        lineChart.setRendererLeftYAxis(rendererLeft)

        val viewPortHandler = lineChart.viewPortHandler
        val xAxis = lineChart.xAxis
        // The x-axis renderer takes the left-axis transformer, as the library's default x-axis
        // renderer does.
        val transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
        val xAxisRenderer = CustomXAxisRenderer(viewPortHandler, xAxis, transformer)
        lineChart.setXAxisRenderer(xAxisRenderer)

        // Convert chart entries based on the selected unit
        val convertedEntries = chartEntries.map { entry ->
            val convertedY = when (chartTitle) {
                "Acceleration" -> convertAcceleration(entry.y, getSelectedUnit())
                "Speed" -> convertSpeed(entry.y, getSelectedUnit())
                "Distance" -> convertDistance(entry.y, getSelectedUnit())
                "Jerk" -> convertJerk(entry.y, getSelectedUnit())
                "Noise" -> entry.y    // Noise doesnt need conversion
                else -> entry.y    // Default (no conversion)
            }
            // Time is converted for every chart, including Noise, whose y values stay as they are.
            val convertedX = convertTime(entry.x, getSelectedUnit())
            Entry(convertedX, convertedY)
        }

        // Chart Color
        val chartColor = ContextCompat.getColor(requireContext(), R.color.kleemannblue)

        // Create Dataset
        val dataSet = LineDataSet(convertedEntries, chartTitle).apply {
            color = chartColor  // Use the color for the line chart
            setCircleColor(chartColor)  // Circle color matches the chart line color
            setDrawValues(false) // No values displayed near the dots
            setDrawCircles(false)
            lineWidth = 2.5f  // Line thickness
        }

        // Set the data to the chart
        val lineData = LineData(dataSet)
        lineChart.data = lineData

        // Customize
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = false

        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.isEnabled = true

        val xAxisPopup = lineChart.xAxis
        xAxisPopup.position = XAxis.XAxisPosition.BOTTOM
        xAxisPopup.setDrawGridLines(true)
        xAxisPopup.gridLineWidth = 0.1f

        xAxisPopup.axisMinimum = 0f
        // Rounds the largest x up to the next multiple of 5, e.g. 12.3 gives 15 and 10 stays 10;
        // with no entries the axis spans 0..0.
        xAxisPopup.axisMaximum = ceil((convertedEntries.maxOfOrNull { it.x } ?: 0f) / 5) * 5

        xAxisPopup.setLabelCount(21,false)

        xAxisPopup.granularity = 1f

        xAxisPopup.setAvoidFirstLastClipping(true)   //Fit to popup width

        xAxisPopup.textSize = 12f

        xAxisPopup.valueFormatter = AxisValueFormatter()

        lineChart.axisLeft.textSize = 12f

        // Create Popup Window
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        )
        popupWindow.isOutsideTouchable = false

        // Show the popup
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // This is the window that showAtLocation displays, sized to the display's pixel width and
        // height.
        val popupWindowPopup = PopupWindow(popupView, screenWidth, screenHeight)

        popupWindowPopup.isFocusable = true
        popupWindowPopup.isOutsideTouchable = true

        popupWindowPopup.update()

        // Chart dataset map
        val chartDataMap = mapOf(
            "Acceleration" to Pair(accelerationMinMaxTextView.text.toString(), filteredMotionEntriesTab),
            "Speed" to Pair(speedMinMaxTextView.text.toString(), calculateSpeed(filteredMotionEntriesTab)),
            "Jerk" to Pair(jerkMinMaxTextView.text.toString(), jerkEntriesTab),
            "Distance" to Pair(distanceMinMaxTextView.text.toString(), distanceEntriesTab),
            "Noise" to Pair(noiseMinMaxTextView.text.toString(), filteredNoiseEntriesTab),
        )

        // Populate the tabs and handle visibility/click actions
        val tabMap = mapOf(
            "Acceleration" to popupView.findViewById<TextView>(R.id.tabAcceleration),
            "Speed" to popupView.findViewById<TextView>(R.id.tabSpeed),
            "Jerk" to popupView.findViewById<TextView>(R.id.tabJerk),
            "Distance" to popupView.findViewById<TextView>(R.id.tabDistance),
            "Noise" to popupView.findViewById<TextView>(R.id.tabNoise)
        )

        tabMap.forEach { (chartTitleTabMap, tabView) ->
            val chartEntriesTab = chartDataMap[chartTitleTabMap]?.second ?: emptyList()

            // Hide if empty
            if (chartEntriesTab.isEmpty()) {
                tabView.visibility = View.GONE
            } else {
                tabView.visibility = View.VISIBLE
                // The tab of the chart being shown gets no click action, so it cannot reopen
                // itself.
                if (chartTitleTabMap == chartTitle) {
                    tabView.setBackgroundResource(R.drawable.rounded_top)
                    tabView.setTextColor(chartColor)
                    tabView.setOnClickListener(null) // Disable click on  current tab
                } else {
                    tabView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    tabView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black)) // Default text color for others
                    tabView.setOnClickListener {
                        popupWindowPopup.dismiss() // Close current popup window
                        val (newMinMaxText, newChartEntries) = chartDataMap[chartTitleTabMap] ?: return@setOnClickListener
                        // Opens a fresh popup for the clicked chart, which rebuilds all tabs, axes
                        // and listeners for that title.
                        showPopup(chartTitleTabMap, newMinMaxText, newChartEntries) // Show new popup
                    }
                }
            }
        }

        //Customize Axis
        lineChart.axisLeft.apply {
            setDrawGridLines(true)
            gridLineWidth = 0.1f

            // Forcing 21 labels spaces them evenly from minimum to maximum, e.g. a range of
            // -10..10 gives one label per unit.
            setLabelCount(21,true)

            granularity = 5f

            // Chart interaction
            lineChart.setTouchEnabled(true)
            lineChart.setDragEnabled(true)
            lineChart.setScaleEnabled(true)
            lineChart.setPinchZoom(true)
            lineChart.setDrawGridBackground(false)

            if (chartTitle == "Acceleration") {
                //Acceleration: axis symmetric around zero, using the largest absolute value rounded up to the unit's step
                val selectedUnit = getSelectedUnit()
                // The range comes from filteredMotionEntriesTab, not chartEntries, and from
                // absolute values, e.g. -8.3 and 4.1 give 8.3 before rounding; an empty list falls
                // back to 10.
                val maxAbsValue = filteredMotionEntriesTab.map{ Math.abs(
                    convertAcceleration(
                        it.y,
                        selectedUnit
                    )
                )
                }.maxOrNull() ?: 10f

                val maxValue = roundUp(  maxAbsValue , getRoundingStep(getAccelerationUnit(selectedUnit)))
                this.axisMinimum = - maxValue
                this.axisMaximum = maxValue
            }
            if (chartTitle == "Speed") {
                //Speed: av > 0 : values always positive, av < 0 : values always negative  (depending on direction)
                val selectedUnit = getSelectedUnit()
                val list = speedEntriesTab.map { convertSpeed(it.y, selectedUnit)}
                // With no speed entries the average of an empty list is NaN, and NaN >= 0f is
                // false, so the negative branch runs with a maximum rounded from 0f.
                val av = list.average().toFloat()

                val step = getRoundingStep(getSpeedUnit(selectedUnit))
                val max = roundUp(list.map{ Math.abs(it) }.maxOrNull() ?: 0f, step)
                // The sign of the average picks one side of zero for the whole axis; an average of
                // exactly 0 counts as positive and gives 0..max.
                if (av >= 0f) {
                    this.axisMinimum = 0f
                    this.axisMaximum = max
                }
                else{
                    this.axisMinimum = - max
                    this.axisMaximum = 0f
                }
            }
            if (chartTitle == "Jerk") {
                // Jerk: axis symmetric around zero, using the largest absolute value rounded up to the unit's step
                val selectedUnit = getSelectedUnit()
                // Only the absolute y is used for the maximum; an empty list falls back to 10
                // before rounding.
                val maxAbsValue =  jerkEntriesTab.map{ Entry( it.x,Math.abs( convertJerk(it.y, selectedUnit)))
                }.maxOfOrNull {it.y} ?: 10f

                val maxValue = roundUp(  maxAbsValue , getRoundingStep(getJerkUnit(selectedUnit)))
                this.axisMinimum = - maxValue
                this.axisMaximum = maxValue
            }
            if (chartTitle == "Distance") {
                //Distace: av > 0 : values always positive, av < 0 : values always negative  (depending on direction)
                val selectedUnit = getSelectedUnit()
                val list = distanceEntriesTab.map { convertDistance(it.y, selectedUnit)}
                // As for speed, an empty list gives a NaN average and falls to the negative
                // branch, while a zero average takes the positive one.
                val av = list.average().toFloat()

                val step = getRoundingStep(getDistanceUnit(selectedUnit))
                val max = roundUp(list.map{ Math.abs(it) }.maxOrNull() ?: 0f, step)
                if (av >= 0f) {
                    this.axisMinimum = 0f
                    this.axisMaximum = max
                }
                else{
                    this.axisMinimum = - max
                    this.axisMaximum = 0f
                }
            }
            if(chartTitle == "Noise") {
                //Noise: fixed range from 0 to 100 on both axes
                lineChart.axisLeft.axisMinimum = 0f
                lineChart.axisLeft.axisMaximum = 100f
                lineChart.axisRight.axisMinimum = 0f
                lineChart.axisRight.axisMaximum = 100f
            }
        }

        // Zoom features
        val zoomIn = popupView.findViewById<ImageView>(R.id.zoomInButton)
        val zoomOut = popupView.findViewById<ImageView>(R.id.zoomOutButton)
        val zoomFit = popupView.findViewById<TextView>(R.id.zoomToFit)

        // Zoom handlers and the gesture listener get convertedEntries, so they work in the
        // displayed units.
        zoomFit.setOnClickListener{ view ->
            onZoomToFit(zoomFit, this@TestdetailsFragment, lineChart, convertedEntries, view)  }

        //set chart Gesture Listener
        lineChart.onChartGestureListener = ChartGestureListener(lineChart, xAxisPopup, zoomFit, this@TestdetailsFragment, convertedEntries)

        //set zoom button onclick listener
        zoomIn.setOnClickListener { view ->
            onZoomIn(lineChart, zoomFit, this@TestdetailsFragment, xAxisPopup, convertedEntries, view)
        }

        zoomOut.setOnClickListener { view ->
            onZoomOut(lineChart, xAxisPopup, zoomFit, this@TestdetailsFragment, convertedEntries, view)
        }

        // Redraws once after data, axes and listeners are all set.
        lineChart.invalidate()

        // Add the new popup to the active popups list
        activePopups.add(popupWindowPopup)

        // Close popup
        val closePopup = popupView.findViewById<TextView>(R.id.Close)
        // Removes this popup from the list before dismissAllPopups closes any popups still
        // recorded there.
        closePopup.setOnClickListener {
            popupWindowPopup.dismiss()
            activePopups.remove(popupWindowPopup)
            dismissAllPopups()
        }

        // Display the PopupWindow at the center of the screen
        popupWindowPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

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

    private fun getDistanceUnit(unit: String): String {
        return when (unit) {
            "Meters, Seconds" -> "m"
            "Meters, Minutes" -> "m"
            "Feet, Seconds" -> "ft"
            "Feet, Minutes" -> "ft"
            else -> "m"
        }
    }

    private fun getJerkUnit(unitSelection: String): String {
        // Keys are the combined unit setting labels, the same ones getDistanceUnit matches;
        // unknown labels fall back to m/s³.
        return when (unitSelection) {
            "Meters, Seconds" -> "m/s³"
            "Meters, Minutes" -> "km/m³"
            "Feet, Seconds" -> "ft/s³"
            "Feet, Minutes" -> "mil/m³"
            else -> "m/s³"
        }
    }

    private fun saveSwitchState(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        // apply() writes asynchronously, so the value is visible in memory at once but may not be
        // on disk yet.
        editor.apply()
    }

    private fun loadSwitchState(key: String): Boolean {
        // Switches that were never saved read as on.
        return sharedPreferences.getBoolean(key, true) // Default to true for all keys
    }

    private fun getAppVersion(): String {
        // Any failure, including a detached fragment in requireContext(), yields the fallback text
        // instead of throwing.
        return try {
            val packageInfo: PackageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            "Version ${packageInfo.versionName}"
        } catch (e: Exception) {
            "Version not available"
        }
    }

    private fun loadXZData() {
        try {
            val mainFile = File(filePath)
            if (!mainFile.exists()) {
                Log.e(TAG, "Main file does not exist.")
                return
            }

            // Example: ".../<dir>/run.txt" maps to "<grandparent>/recordingsXZ/run XZ.txt". Every
            // ".txt" in the name is replaced.
            val xzFileName = mainFile.name.replace(".txt", " XZ.txt")
            val xzFilePath = File(mainFile.parentFile?.parentFile, "recordingsXZ/$xzFileName")

            if (!xzFilePath.exists()) {
                Log.e(TAG, "XZ data file does not exist.")
                return
            }

            // Read MotionDataX and MotionDataZ sections
            motionDataX = readDataFromFileSection(xzFilePath, "MotionDataX:") ?: ""
            motionDataZ = readDataFromFileSection(xzFilePath, "MotionDataZ:") ?: ""

            Log.d(TAG, "Successfully loaded XZ data")
            Log.d(TAG, "X data size: ${motionDataX.lines().size}")
            Log.d(TAG, "Z data size: ${motionDataZ.lines().size}")
        } catch (e: Exception) {
            Log.e(TAG, "Error loading XZ data: ${e.message}")
            // Both sections are cleared together so X and Z data never come from different loads.
            motionDataX = ""
            motionDataZ = ""
        }
    }

    private fun readDataFromFileSection(file: File, sectionName: String): String? {
        val result = StringBuilder()
        var isInSection = false

        file.forEachLine { line ->
            when {
                // The header line contains the section name and a colon, so this branch must come
                // before the colon check.
                line.contains(sectionName) -> {
                    isInSection = true
                }
                // Lines containing a colon after the header are never appended.
                line.contains(":") && isInSection -> {
                    return@forEachLine // End of section
                }
                isInSection && line.isNotEmpty() -> {
                    result.append(line).append("\n")
                }
            }
        }

        return result.toString().trim()
    }

    private fun calculateTimesSinglePass(
        accelerationEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        samplingRate: Double,
        distanceTotal: Float
    ): TimeBoundaries {
        // Filter a copy of the acceleration data; the result is not used further
        applyBandPassFilter(ArrayList(accelerationEntries), samplingRate, true)

        // Calculate max speed
        val speedValues = speedEntries.map { it.y.toDouble() }
        // maxOf throws on an empty list, so the speed entries must not be empty.
        val maxSpeed = speedValues.maxOf { abs(it) }
        val distanceValues = distanceEntries.map { it.y.toDouble() }

        // T0 - first time speed reaches 0.02, shifted back by 0.5 s
        val startSpeedIndex = speedValues.indexOfFirst { abs(it) >= kSpeedStartForT0Time }.coerceAtLeast(0)
        // Example at 100 Hz: index 120 gives 1.2 s - 0.5 = 0.7 s; anything under 0.5 s clamps to
        // 0.
        val timeT0 = (startSpeedIndex * 1.0 / samplingRate - 0.5).coerceAtLeast(0.0)
        if (startSpeedIndex == 0) {
            Log.w(TAG, "Warning: Could not find a valid speed index for T0 calculation. Using default timeT0 = $timeT0")
        }

        // T1 - first time distance reaches 0.5m
        val indexT1 = distanceValues.indexOfFirst { abs(it) >= DISTANCE_FOR_T1_TIME }.coerceAtLeast(0)
        val timeT1 = indexT1 * (1.0 / samplingRate)

        // T2 - first time distance reaches totalDistance - 0.5m, one sample earlier
        val targetT2 = abs(distanceTotal) - DISTANCE_FOR_T2_TIME
        val indexT2 = distanceValues.indexOfFirst { abs(it) >= targetT2 }.coerceAtLeast(0)
        // A target that is never reached gives index 0, so timeT2 becomes -1 / samplingRate.
        val timeT2 = (indexT2 - 1) * 1.0 / samplingRate

        // T3 - full distance for high speeds, 98% otherwise
        val isMaxSpeedHigh = maxSpeed > K_FAST_SPEED_LIMIT
        val maxDistanceToUse = abs(distanceTotal) * (if (isMaxSpeedHigh) 1.0 else 0.98)
        val indexT3 = distanceValues.indexOfFirst { abs(it) >= maxDistanceToUse }.coerceAtLeast(0)
        // If the distance target is never reached, T3 falls back to 95% of the sample count.
        val finalIndexT3 = if (indexT3 == 0) (distanceEntries.size * 0.95).toInt() else indexT3
        val timeT3 = (finalIndexT3 - 1) * 1.0 / samplingRate

        // Acc0 - first speed close to max speed between T0 and T2
        val targetSpeed = maxSpeed - SPEED_DELTA_FOR_ACC_TIME
        var indexAcc0 = (timeT0 * samplingRate).toInt()
        var searchStart = (timeT2 * samplingRate).toInt()
        // If no sample exceeds targetSpeed, indexAcc0 stays at the T0 sample.
        for (i in indexAcc0 until searchStart) {
            if (abs(speedValues[i]) > targetSpeed) {
                indexAcc0 = i
                break
            }
        }
        // Acc0 is moved 0.4 s later and Acc1 0.4 s plus one sample earlier; at 100 Hz that is 40
        // samples.
        val shiftPointsFlieg = (samplingRate * ACC_TIME_DELTA).toInt()
        val timeAcc0 = (indexAcc0 + shiftPointsFlieg) * 1.0 / samplingRate

        // Acc1 - last speed close to max speed, searched backwards from T3
        var indexAcc1 = (timeT3 * samplingRate).toInt()
        if (!isMaxSpeedHigh) {
            // For lower speeds the backward Acc1 search may run down to T1 instead of stopping at
            // T2.
            searchStart = (timeT1 * samplingRate).toInt()
        }
        if (searchStart <= indexAcc1) {
            for (i in indexAcc1 downTo searchStart) {
                if (abs(speedValues[i]) > targetSpeed) {
                    indexAcc1 = i
                    break
                }
            }
        }
        val timeAcc1 = (indexAcc1 - shiftPointsFlieg - 1) * 1.0 / samplingRate

        Log.d("TIMES", """
        Using processed motion data:
        Total distance calculated: ${distanceValues.last()}
        Total distance expected: $distanceTotal
        Time boundaries:
        T0: $timeT0 (at 0.01m)
        T1: $timeT1 (at 0.5m)
        T2: $timeT2 (at ${distanceTotal - 0.5}m)
        T3: $timeT3 (at ${distanceTotal * 0.98}m)
        MaxSpeed: $maxSpeed, TargetSpeed: $targetSpeed
        Acc0: $timeAcc0, Acc1: $timeAcc1
    """.trimIndent())

        return TimeBoundaries(timeT0, timeT1, timeT2, timeT3, timeAcc0, timeAcc1)
    }

    /**
     * Returns 0.0 for an out-of-range or inverted window, or when every sample in it is zero.
     */
    private fun calculateA95ForAxisNew(vibrationData: DoubleArray, Acc0: Int, Acc1: Int): Double {
        if (Acc0 < 0 || Acc1 >= vibrationData.size || Acc0 > Acc1) return 0.0

        // Get all non-zero values in exact range
        val relevantData = vibrationData.sliceArray(Acc0..Acc1)
            .filter { it != 0.0 }

        // If no data in range, return 0
        if (relevantData.isEmpty()) return 0.0

        // Sort values and take 95th percentile
        val sorted = relevantData.sorted()
        // Nearest-rank percentile. 20 values give ceil(19.0) - 1 = 18, the 19th smallest; 1 value
        // gives index 0.
        val index = Math.ceil(sorted.size * 0.95).toInt() - 1

        return if (index >= 0 && index < sorted.size) {
            sorted[index]
        } else {
            0.0
        }
    }

    private fun calculateTimesNew(
        accelerationEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        samplingRate: Double,
        distanceTotal: Float
    ): TimeBoundaries {
        // Filter a copy of the acceleration data; the result is not used further
        applyBandPassFilter(ArrayList(accelerationEntries), samplingRate, true)

        val speedValues = speedEntries.map { it.y.toDouble() }
        val distanceValues = distanceEntries.map { it.y.toDouble() }

        var timeT0 = 0.0
        var timeT1 = 0.0
        var timeT2 = 0.0
        var timeT3 = 0.0
        var timeAcc0 = 0.0
        var timeAcc1 = 0.0

        // A second pass uses the full distance for T3 and starts the Acc1 search at T2
        var repeat = true
        var iteration = 0
        var useFullDistance = false

        while (repeat) {
            iteration++

            // T0 - first time speed reaches 0.02, shifted back by 0.5 s if possible
            val startSpeedIndex = speedValues.indexOfFirst { abs(it) >= kSpeedStartForT0Time }.coerceAtLeast(0)
            val sampleTime = 1.0 / samplingRate
            timeT0 = startSpeedIndex * sampleTime
            // Unlike the single-pass version, the 0.5 s shift is skipped rather than clamped. At
            // 100 Hz, index 30 keeps T0 = 0.3 s.
            if (timeT0 - 0.5 >= 0.0) {
                timeT0 -= 0.5
            }
            if (startSpeedIndex == 0) {
                Log.w(TAG, "Warning: Could not find a valid speed index for T0 calculation. Using default timeT0 = $timeT0")
            }

            // T1 - first time distance reaches 0.5m
            val indexT1 = distanceValues.indexOfFirst { abs(it) >= DISTANCE_FOR_T1_TIME }.coerceAtLeast(0)
            timeT1 = indexT1 * sampleTime

            // T2 - first time distance reaches totalDistance - 0.5m, else the last index below it
            val targetT2 = abs(distanceTotal) - DISTANCE_FOR_T2_TIME
            var indexT2 = distanceValues.indexOfFirst { abs(it) >= targetT2 }.coerceAtLeast(0)
            // If the target is never reached, falls back to the last sample at or below it.
            if (indexT2 == 0) {
                indexT2 = distanceValues.indexOfLast { abs(it) <= targetT2 }.coerceAtLeast(0)
            }
            timeT2 = (indexT2 - 1) * sampleTime

            // T3 - 98% of the distance, full distance in the second pass
            val maxDistanceToUse = if (useFullDistance) {
                abs(distanceTotal).toDouble()
            } else {
                abs(distanceTotal) * 0.98
            }
            var indexT3 = distanceValues.indexOfFirst { abs(it) >= maxDistanceToUse }.coerceAtLeast(0)
            if (indexT3 == 0) {
                indexT3 = (distanceEntries.size * 0.95).toInt()
            }
            timeT3 = (indexT3 - 1) * sampleTime

            // Acc0 - first speed close to max speed between T0 and T2
            val maxSpeed = speedValues.maxOf { abs(it) }
            val targetSpeed = maxSpeed - SPEED_DELTA_FOR_ACC_TIME
            val startAcc0 = (timeT0 * samplingRate).toInt()
            val indexT2Samples = (timeT2 * samplingRate).toInt()
            // Clamped so the forward search cannot run past the speed data.
            val endAcc0 = minOf(indexT2Samples, speedValues.size)
            var indexAcc0 = startAcc0
            for (i in startAcc0 until endAcc0) {
                if (abs(speedValues[i]) > targetSpeed) {
                    indexAcc0 = i
                    break
                }
            }
            val shiftPointsFlieg = (samplingRate * ACC_TIME_DELTA).toInt()
            timeAcc0 = (indexAcc0 + shiftPointsFlieg) * 1.0 / samplingRate

            // Acc1 - last speed close to max speed, searched backwards from T3
            val startAcc1 = (timeT3 * samplingRate).toInt()
            // The +1 excludes the T1 (or, in the second pass, T2) sample itself from the backward
            // search.
            val searchEnd = (if (useFullDistance) indexT2Samples else (timeT1 * samplingRate).toInt()) + 1
            var indexAcc1 = startAcc1
            for (i in startAcc1 downTo searchEnd) {
                // The bounds check keeps indices from the time-to-sample round trip inside
                // speedValues.
                if (i >= 0 && i < speedValues.size && abs(speedValues[i]) > targetSpeed) {
                    indexAcc1 = i
                    break
                }
            }
            timeAcc1 = (indexAcc1 - shiftPointsFlieg - 1) * 1.0 / samplingRate

            // Runs at most a second pass. It happens only when max speed exceeds 1.5 and the first
            // pass gives Acc1 not at least 2 s after Acc0.
            if (iteration < 2 && !(timeAcc0 < timeAcc1 && timeAcc1 - timeAcc0 >= kMinTimeForRCF) && abs(maxSpeed) > K_FAST_SPEED_LIMIT) {
                repeat = true
                useFullDistance = true
            } else {
                repeat = false
            }

            Log.d("TIMES", """
        Using processed motion data:
        Total distance calculated: ${distanceValues.last()}
        Total distance expected: $distanceTotal
        Time boundaries:
        T0: $timeT0 (at 0.01m)
        T1: $timeT1 (at 0.5m)
        T2: $timeT2 (at ${distanceTotal - 0.5}m)
        T3: $timeT3 (at ${distanceTotal * 0.98}m)
        MaxSpeed: $maxSpeed, TargetSpeed: $targetSpeed
        Acc0: $timeAcc0, Acc1: $timeAcc1
    """.trimIndent())
        }

        return TimeBoundaries(timeT0, timeT1, timeT2, timeT3, timeAcc0, timeAcc1)
    }

    private fun applyBiquadFilter(values: DoubleArray, coeffs: DoubleArray): DoubleArray {
        val result = DoubleArray(values.size)
        var x1 = 0.0 // x[n-1]
        var x2 = 0.0 // x[n-2]
        var y1 = 0.0 // y[n-1]
        var y2 = 0.0 // y[n-2]

        for (i in values.indices) {
            val x = values[i]
            val y = coeffs[0] * x + coeffs[1] * x1 + coeffs[2] * x2 - coeffs[3] * y1 - coeffs[4] * y2
            result[i] = y
            x2 = x1
            y2 = y1
            x1 = x
            y1 = y
        }

        return result
    }

    private fun applyIIRFilter(values: DoubleArray, coeffs: DoubleArray) {
        val filtered = DoubleArray(values.size)

        // Filters in place. The first two outputs stay 0.0, so arrays shorter than three samples
        // come back all zeros.
        for (i in 2 until values.size) {
            filtered[i] = coeffs[0] * values[i] + coeffs[1] * values[i-1] +
                    coeffs[2] * values[i-2] - coeffs[3] * filtered[i-1] -
                    coeffs[4] * filtered[i-2]
        }

        System.arraycopy(filtered, 0, values, 0, values.size)
    }

    /**
     * Collects the extreme value of each same-sign half-wave between Acc0 and Acc1 (inclusive),
     * then the swing from each stored peak to the next one. An invalid range or empty array yields
     * all-zero lists and 0.0.
     */
    private fun fillPeakValues(values: DoubleArray, Acc0: Int, Acc1: Int): VibrationData {
        // Verify values array
        if (values.size == 0 || Acc0 >= values.size || Acc0 < 0 || Acc1 >= values.size || Acc0 > Acc1) {
            return VibrationData(
                MutableList(values.size) { 0.0 },
                MutableList(values.size) { 0.0 },
                0.0
            )
        }

        // Initialize tempresult arrays
        val tempresult = DoubleArray(values.size) { 0.0 }
        val tempdiff = DoubleArray(values.size) { 0.0 }

        var currentVal = values[Acc0]
        var isNegative = currentVal < 0.0

        // PEAK VALUES
        var peakIdx = Acc0
        var i = Acc0 + 1

        while (i <= Acc1) {
            if (isNegative) {
                // Looking for minimum
                while (i <= Acc1 && values[i] < 0.0) {
                    if (values[i] < currentVal) {
                        peakIdx = i
                        currentVal = values[i]
                    }
                    i++
                }
            } else {
                // Looking for maximum
                while (i <= Acc1 && values[i] >= 0.0) {
                    if (values[i] > currentVal) {
                        peakIdx = i
                        currentVal = values[i]
                    }
                    i++
                }
            }

            // Store peak of the finished half-wave
            tempresult[peakIdx] = currentVal
            // Stops before the toggle so values[i] is never read past Acc1. The last half-wave is
            // stored even when it is cut off by Acc1.
            if (i > Acc1) break

            // Toggle sign for next iteration
            isNegative = !isNegative
            currentVal = values[i]
            peakIdx = i
        }

        // PEAK-TO-PEAK VALUES
        var maxPeakToPeak = 0.0
        // Each peak is paired only with the next stored peak and measured as a positive swing.
        // Example: +2.0 then -1.0 gives 3.0 at the first peak's index.
        for (k in Acc0..Acc1) {
            if (tempresult[k] != 0.0) {
                for (j in (k+1)..Acc1) {
                    if (tempresult[j] != 0.0) {
                        // Calculate peak-to-peak difference
                        if (tempresult[k] < 0.0) {
                            tempdiff[k] = tempresult[j] - tempresult[k]
                        } else {
                            tempdiff[k] = tempresult[k] - tempresult[j]
                        }

                        // Update max peak-to-peak
                        if (tempdiff[k] > maxPeakToPeak) {
                            maxPeakToPeak = tempdiff[k]
                        }
                        break
                    }
                }
            }
        }

        return VibrationData(
            tempresult.toMutableList(),
            tempdiff.toMutableList(),
            maxPeakToPeak
        )
    }

    private fun DSPCalculateSoundMaxAndEq(
        soundData: List<Entry>,
        sampleRate: Double,
        timeT1: Double,
        timeT2: Double
    ): Pair<Double, Double> {

        if (soundData.isEmpty()) return Pair(0.0, 0.0)

        val dt = 1.0 / sampleRate
        // Starting at 0 means an all-negative window reports a maximum of 0.
        var maxSPL = 0.0
        var sumSPL = 0.0
        var count = 0

        for (i in soundData.indices) {
            // Time is taken from the index and sampleRate, not from entry.x. With 100 Hz, T1 = 1 s
            // and T2 = 2 s, indices 100..200 count, 101 values.
            val t = i * dt
            val value = soundData[i].y.toDouble()

            // Zeitfenster check
            if (t > timeT2) break
            if (t < timeT1) continue

            // Peak
            if (value > maxSPL) maxSPL = value

            // Arithmetisches Mittel der Pegelwerte
            sumSPL += value
            count++
        }

        // This is a plain arithmetic mean of the level values, not an energy average. An empty
        // window gives 0.
        val leq = if (count > 0) sumSPL / count else 0.0

        return Pair(maxSPL, leq)
    }

    private fun performNewDSPAnalysis(
        filteredMotionEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        filteredNoiseEntries: List<Entry>
    ){
        val sampleRate = 100.0
        val totalDistance = distanceEntries.lastOrNull()?.y ?: 0f

        val timeBounds = calculateTimesNew(filteredMotionEntries, speedEntries, distanceEntries, sampleRate, totalDistance)
        val theseusEntries = parseDataString(getMotionData(), false)
        val motionDataXEntries = parseDataString(this.motionDataX, true)
        val motionDataZEntries = parseDataString(this.motionDataZ, true)

        // Remove the mean from each axis
        val processedTheseusEntries = adjustMotionDataByRemovingAverage(ArrayList(theseusEntries))
        val processedXEntries = adjustMotionDataByRemovingAverage(ArrayList(motionDataXEntries))
        val processedZEntries = adjustMotionDataByRemovingAverage(ArrayList(motionDataZEntries))

        val isTestValid = isValid(distanceEntries, timeBounds.timeAcc0, timeBounds.timeAcc1)

        //////////////////////////////DSP VORVERARBEITUNG////////////////////////////////////


        /// S1 Theseus Y Berechnung mit Theseus
        val N1 = processedTheseusEntries.size
        val M1 = N1 / 2
        // DoubleFFT_1D of size M runs complexForward on 2*M doubles read as interleaved
        // real/imaginary pairs, so the N samples become M complex points; for N = 1000 that is 500
        // points, and with odd N the last sample is left out.
        val fftS1 = DoubleFFT_1D( M1.toLong())
        val signal1 = DoubleArray(N1)
        processedTheseusEntries.forEachIndexed { index, entry -> signal1[index] = entry.y.toDouble() }

        fftS1.complexForward(signal1)
        // Every real and imaginary part of the spectrum is halved before the weighting filters run
        // over it.
        for (i in 0 until N1) signal1[i] /= 2

        // ISO-Bewertung
        val S1 = applyISOWeighting(signal1, "Y", timeBounds, N1)
        // complexInverse with scaling on also divides by M and overwrites S1 in place, so S1 holds
        // the inverse result from here on.
        fftS1.complexInverse( S1, true) // !!! komplexe Inverse und für 1d


        ///S2 Theseus X Berechnung
        val N2 = processedXEntries.size
        val M2 = N2 / 2
        val fftS2 = DoubleFFT_1D(M2.toLong())
        val signal2 = DoubleArray(N2)
        processedXEntries.forEachIndexed { index, entry -> signal2[index] = entry.y.toDouble() }

        fftS2.complexForward(signal2)
        for (i in 0 until N2) signal2[i] /= 2


        val S2 = applyISOWeighting(signal2, "X", timeBounds, N2)
        fftS2.complexInverse( S2, true)



        ///S3 Theseus Z Berechnung mit Theseus
        val N3 = processedZEntries.size
        val M3 = N3 / 2

        //DoubleFFT_1D is used for calculating Fourier coefficients
        val fftS3 = DoubleFFT_1D(M3.toLong())
        val signal3 = DoubleArray(N3)
        processedZEntries.forEachIndexed { index, entry -> signal3[index] = entry.y.toDouble() }

        fftS3.complexForward(signal3)
        for (i in 0 until N3) signal3[i] /= 2

        val S3 = applyISOWeighting(signal3, "Z", timeBounds, N3)
        fftS3.complexInverse( S3, true)

        /////////////////////////////// DSPANALYSE PEAKTOPEAK WERTE AUS FOURIER KOEFFIZIEN//////////////////////
        val y1 = (timeBounds.timeAcc0 * sampleRate).toInt()
        val y2 = (timeBounds.timeAcc1 * sampleRate).toInt()

        val x1 = (timeBounds.timeT1 * sampleRate).toInt()
        val x2 = (timeBounds.timeT2 * sampleRate).toInt()


        this.vibrationDataY = fillPeakValues(S1, y1, y2)
        this.vibrationDataX = fillPeakValues(S2, x1, x2)
        this.vibrationDataZ = fillPeakValues(S3, x1, x2)

        //A95 mit peak to peak werten
        val A95y = calculateA95ForAxisNew(vibrationDataY.peakToPeak.toDoubleArray(), y1, y2)
        val A95x = calculateA95ForAxisNew(vibrationDataX.peakToPeak.toDoubleArray(), x1, x2)
        val A95z = calculateA95ForAxisNew(vibrationDataZ.peakToPeak.toDoubleArray(), x1, x2)


        val SprecActual: Double
        val SprecActualeq: Double
        if(filteredNoiseEntries.isNotEmpty()) {
            val soundResult =
                DSPCalculateSoundMaxAndEq(
                    filteredNoiseEntries,
                    sampleRate,
                    timeBounds.timeT1,
                    timeBounds.timeT2
                )
            SprecActual = soundResult.first
            SprecActualeq = soundResult.second
        }
        else{

            SprecActual = 0.0
            SprecActualeq = 0.0
        }
        // The entry with the largest magnitude is chosen, but its signed value is kept, so
        // downward runs give a negative maxSpeed.
        val maxSpeed = speedEntries.maxByOrNull { kotlin.math.abs(it.y) }?.y ?: 0f

        // Use maximum speeds
        val kcom_pos = comfortLimitForSpeed(abs(maxSpeed), false)
        val kcomA = comfortLimitForSpeed(abs(maxSpeed), true)

        val lastDistance = distanceEntries.lastOrNull()?.y ?: 0f


            updateLayouts(
                isTestValid,
                rcfIsGood(
                    maxSpeed = abs(maxSpeed),
                    a95PeakToPeakX = A95x,
                    a95PeakToPeakY = A95y,
                    a95PeakToPeakVertZ = A95z,
                    hasRCFResults = true,
                    soundMax = SprecActual,
                    movingUp = lastDistance > 0
                )
            )

        val (accelMean, decelMean, accelDecelMaxValues) = dspCalculateAccelerationMeans(
            motionEntriesY = filteredMotionEntries,
            speedEntries = speedEntries,
            maxSpeed = maxSpeed.toDouble(),

            )
        // On a first edit the stored title and description are used; otherwise the edited values
        // are used.
        val title = if (isFirstEdit) this.getRecordTitle() else this.newTitle
        val date = getRecordDate()


        val note = if (isFirstEdit) this.getRecordDescription() else this.editDescription.text.toString()

        // Create a TestReport
        val testReport = TestReport(

            // Test-Informationen
            title,
            date,
            note,


            // Beschleunigungen (Multi-Achsen-Vektoren):
            this.vibrationDataX.maxPeakToPeak,
            this.vibrationDataY.maxPeakToPeak,
            this.vibrationDataZ.maxPeakToPeak,
            A95x,
            A95y,
            A95z,

            // Geschwindigkeiten (Single-Achse):
            maxSpeed, // Maximale Geschwindigkeit
            kcom_pos,
            kcomA,


            // Zeiten und Zustände:
            lastDistance > 0,
            this.jerkMin,
            this.jerkMax,

            // Beschleunigungs- und Verzögerungswerte:
            accelDecelMaxValues.first,
            accelDecelMaxValues.second,
            accelMean,
            decelMean,

            //Sound Calc
            hasNoiseData = filteredNoiseEntries.isNotEmpty(),
            soundMax = SprecActual,
            soundEqui = SprecActualeq
        )

        // Save the report
        TestReport.setReport(testReport)

    }

    private fun rcfIsGood(
        maxSpeed: Float,
        a95PeakToPeakX: Double,
        a95PeakToPeakY: Double,
        a95PeakToPeakVertZ: Double,
        hasRCFResults: Boolean,
        soundMax: Double,
        movingUp: Boolean,

        ): Boolean {

            // The only call in this class passes true, so this early return is not taken from
            // there.
            if (!hasRCFResults) return false

            val commulatedx = comfortLimitForSpeed(maxSpeed, false)
            val commulatedxadj = adjuster(a95PeakToPeakX* 100, "a95x", movingUp)
            val commulatedyadj = adjuster(a95PeakToPeakY* 100, "a95y", movingUp)
            // Peak-to-peak values are scaled by 100 before adjusting. Horizontal fails when the
            // limit is below half of either adjusted value.
            if (commulatedx < commulatedxadj * kA95YXPustia || commulatedx < commulatedyadj * kA95YXPustia) return false


            val commulatedVert = comfortLimitForSpeed(
                maxSpeed,
                isVertical = true
            )
            // Vertical fails when the limit is below twice the adjusted value, a stricter factor
            // than the horizontal half.
            if (commulatedVert < adjuster(a95PeakToPeakVertZ* 100, "a95z", movingUp) * kA95ZPustia) return false

            val commulatedSound = comfortLimitForSpeed(
                maxSpeed,
                isVertical = false,
                isSound = true
            ) // Geräuschgrenze
            // Sound fails when its limit is below the raw peak level; no scaling is applied here.
            if (commulatedSound < soundMax) return false

        return true

    }
    fun isValid(
        distanceEntries: List<Entry>,
        timeAcc0: Double,
        timeAcc1: Double
    ): Boolean {


        if (getMotionData().isEmpty() ) return false


        val theseusEntries =
            parseDataString(getMotionData())
        if (theseusEntries.isEmpty()) return false


        // The last motion entry must have an x of at least 5.
        if ((theseusEntries.lastOrNull()?.x?: 0F) < 5f) return false


        // The index is timeAcc1 * 100, so distanceEntries must hold more than that many entries or
        // get throws.
        val distTimed =
            distanceEntries[(timeAcc1 * 100).toInt()]
        if (kotlin.math.abs(distTimed.y) < 2) return false


        // kMinTimeForRCF is 2.0, so Acc0 and Acc1 must lie at least 2 s apart.
        return timeAcc0 < timeAcc1 && (timeAcc1 - timeAcc0) >= kMinTimeForRCF
    }

    /**
     * Filtering runs only for indices start..end, taken as seconds times 100 (e.g. timeAcc0 = 1.5
     * s gives start 150). Entries outside that window stay zero, so every stage starts from zero
     * history at start. Y runs four second-order stages over the acceleration window; X and Z run
     * three stages over timeT0..timeT3.
     */
    private fun applyISOWeighting(
        data: DoubleArray,
        axis: String,
        timeBoundaries: TimeBoundaries,
        dataLength: Int
    ): DoubleArray {
        // ISO weighting filter coefficients
        val A1 = doubleArrayOf(1.0, -1.964460580205232, 0.965081173899135)
        val B1 = doubleArrayOf(0.982385438526092, -1.964770877052183, 0.982385438526092)
        val A2 = doubleArrayOf(1.0, -1.142980502539901, 0.412801598096189)
        val B2 = doubleArrayOf(0.067455273889072, 0.134910547778144, 0.067455273889072)
        val A3 = doubleArrayOf(0.307678186142884, 0.173511913298119, -0.134166272844765)
        val B3 = doubleArrayOf(1.0, -0.951635762312256, 0.298659588908495)
        val A4 = doubleArrayOf(0.965062522012834, -1.765210706911645, 0.819828736400682)
        val B4 = doubleArrayOf(1.0, -1.755390227688329, 0.794711737636831)

        // Calculate start and end indices based on time boundaries
        val start = if (axis == "Y") (timeBoundaries.timeAcc0 * 100).toInt() else (timeBoundaries.timeT0 * 100).toInt()
        val end = if (axis == "Y") (timeBoundaries.timeAcc1 * 100).toInt() else (timeBoundaries.timeT3 * 100).toInt()

        val w1 = DoubleArray(dataLength)
        val w2 = DoubleArray(dataLength)
        val w3 = DoubleArray(dataLength)
        val result = DoubleArray(dataLength)

        // Apply weighting filters; each stops at the end of the data
        if (start <= end) {
            // W1: Filter B2 and A2
            for (i in start..end) {
                if (i >= dataLength) break
                // The input terms data[i-1] and data[i-2] read real samples even before start,
                // while the w1 feedback terms there are still zero.
                w1[i] = B2[0] * data[i] +
                        B2[1] * (if (i > 0) data[i-1] else 0.0) +
                        B2[2] * (if (i > 1) data[i-2] else 0.0) -
                        A2[1] * (if (i > 0) w1[i-1] else 0.0) -
                        A2[2] * (if (i > 1) w1[i-2] else 0.0)
            }
        }

        if (start <= end) {
            // W2: Filter B1 and A1
            for (i in start..end) {
                if (i >= dataLength) break
                w2[i] = B1[0] * w1[i] +
                        B1[1] * (if (i > 0) w1[i-1] else 0.0) +
                        B1[2] * (if (i > 1) w1[i-2] else 0.0) -
                        A1[1] * (if (i > 0) w2[i-1] else 0.0) -
                        A1[2] * (if (i > 1) w2[i-2] else 0.0)
            }
        }

        if (start <= end) {
            // W3: Filter A3 and B3
            for (i in start..end) {
                if (i >= dataLength) break
                w3[i] = A3[0] * w2[i] +
                        A3[1] * (if (i > 0) w2[i-1] else 0.0) +
                        A3[2] * (if (i > 1) w2[i-2] else 0.0) -
                        B3[1] * (if (i > 0) w3[i-1] else 0.0) -
                        B3[2] * (if (i > 1) w3[i-2] else 0.0)
            }
        }

        if (axis == "Y") {
            // For Y axis, apply additional filter A4 and B4
            if (start <= end) {
                for (i in start..end) {
                    if (i >= dataLength) break
                    result[i] = A4[0] * w3[i] +
                            A4[1] * (if (i > 0) w3[i-1] else 0.0) +
                            A4[2] * (if (i > 1) w3[i-2] else 0.0) -
                            B4[1] * (if (i > 0) result[i-1] else 0.0) -
                            B4[2] * (if (i > 1) result[i-2] else 0.0)
                }
            }
            return result
        }

        // For X and Z axes, result is just w3
        return w3
    }

    private fun dspCalculateAccelerationMeans(
        motionEntriesY: List<Entry>, //ACCY
        speedEntries: List<Entry>, //mit maxspeed
        maxSpeed: Double,

        )
            : Triple<Double, Double, Pair<Double, Double>> {

        // Frühzeitige Rückgabe im Fehlerfall mit Standardwerten
        if (speedEntries.isEmpty() || motionEntriesY.isEmpty()) {
            Log.e(TAG, "Insufficient data: Speed or Motion Entries are empty.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        val speedSize = speedEntries.size

        // Initialisiere Indizes
        var accelStart: Long = -1
        var accelStop: Long = -1
        var decelStart: Long = -1
        var decelStop: Long = -1

        // Bestimme Grenzwerte
        val absMaxSpeed = Math.abs(maxSpeed)
        // The 5 % and 95 % thresholds of the peak speed mark the phase edges; maxSpeed 2.0 gives
        // 0.1 and 1.9. A zero maxSpeed makes every limit 0, so the first samples match at once.
        val accelStartLimit = absMaxSpeed * 0.05
        val accelStopLimit = absMaxSpeed * 0.95
        val decelStopLimit = absMaxSpeed * 0.05
        val decelStartLimit = absMaxSpeed * 0.95

        // --- Beschleunigung Ermittlung ---

        // Finde Accel Start
        for (i in 0 until speedSize) {
            val sv = abs(speedEntries[i].y)
            if (sv >= accelStartLimit) {
                accelStart = i.toLong()
                break
            }
        }
        if (accelStart == -1L) {
            Log.e(TAG, "Acceleration start not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }
        // Finde Accel Stop, beginnend bei accelStart + 1
        for (i in (accelStart + 1).toInt() until speedSize) {
            val sv = abs(speedEntries[i].y)
            if (sv >= accelStopLimit) {
                accelStop = i.toLong()
                break
            }
        }
        if (accelStop == -1L) {
            Log.e(TAG, "Acceleration stop not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        // --- Abbremsen Ermittlung ---

        // Finde Decel Stop: rückwärts vom Ende bis zum ersten Wert über dem Grenzwert
        for (i in speedSize - 1 downTo (accelStop + 1).toInt()) {
            val sv = abs(speedEntries[i].y)
            if (sv >= decelStopLimit)
            {
                decelStop = i.toLong()
                break
            }
        }
        if (decelStop == -1L) {
            Log.e(TAG, "Deceleration stop not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        // Finde Decel Start: rückwärts von decelStop bis zum ersten Wert über dem Grenzwert
        for (i in (decelStop - 1).toInt() downTo (accelStop + 1).toInt()) {
            val sv = abs(speedEntries[i].y)
            if (sv >= decelStartLimit) {
                decelStart = i.toLong()
                break
            }
        }
        if (decelStart == -1L) {
            Log.e(TAG, "Deceleration start not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        Log.d(
            TAG,
            "ACCEL accelStart: ${accelStart * 0.01}, accelStop: ${accelStop * 0.01}, decelStart: ${decelStart * 0.01}, decelStop: ${decelStop * 0.01}"
        )


        // --- Berechnung der Mittelwerte ---

        // Beschleunigungsphase (accel_start bis accel_stop)
        var accSum = 0.0
        var accMax = 0.0
        val accRangeStart = accelStart.toInt()
        val accRangeEnd = accelStop.toInt()

        // Speed indices are reused on motionEntriesY, so it needs at least as many entries as
        // speedEntries. Ranges are inclusive at both ends.
        for (i in accRangeStart..accRangeEnd) {
            val value = motionEntriesY[i].y.toDouble()
            accSum += value
            // The mean keeps the sign of the acceleration; the maximum uses magnitudes.
            if (abs(value) > accMax) {
                accMax = abs(value)
            }
        }
        // Mittelwertberechnung
        val accelMean = accSum / ((accelStop - accelStart + 1).toDouble())

        // Verzögerungsphase (decel_start bis decel_stop)
        var decelSum = 0.0
        var decelMax = 0.0
        val decelRangeStart = decelStart.toInt()
        val decelRangeEnd = decelStop.toInt()

        for (i in decelRangeStart..decelRangeEnd) {
            val value = motionEntriesY[i].y.toDouble()
            decelSum += value
            if (abs(value) > decelMax) {
                decelMax = abs(value)
            }
        }
        // Mittelwertberechnung
        val divisor = (decelStop - decelStart + 1).toDouble()
        val decelMean = decelSum / divisor

        // Print mean values
        Log.d(TAG, "ACCEL accelMean: $accelMean, accelMax: $accMax, decelMean: $decelMean, decelMax: $decelMax")

        return Triple(accelMean, decelMean, Pair(accMax, decelMax))
    }

    private fun deleteTest() {

        try {
            val file = File(filePath)
            if (!file.exists()) {
                // If the file does not exist
                Toast.makeText(context, "Main file not found", Toast.LENGTH_SHORT).show()
                return
            }

            // "run1.txt" maps to "run1 XZ.txt" in the recordingsXZ folder two levels above the
            // file. Every ".txt" in the name is replaced.
            val xzFileName = file.name.replace(".txt", " XZ.txt")
            val xzFile = File(file.parentFile?.parentFile, "recordingsXZ/" + xzFileName)



            // Delete main test file
           if(file.exists()) {
               file.delete()
           }
            else{
               Toast.makeText(context, "Main file not found", Toast.LENGTH_SHORT).show()

            }


            // Delete XZ file
            if(xzFile.exists()) {
               xzFile.delete()
            }
            else{
                // A missing XZ file only shows a toast; the method still reports success and
                // navigates away.
                Toast.makeText(context, "XZ file not found", Toast.LENGTH_SHORT).show()

            }





            // Show success message and navigate away
            Toast.makeText(context, "Test deleted successfully", Toast.LENGTH_SHORT).show()
            findNavController().navigate(R.id.nav_Newtest)

        } catch (e: Exception) {
            // Handle potential permission or I/O errors
            Log.e(TAG, "Error deleting test: ${e.message}")
            Toast.makeText(context, "Error deleting test", Toast.LENGTH_SHORT).show()
        }
    }

    // region Data classes
    data class VibrationData(
        var peaks: List<Double>,
        var peakToPeak: List<Double>,
        var maxPeakToPeak: Double
    )

    data class VibrationStats(
        var minLatXVibration: Double = 0.0, var maxLatXVibration: Double = 0.0,
        var minLatYVibration: Double = 0.0, var maxLatYVibration: Double = 0.0,
        var minVertVibration: Double = 0.0, var maxVertVibration: Double = 0.0
    )

    data class TimeBoundaries(
        val timeT0: Double, val timeT1: Double,
        val timeT2: Double, val timeT3: Double,
        val timeAcc0: Double, val timeAcc1: Double
    )
    // endregion

    private fun updateLayouts(
        isValidTest: Boolean, isRcfGood: Boolean, skipAnalysis: Boolean = false
    ) {
        /**
         * Skipping analysis also hides emptyTextView, so the card loses its placeholder.
         */
        if(skipAnalysis) {
            // If analysis is skipped entirely, hide everything.
            errorTestLayout.visibility = View.GONE
            withinLimitsLayout.visibility = View.GONE
            outsideLimitsLayout.visibility = View.GONE
            emptyTextView.visibility = View.GONE
        } else {
            // Ensure emptyTextView is visible for processed cases.
            emptyTextView.visibility = View.VISIBLE

            when {
                // Order matters: an invalid test shows the error layout whatever isRcfGood is.
                !isValidTest -> {
                    // Show error layout when the test is invalid.
                    errorTestLayout.visibility = View.VISIBLE
                    withinLimitsLayout.visibility = View.GONE
                    outsideLimitsLayout.visibility = View.GONE
                }
                !isRcfGood -> {
                    // Show the outside limits layout.
                    errorTestLayout.visibility = View.GONE
                    withinLimitsLayout.visibility = View.GONE
                    outsideLimitsLayout.visibility = View.VISIBLE
                }
                else -> {
                    // Show the within limits layout.
                    errorTestLayout.visibility = View.GONE
                    withinLimitsLayout.visibility = View.VISIBLE
                    outsideLimitsLayout.visibility = View.GONE
                }
            }
        }
    }


    // Calculate the next power of two that is greater than or equal to the
    // given sample size for use in the FFT
    private fun calculateFFTSize(size: Int): Int {
        // Example: size 300 gives 512; size 0 or 1 gives 1.
        var fftSize = 1
        while (fftSize < size) fftSize *= 2
        return fftSize
    }

    // Sample rate of the accelerometer data, fixed at 100Hz
    private fun calculateSampleRate(entries: ArrayList<Entry>): Double {
        // entries is not read; every data set gets the same rate.
        return 100.0
    }

    class CustomYAxisRenderer(
        viewPortHandler: ViewPortHandler?,
        yAxis: YAxis?,
        trans: Transformer?
    ) : YAxisRenderer(viewPortHandler, yAxis, trans) {

        override fun drawYLabels(
            c: Canvas,
            fixedPosition: Float,
            positions: FloatArray,
            offset: Float
        ) {
            // from and to drop the bottom and top entries when drawing them is disabled; every
            // fifth label is then counted from from.
            val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
            val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)
            val labelStep = 5 // Verwende den gleichen Wert wie in XAxis

            // Zeichne nur jedes fünfte Label
            for (i in from until to step labelStep) {
                // positions holds x/y pixel pairs, so index i * 2 + 1 is the y coordinate of entry
                // i.
                c.drawText(
                    mYAxis.getFormattedLabel(i),
                    fixedPosition,
                    positions[i * 2 + 1] + offset,
                    mAxisLabelPaint
                )
            }
        }
    }

    class CustomXAxisRenderer(
        viewPortHandler: ViewPortHandler?,
        xAxis: XAxis?,
        trans: Transformer?
    ) : XAxisRenderer(viewPortHandler, xAxis, trans) {

        override fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
            val labelRotationAngleDegrees = mXAxis.labelRotationAngle
            val centeringEnabled = mXAxis.isCenterAxisLabelsEnabled
            val labelStep = 5 // Zeichne nur jedes 5. Label

            // Holds x/y pairs, but only the x slots are filled; the y slots stay 0 because only
            // horizontal pixel positions are used.
            val positions = FloatArray(mXAxis.mEntryCount * 2)

            for (i in 0 until mXAxis.mEntryCount) {
                if (centeringEnabled) {
                    positions[i * 2] = mXAxis.mCenteredEntries[i]
                } else {
                    positions[i * 2] = mXAxis.mEntries[i]
                }
            }

            // Converts the value pairs to pixel coordinates in place, overwriting positions.
            mTrans.pointValuesToPixel(positions)

            // Zeichne nur jedes fünfte Label
            for (i in 0 until mXAxis.mEntryCount step labelStep) {
                var x = positions[i * 2]
                if (mViewPortHandler.isInBoundsX(x)) {
                    // The label text always uses mEntries, even when positions came from the
                    // centered entries.
                    val label = mXAxis.valueFormatter.getFormattedValue(mXAxis.mEntries[i], mXAxis)

                    if (mXAxis.isAvoidFirstLastClippingEnabled) {
                        // The last entry only gets this adjustment when its index is a multiple of
                        // labelStep, since the loop visits no other indices.
                        if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                            val labelWidth = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                            // Shift left by half the label width only when the label is wider than
                            // twice the right offset and would run past the chart width.
                            if ((labelWidth > mViewPortHandler.offsetRight() * 2) && x + labelWidth > mViewPortHandler.chartWidth)
                                x -= labelWidth / 2
                        } else if (i == 0) {
                            val labelWidth = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                            // The first label is always shifted right by half its width when
                            // clipping avoidance is on.
                            x += labelWidth / 2
                        }
                    }

                    drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees)
                }
            }
        }
    }

    /**
     * The step that the popup chart's y axis maximum is rounded up to, picked from the unit label
     * shown so that the maximum lands on a round number for the values a lift ride gives, e.g.
     * 1.3 m/s² gives 1.5, 3.4 ft/s gives 4 and 430 ft/min gives 450. Unknown labels use 1.
     */
    private fun getRoundingStep(unitLabel: String): Float {
        return when (unitLabel) {
            "m/s²", "m/s", "m/s³" -> 0.5f
            "ft/s²", "mil/m²", "km/m²", "ft/s", "ft/s³" -> 1f
            "m" -> 5f
            "ft", "m/min" -> 10f
            "mg", "ft/min", "km/m³", "mil/m³" -> 50f
            else -> 1f
        }
    }

    /**
     * Rounds value up to the next multiple of step, e.g. 1.3 with step 0.5 gives 1.5. A multiple
     * of step stays as it is, so 0 stays 0.
     */
    private fun roundUp(value: Float, step: Float): Float {
        return ceil(value / step) * step
    }

    /**
     * Shows the whole time range of the popup chart again.
     */
    private fun onZoomToFit(view: TextView, fragment: TestdetailsFragment, chart: LineChart, convertedEntries: List<Entry>, view1: View) {
        chart.fitScreen()
        updatePopupTimeLabel(chart, view)
    }

    /**
     * Zooms the popup chart's time axis in by POPUP_ZOOM_STEP about the middle of the chart; the
     * y axis keeps its range.
     */
    private fun onZoomIn(chart: LineChart, view: TextView, fragment: TestdetailsFragment, axis: XAxis, convertedEntries: List<Entry>, view1: View) {
        chart.zoom(POPUP_ZOOM_STEP, 1f, chart.width / 2f, chart.height / 2f)
        updatePopupTimeLabel(chart, view)
    }

    /**
     * Zooms the popup chart's time axis out by POPUP_ZOOM_STEP about the middle of the chart. The
     * chart never shows more than the whole axis range.
     */
    private fun onZoomOut(chart: LineChart, axis: XAxis, view: TextView, fragment: TestdetailsFragment, convertedEntries: List<Entry>, view1: View) {
        chart.zoom(1f / POPUP_ZOOM_STEP, 1f, chart.width / 2f, chart.height / 2f)
        updatePopupTimeLabel(chart, view)
    }

    /**
     * Writes the time range now visible in the popup chart into the popup's time label
     * (popupDisplayTime), found from any view of the same popup, e.g. "2.5 - 12.5 s". Times are in
     * seconds, the unit convertTime gives for every unit system.
     */
    private fun updatePopupTimeLabel(chart: LineChart, view: View) {
        val timeLabel = view.rootView.findViewById<TextView>(R.id.popupDisplayTime) ?: return
        timeLabel.text = String.format(Locale.US, "%.1f - %.1f s", chart.lowestVisibleX, chart.highestVisibleX)
    }

    /**
     * Keeps the popup's time label in step when the popup chart is pinched or dragged; the chart
     * itself changes its visible range.
     */
    class ChartGestureListener(
        private val chart: LineChart,
        xAxis: XAxis,
        private val view: TextView,
        private val fragment: TestdetailsFragment,
        convertedEntries: List<Entry>
    ) : OnChartGestureListener {

        override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            fragment.updatePopupTimeLabel(chart, view)
        }

        override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            fragment.updatePopupTimeLabel(chart, view)
        }
    }

    /**
     * Labels the popup chart's time axis in seconds with at most one decimal, e.g. 5.0 gives "5"
     * and 2.5 gives "2.5".
     */
    class AxisValueFormatter : IAxisValueFormatter {
        private val format = DecimalFormat("0.#")

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return format.format(value)
        }
    }
}
