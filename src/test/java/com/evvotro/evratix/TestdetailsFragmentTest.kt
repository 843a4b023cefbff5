/*
 * Exercises the test details screen under Robolectric. saveRide synthesises a lift ride at 100 Hz
 * and writes it in the recorder's two-file format. openFromRecording and openFromSavedTests then
 * reach the screen through the app's own navigation actions, which also tell it which screen
 * opened it. Tests read the summary and charts, popups found among the window manager's root
 * views, and the files, intents, preferences and fragment results the screen produces. setUp must
 * run first, because it clears the FileProvider cache and builds the activity that every helper
 * uses.
 */
package com.evvotro.evratix

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.evvotro.evratix.ui.Newtest.NewtestFragmentDirections
import com.evvotro.evratix.ui.Recording.RecordingFragmentDirections
import com.evvotro.evratix.ui.Savedtests.SavedtestsFragmentDirections
import com.evvotro.evratix.ui.Testdetails.TestdetailsFragment
import com.evvotro.evratix.ui.Testreport.TestreportFragment
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.switchmaterial.SwitchMaterial
import java.io.File
import java.io.OutputStream
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The Test details screen, opened as the app opens it: a test saved the way RecordingFragment
 * saves one, then the Recording or Saved tests action with its arguments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestdetailsFragmentTest.MinimalPdfDocument::class])
class TestdetailsFragmentTest {

    /**
     * android.graphics.pdf.PdfDocument writes through native code that the test JVM lacks (its
     * document would stay "closed"): here pages are drawn on a canvas that keeps nothing, and the
     * document is written as a minimal PDF file.
     */
    @Implements(PdfDocument::class)
    class MinimalPdfDocument {
        /**
         * The handle is only passed back to the other shadowed natives below, and they all ignore
         * it.
         */
        @Implementation fun nativeCreateDocument(): Long = 1L
        @Implementation fun nativeFinishPage(document: Long) {}
        /**
         * Writes the same tiny header and end marker whatever was drawn, so every exported file is
         * non-empty and starts with "%PDF", which is all the tests check; the chunk buffer is
         * unused.
         */
        @Implementation fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) =
            out.write("%PDF-1.4\n%%EOF\n".toByteArray())
        @Implementation fun nativeClose(document: Long) {}

        companion object {
            @JvmStatic @Implementation
            fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
                Canvas().nativeCanvasWrapper
        }
    }

    private lateinit var activity: MainActivity
    /**
     * A getter, so the controller is looked up afresh from the current activity on each use.
     */
    private val nav: NavController
        get() = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main)

    /** A test as saved: recordings/<title>.txt, recordingsXZ/<title> XZ.txt and its data strings. */
    private class Ride(val file: File, val xzFile: File, val title: String, val description: String,
                       val motion: String, val noise: String)

    @Before
    fun setUp() {
        // New test's mic meter animates all the time; with the Choreographer paused, idle() ends.
        ShadowChoreographer.setPaused(true)
        // FileProvider keeps each authority's roots in a static map, but every test has its own
        // files and cache directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // The start destination is New test, which is where openFromRecording's first action
        // departs from.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    // region helpers

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * A lift ride at 100 Hz: 1 s still, a smooth start to 1 m/s (0.8 m/s² peak), [cruise] s at
     * speed, a smooth stop, 1 s still. X and Z sway by [sway] m/s²; the noise is about [noiseDb].
     */
    private fun saveRide(title: String, cruise: Double = 6.0, sway: Double = 0.02, noiseDb: Double = 45.0): Ride {
        // Standard gravity in m/s².
        val g = 9.80665
        // Length of each speed change. The mean of sin² over a ramp is one half, so the speed
        // gained is 0.8 × ramp / 2, and reaching 1 m/s needs ramp = 2 × 1.0 / 0.8 = 2.5 s.
        val ramp = 2 * 1.0 / 0.8
        // A fixed seed gives every run the same Gaussian noise, so the tolerances in the asserts
        // hold from run to run.
        val rnd = Random(7)
        val y = ArrayList<Double>(); val x = ArrayList<Double>(); val z = ArrayList<Double>(); val db = ArrayList<Double>()
        // One second still at each end, two ramps and the cruise. With the defaults this is (2 + 5
        // + 6) × 100 = 1300 samples, at 0.00 to 12.99 s.
        for (i in 0 until ((2 + 2 * ramp + cruise) * 100).toInt()) {
            val t = i / 100.0
            // Still before 1 s; a rising sin² pulse peaking at 0.8 m/s² until 3.5 s; zero while
            // cruising until 9.5 s; the mirrored negative pulse until 12 s; then still again.
            val a = when {
                t < 1 || t >= 1 + 2 * ramp + cruise -> 0.0
                t < 1 + ramp -> 0.8 * sin(PI * (t - 1) / ramp).pow(2)
                t < 1 + ramp + cruise -> 0.0
                else -> -0.8 * sin(PI * (t - 1 - ramp - cruise) / ramp).pow(2)
            }
            // As RecordingFragment saves them: every axis less standard gravity.
            y += a + 0.02 * sin(2 * PI * 3.1 * t) + 0.006 * rnd.nextGaussian()
            // Y carries the ride plus a 3.1 Hz ripple of 0.02 m/s² and noise with a standard
            // deviation of 0.006. X and Z have no ride motion, so they centre on -g, swaying at
            // 2.3 and 1.7 Hz by sway with noise of 0.3 × sway.
            x += -g + sway * sin(2 * PI * 2.3 * t) + 0.3 * sway * rnd.nextGaussian()
            z += -g + sway * sin(2 * PI * 1.7 * t) + 0.3 * sway * rnd.nextGaussian()
            // The level swings 2 dB either side of noiseDb with a period of 140π, about 440
            // samples, so with the default of 45 it runs from about 43 to 47.
            db += noiseDb + 2 * sin(i / 70.0)
        }
        // The fixed US locale keeps a decimal point whatever the default locale is; the time
        // column comes from the sample index.
        fun data(values: List<Double>) = buildString {
            append("Time:\tData:\n")
            values.forEachIndexed { i, v -> append(String.format(Locale.US, "%.2f\t%.6f\n", i / 100.0, v)) }
        }
        val description = "Car 2, ground floor to 3rd floor"
        val motion = data(y)
        val noise = data(db)
        // The current time in UTC with a literal UTC suffix, the same form as line two in the list
        // tests.
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm:ss 'UTC'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val file = File(File(activity.getExternalFilesDir(null), "recordings").apply { mkdirs() }, "$title.txt")
        // The same line layout as the list tests: title, date, description, version marker, then
        // the two sections.
        file.writeText("$title\n$date\n$description\ntstver.3\nMotionData:\n$motion\nNoiseData:\n$noise\n")
        val xzFile = File(File(activity.getExternalFilesDir(null), "recordingsXZ").apply { mkdirs() }, "$title XZ.txt")
        xzFile.writeText("MotionDataX:\n${data(x)}\nMotionDataZ:\n${data(z)}\n")
        return Ride(file, xzFile, title, description, motion, noise)
    }

    private fun details(): TestdetailsFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as TestdetailsFragment
    }

    /**
     * New test, Recording, then the details, as after a recording is saved. The looper is not run
     * while Recording is the destination: its timer reposts itself without delay.
     */
    private fun openFromRecording(ride: Ride): View {
        // New test is the current destination, so its action to Recording applies here. The
        // details action follows at once, before Recording's timer runs, and the date argument is
        // shown exactly as given.
        nav.navigate(NewtestFragmentDirections.actionNewtestFragmentToRecordingFragment(true, true))
        nav.navigate(RecordingFragmentDirections.actionRecordingFragmentToTestDetailsFragment(
            ride.motion, ride.noise, ride.title, "Jan 05, 2026", ride.file.absolutePath, ride.description, "Recording"))
        idle()
        return details().requireView()
    }

    /** Saved tests, then the details, as after tapping the test in the list. */
    private fun openFromSavedTests(ride: Ride): View {
        // Idling lets the list screen be created first. This action takes the source before the
        // description, unlike Recording's action, and receives the data without its trailing
        // newline.
        nav.navigate(R.id.nav_Savedtests)
        idle()
        nav.navigate(SavedtestsFragmentDirections.actionSavedtestsFragmentToTestDetailsFragment(
            ride.motion.trim(), ride.noise.trim(), ride.title, "Jan 05, 2026 at 10:15 AM", ride.file.absolutePath,
            "Savedtests", ride.description))
        idle()
        return details().requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idles after the click so that posted work, such as navigation or opening a popup, has run
     * before anything is asserted.
     */
    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The root views of the shown windows: the activity's, its dialogs' and popups'. */
    private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views

    /** The latest shown window (popup) that holds a view with this id, or null. */
    private fun window(id: Int): View? = windows().lastOrNull { it.findViewById<View>(id) != null }

    private fun settings() = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    /**
     * Clicks one of the latest AlertDialog's buttons, chosen by a DialogInterface button constant.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /**
     * Pops the next started intent, requires it to be a chooser, and returns the intent the
     * chooser wraps.
     */
    private fun startedChooserTarget(): Intent {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    /**
     * The file names of the attached content URIs, taken from their last path segments.
     */
    private fun streamNames(intent: Intent) =
        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment!! }

    /**
     * Just enough of a request for shouldOverrideUrlLoading: a main-frame GET of the given link.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    // endregion
    // region jobs

    @Test
    fun summaryShowsTheRideItsChartsAndTheVerdict() {
        // Opened from Recording, so the date given to the action is shown unchanged, and the
        // default ride's numbers apply.
        val root = openFromRecording(saveRide("Lift A up"))

        assertEquals("Lift A up", root.text(R.id.recordTitle))
        assertEquals("Jan 05, 2026", root.text(R.id.recordDate))
        assertEquals("Car 2, ground floor to 3rd floor", root.text(R.id.recordDescription))
        assertEquals("13.0 sec", root.text(R.id.lastTimeTextView))
        // Meters, Seconds until Settings says otherwise.
        val acceleration = root.text(R.id.accelerationMinMax)
        assertTrue(acceleration, Regex("Min: -0\\.\\d+ m/s²\nMax: 0\\.\\d+ m/s²").matches(acceleration))
        val (accMin, accMax) = Regex("-?\\d+\\.\\d+").findAll(acceleration).map { it.value.toDouble() }.toList()
        // The ramp peaks are ±0.8 m/s²; the 0.05 tolerance absorbs the ripple and noise on Y.
        assertEquals(-0.8, accMin, 0.05)
        assertEquals(0.8, accMax, 0.05)
        assertEquals(1.0, root.text(R.id.speedMinMax).removePrefix("Max: ").removeSuffix(" m/s").toDouble(), 0.05)
        assertTrue(Regex("Min: -\\d+\\.\\d+ m/s³\nMax: \\d+\\.\\d+ m/s³").matches(root.text(R.id.jerkMinMax)))
        // 8.5 m: each ramp averages 0.5 m/s over 2.5 s, giving 1.25 m, plus 6 m of cruise at 1
        // m/s.
        assertEquals(8.5, root.text(R.id.distanceMinMax).removePrefix("Total: ").removeSuffix(" m").toDouble(), 0.2)
        // Picks both numbers out of the min and max lines. The ±2 dB swing around 45 puts the
        // minimum within 42 to 45 and the maximum within 45 to 48.
        val noise = Regex("-?\\d+(\\.\\d+)?").findAll(root.text(R.id.noiseMinMax)).map { it.value.toDouble() }.toList()
        assertTrue(root.text(R.id.noiseMinMax), root.text(R.id.noiseMinMax).endsWith(" dBA") && noise[0] in 42.0..45.0 && noise[1] in 45.0..48.0)
        for (chart in listOf(R.id.accelerationChart, R.id.speedChart, R.id.jerkChart, R.id.distanceChart, R.id.noiseChart)) {
            // Each chart must hold most of the 1300 samples.
            assertTrue(root.findViewById<LineChart>(chart).data.entryCount > 1000)
        }
        // A smooth, quiet ride shows only the within-limits card.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.withinLimitsLayout).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.outsideLimitsLayout).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.errorTestLayout).visibility)
    }

    @Test
    fun chartPopupShowsTheChartSwitchesTabsZoomsAndCloses() {
        val root = openFromSavedTests(saveRide("Lift B"))

        root.click(R.id.speedlink)
        // The chart popup is its own window; window() finds the newest root view that holds the
        // popup chart.
        val speed = window(R.id.popupChart)!!
        assertEquals("Lift B", speed.text(R.id.TitleLabel))
        assertEquals("Speed", speed.text(R.id.popupTitle))
        assertEquals(root.text(R.id.speedMinMax), speed.text(R.id.popupMinMax))
        assertEquals("(m/s)", speed.text(R.id.popupDisplayUnits))

        // Switching tab closes the Speed popup and opens a new Jerk popup, so the window is looked
        // up again.
        speed.click(R.id.tabJerk)
        val jerk = window(R.id.popupChart)!!
        assertFalse("the Speed popup is closed", speed in windows())
        assertEquals("Jerk", jerk.text(R.id.popupTitle))
        assertEquals(root.text(R.id.jerkMinMax), jerk.text(R.id.popupMinMax))
        assertEquals("(m/s³)", jerk.text(R.id.popupDisplayUnits))

        val chart = jerk.findViewById<LineChart>(R.id.popupChart)
        assertTrue(chart.data.entryCount > 1000)
        val whole = chart.visibleXRange
        jerk.click(R.id.zoomInButton)
        // Each zoom in divides the visible time span by 1.5. A zoom out after a second zoom in
        // goes back one step, and zoom to fit restores the whole span.
        assertEquals(whole / 1.5f, chart.visibleXRange, 0.01f)
        // The time label shows both ends of the visible span with one decimal.
        assertEquals(String.format(Locale.US, "%.1f - %.1f s", chart.lowestVisibleX, chart.highestVisibleX),
            jerk.text(R.id.popupDisplayTime))
        jerk.click(R.id.zoomInButton)
        jerk.click(R.id.zoomOutButton)
        assertEquals(whole / 1.5f, chart.visibleXRange, 0.01f)
        jerk.click(R.id.zoomToFit)
        assertEquals(whole, chart.visibleXRange, 0.01f)

        jerk.click(R.id.Close)
        assertNull(window(R.id.popupChart))
    }

    @Test
    fun editWritesTitleAndDescriptionIntoTheFileAndPostsThem() {
        val ride = saveRide("Lift C")
        val root = openFromSavedTests(ride)
        var posted: Bundle? = null
        // Listens where the saved tests list listens: on the details screen's parent manager under
        // "updateTitle". The activity is the lifecycle owner, so the listener is active.
        details().parentFragmentManager.setFragmentResultListener("updateTitle", activity) { _, bundle -> posted = bundle }

        root.click(R.id.editButton)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.editTitle).visibility)
        assertEquals("Lift C", root.text(R.id.editTitle))
        root.findViewById<TextView>(R.id.editTitle).text = "Lift C after service"
        root.findViewById<TextView>(R.id.editDescription).text = "Rails aligned"
        root.click(R.id.saveTitleButton)

        // The file is rewritten in place, with the title on line one and the description on line
        // three, while the version marker on line four is kept.
        val lines = ride.file.readLines()
        assertEquals("Lift C after service", lines[0])
        assertEquals("Rails aligned", lines[2])
        assertEquals("tstver.3", lines[3])
        assertEquals("Lift C after service", root.text(R.id.recordTitle))
        assertEquals("Rails aligned", root.text(R.id.recordDescription))
        assertEquals(View.GONE, root.findViewById<View>(R.id.editTitle).visibility)
        // Opened from Saved tests, so the delete button stays hidden after saving.
        assertEquals(View.GONE, root.findViewById<View>(R.id.deleteTestButton).visibility)
        assertEquals("Lift C after service", posted!!.getString("newTitle"))
        assertEquals("Rails aligned", posted!!.getString("newDescription"))
        // The path lets the list update the right row even when two titles are equal.
        assertEquals(ride.file.absolutePath, posted!!.getString("filePath"))
    }

    @Test
    fun deleteRemovesBothFilesAndOpensNewTest() {
        val ride = saveRide("Lift D")
        val root = openFromRecording(ride)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.deleteTestButton).visibility)

        root.click(R.id.deleteTestButton)

        assertFalse(ride.file.exists())
        // The X and Z companion file is deleted too.
        assertFalse(ride.xzFile.exists())
        assertEquals(R.id.nav_Newtest, nav.currentDestination!!.id)
    }

    @Test
    fun returnLinksGoBackToWhereTheTestWasOpenedFrom() {
        val ride = saveRide("Lift E")
        var root = openFromRecording(ride)
        // From Recording, only Return is shown, and it goes to New test with the toolbar visible.
        assertEquals(View.GONE, root.findViewById<View>(R.id.ReturnTest).visibility)
        root.click(R.id.Return)
        assertEquals(R.id.nav_Newtest, nav.currentDestination!!.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)

        // The same test opened from Saved tests shows ReturnTest instead, which goes back to the
        // list.
        root = openFromSavedTests(ride)
        assertEquals(View.GONE, root.findViewById<View>(R.id.Return).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.deleteTestButton).visibility)
        root.click(R.id.ReturnTest)
        assertEquals(R.id.nav_Savedtests, nav.currentDestination!!.id)
    }

    @Test
    fun sendWithAttachmentsOnOffersEmailAndShareWithEverySelectedFile() {
        val root = openFromSavedTests(saveRide("Lift F"))
        // Attachment names are the kind, an underscore and the title; charts and the noise plot
        // are PDFs, and the data are text files.
        val charts = listOf("Acceleration_Lift F.pdf", "Speed_Lift F.pdf", "Jerk_Lift F.pdf", "Distance_Lift F.pdf")
        val data = listOf("MotionData_Lift F.txt", "Noise_Lift F.pdf", "NoiseData_Lift F.txt")

        // Send asks how to send: the positive button picks e-mail and the negative one picks
        // share.
        root.click(R.id.Send)
        dialogButton(DialogInterface.BUTTON_POSITIVE) // Use eMail
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals("message/rfc822", mail.type)
        // The subject ends with the title, and the body carries the duration.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" - Lift F"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Duration: 13.0 sec"))
        assertEquals((charts + data).sorted(), streamNames(mail).sorted())

        root.click(R.id.Send)
        dialogButton(DialogInterface.BUTTON_NEGATIVE) // Use Share
        val share = startedChooserTarget()
        assertEquals("application/pdf", share.type)
        // Share also attaches the full details PDF, written under filesDir; the shadow's header
        // gives it a positive length.
        assertEquals((charts + data + "TestDetails_Lift F.pdf").sorted(), streamNames(share).sorted())
        assertTrue(File(activity.filesDir, "Evvotro/TestDetails_Lift F.pdf").length() > 0)
    }

    @Test
    fun sendWithAttachmentsOffAsksWhichFilesFirstAndSavesTheChoice() {
        // With attachments off, Send first shows an options dialog whose switches write the same
        // keys as Settings.
        settings().edit().putBoolean("emailAttachments", false).commit()
        val root = openFromSavedTests(saveRide("Lift G"))

        root.click(R.id.Send)
        val options = ShadowDialog.getLatestDialog()
        val plots = options.findViewById<SwitchMaterial>(R.id.popupPdfPlots)
        assertTrue(plots.isChecked)
        // Turning PDF plots off also writes false for the motion and noise plots.
        plots.performClick()
        assertFalse(settings().getBoolean("pdfplots", true))
        assertFalse(settings().getBoolean("motionplots", true))
        assertFalse(settings().getBoolean("noiseplots", true))
        options.findViewById<View>(R.id.popupContinueButton).performClick()
        idle()

        dialogButton(DialogInterface.BUTTON_NEGATIVE) // Use Share
        // Only the two data files and the details PDF remain; the chart PDFs and the noise plot
        // were dropped with pdfplots.
        assertEquals(listOf("MotionData_Lift G.txt", "NoiseData_Lift G.txt", "TestDetails_Lift G.pdf"),
            streamNames(startedChooserTarget()).sorted())
    }

    @Test
    fun verdictCardOpensTheContactFormUntilDataWasSent() {
        val root = openFromSavedTests(saveRide("Lift H"))
        // Until the contact form has been sent, the card invites the user to enter contact
        // details.
        assertTrue(root.text(R.id.withinLimitsMessage).contains("Enter your contact details"))

        root.click(R.id.withinLimitsLayout)
        // The card opens TestreportFragment as a child under the tag "TestreportDialog" instead of
        // the report popup.
        val form = details().childFragmentManager.findFragmentByTag("TestreportDialog")
        assertTrue(form is TestreportFragment)
        assertNull(window(R.id.reportWebView))

        // A sent form reports so (TestreportFragment's own tests cover the form): the flag is kept
        // and the report opens.
        form!!.parentFragmentManager.setFragmentResult("userHasSentDataKey", bundleOf("userHasSentData" to true))
        idle()
        // The sent flag is kept in the AppData preferences, and with it set the report opens.
        assertTrue(activity.getSharedPreferences("AppData", Context.MODE_PRIVATE).getBoolean("userHasSentData", false))
        assertNotNull(window(R.id.reportWebView))
        assertTrue(root.text(R.id.withinLimitsMessage).endsWith("Tap to get your full test report."))
    }

    @Test
    fun reportPopupShowsTheFilledReportSharesItAndHandlesItsLinks() {
        // With the flag already set, the card opens the report directly instead of the form.
        activity.getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putBoolean("userHasSentData", true).commit()
        val root = openFromSavedTests(saveRide("Lift J"))
        assertTrue(root.text(R.id.withinLimitsMessage).endsWith("Tap to get your full test report."))

        root.click(R.id.withinLimitsLayout)
        val popup = window(R.id.reportWebView)!!
        val webView = popup.findViewById<WebView>(R.id.reportWebView)
        // The page is loaded as data with the asset folder as its base URL, so the relative font
        // path resolves.
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", loaded.baseUrl)
        val html = loaded.data
        // No ^^ marker may be left in the filled page.
        assertFalse("every placeholder is filled", html.contains("^^"))
        for (part in listOf("Lift J", "Date collected: Jan 05, 2026 at 10:15 AM", "Car 2, ground floor to 3rd floor",
                "Up ", "Maximum Sound Level", ";m/s<", "fonts/pf_agora_sans_pro_regulus.ttf")) {
            assertTrue(part, html.contains(part))
        }
        assertEquals(4, Regex(">Pass<").findAll(html).count()) // A95 X, Y, Z and the sound level

        // Share: the WebView hands back its page as a JSON string, which becomes the report PDF.
        popup.click(R.id.shareButton)
        val json = "\"" + html.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003C")
            .replace(">", "\\u003E").replace("\n", "\\n") + "\""
        // Calls the callback that the share button gave the WebView, as the JavaScript result
        // would.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(json)
        val shared = startedChooserTarget()
        assertEquals("application/pdf", shared.type)
        // The shared report lives in cacheDir under the URI's last path segment.
        val report = File(activity.cacheDir, shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment!!)
        assertEquals("%PDF", report.readText().take(4))

        // mailto: the evaluation e-mail with the diagnostic PDF attached.
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        // Registers an app that accepts ACTION_SEND of message/rfc822, so the mailto link finds an
        // e-mail handler and is sent on in a chooser.
        shadowOf(activity.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SEND)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("message/rfc822") })
        val client = shadowOf(webView).webViewClient
        val mailto = Regex("href=\"(mailto:[^\"]+)\"").find(html)!!.groupValues[1]
        // True means the screen handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(mailto)))
        val mail = startedChooserTarget()
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals("Evaluation Advice Needed", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.size)
        val diagnostic = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment!!
        assertEquals("%PDF", File(activity.cacheDir, diagnostic).readText().take(4))

        // tel: the dialer with the number.
        val tel = Regex("href=\"(tel:[^\"]+)\"").find(html)!!.groupValues[1]
        assertTrue(client.shouldOverrideUrlLoading(webView, request(tel)))
        // tel: links go straight to the dialer, without a chooser.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(tel, dial.dataString)

        popup.click(R.id.backButtonContainer)
        assertNull(window(R.id.reportWebView))
    }

    // endregion
    // region rules

    @Test
    fun verdictFollowsTheAnalysisOfTheRide() {
        activity.getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putBoolean("userHasSentData", true).commit()
        // Lists the verdict cards that are visible; each case must show exactly one.
        fun shown(root: View) = listOf(R.id.withinLimitsLayout, R.id.outsideLimitsLayout, R.id.errorTestLayout)
            .filter { root.findViewById<View>(it).visibility == View.VISIBLE }

        // Strong lateral sway: the X vibration is over its comfort limit.
        var root = openFromSavedTests(saveRide("Rough", sway = 0.8))
        // Sway of 0.8 m/s² on X and Z instead of 0.02 puts the ride outside the limits.
        assertEquals(listOf(R.id.outsideLimitsLayout), shown(root))
        root.click(R.id.outsideLimitsLayout)
        // The report marks the failed row with a red Fail.
        val html = shadowOf(window(R.id.reportWebView)!!.findViewById<WebView>(R.id.reportWebView)).lastLoadDataWithBaseURL.data
        assertTrue(Regex("color:Red\"><b>Fail</b>").containsMatchIn(html))
        // The report popup is closed before the next test is opened.
        window(R.id.reportWebView)!!.click(R.id.backButtonContainer)

        // A smooth ride, but louder than the sound limit for its speed.
        root = openFromSavedTests(saveRide("Loud", noiseDb = 60.0))
        // The same motion with noise around 60 dB instead of 45.
        assertEquals(listOf(R.id.outsideLimitsLayout), shown(root))

        // Too short a cruise to measure the ride: not valid, and the card starts a new test.
        root = openFromSavedTests(saveRide("Short", cruise = 0.5))
        // A 0.5 s cruise gives only (2 + 5 + 0.5) × 100 = 750 samples, and the ride is judged not
        // valid; tapping the error card opens New test.
        assertEquals(listOf(R.id.errorTestLayout), shown(root))
        root.click(R.id.errorTestLayout)
        assertEquals(R.id.nav_Newtest, nav.currentDestination!!.id)
    }

    @Test
    fun unitsFromSettingsConvertTheSummaryAndThePopup() {
        val ride = saveRide("Lift K")
        val metric = openFromSavedTests(ride)
        val speed = metric.text(R.id.speedMinMax).removePrefix("Max: ").removeSuffix(" m/s").toDouble()
        val distance = metric.text(R.id.distanceMinMax).removePrefix("Total: ").removeSuffix(" m").toDouble()

        // Opening the details again builds a new screen, which reads the changed units.
        settings().edit().putInt("units_selection", 3).commit() // Feet, Minutes
        val imperial = openFromSavedTests(ride)

        // Speed converts from m/s to ft/min by 3.28084 × 60, so 1 m/s is about 196.9 ft/min; the
        // wider tolerance absorbs the rounding of the shown metric value.
        assertEquals(speed * 3.28084 * 60, imperial.text(R.id.speedMinMax).removePrefix("Max: ").removeSuffix(" ft/min").toDouble(), 0.5)
        // Distance converts by 3.28084 alone, so 8.5 m is about 27.9 ft.
        assertEquals(distance * 3.28084, imperial.text(R.id.distanceMinMax).removePrefix("Total: ").removeSuffix(" ft").toDouble(), 0.01)
        assertTrue(imperial.text(R.id.accelerationMinMax).endsWith(" mil/m²"))
        assertTrue(imperial.text(R.id.jerkMinMax).endsWith(" mil/m³"))
        imperial.click(R.id.speedlink)
        // The chart popup uses the same units.
        assertEquals("(ft/min)", window(R.id.popupChart)!!.text(R.id.popupDisplayUnits))
    }

    // endregion
}
