package com.evvotro.evratix.ui.Testdetails

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navArgs
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.evvotro.evratix.R
import com.evvotro.evratix.ui.Testreport.TestreportFragment
import java.io.File

class TestdetailsFragment : Fragment() {
    private val fragmentTag = "TestdetailsFragment"

    companion object {
        private const val TAG = "TimeCalculation"
        private const val kSpeedStartForT0Time = 0.02
        private const val DISTANCE_FOR_T0_TIME = 0.01
        private const val ACC_TIME_DELTA = 0.4
        private const val SPEED_DELTA_FOR_ACC_TIME = 0.01
        private const val DISTANCE_FOR_T1_TIME = 0.5
        private const val K_MIN_TIME_FOR_RCF = 2.0
        private const val K_FAST_SPEED_LIMIT = 1.5
        private const val DISTANCE_FOR_T2_TIME = 0.5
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
			Toast.makeText(context, "Error opening email client", Toast.LENGTH_SHORT).show()
		}
	}
/////////////////////////

private var isFirstEdit = true
private var newTitle: String = "" 
private lateinit var toolbar: Toolbar
private lateinit var deleteTestButton: ImageView
private var ignoreStateSaving = false
private var maxNoise: Double = 0.0

private lateinit var emptyTextView: TextView
private lateinit var returnTextView: TextView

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

private lateinit var speedLineChart: LineChart
private lateinit var motionLineChart: LineChart
private lateinit var jerkLineChart: LineChart
private lateinit var distanceLineChart: LineChart
private lateinit var noiseLineChart: LineChart

private lateinit var speedMinMaxTextView: TextView
private lateinit var accelerationMinMaxTextView: TextView
private lateinit var distanceMinMaxTextView: TextView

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
 * Holds one data set's vibration series split by direction, plus the running maxima and average.
 * The maxima start at 0.0, so a set with no samples reports zero.
 */
class VibrationData {
    val latVibration = mutableListOf<Entry>()      // Left-Right vibrations
    val longVibration = mutableListOf<Entry>()     // Front-Back vibrations
    val vertVibration = mutableListOf<Entry>()     // Up-Down vibrations
    var maxLatVibValue = 0.0
    var maxLongVibValue = 0.0
    var maxVertVibValue = 0.0
    var maxJerkValueFound = 0.0
    var avgAcceleration = 0.0
}

lateinit var vibrationDataX: VibrationData
lateinit var vibrationDataY: VibrationData
lateinit var vibrationDataZ: VibrationData
private var motionDataX:String = ""
private var motionDataZ:String = ""

}
