/*
 * Drives a recording from New test into Recording and out again: the timer, the motion and noise
 * charts, saving to files, the save dialog, the microphone prompt and leaving mid-recording. setUp
 * grants the microphone, sets a nonzero recorder level and hides the how-to; record then builds
 * the activity, sets the toggles and taps Start. Because the timer reposts itself, time moves only
 * through advance, which shifts the clock and runs a fixed number of looper tasks, while settle is
 * for after the timer stops. The ActivityController is kept in a field so tests can pause, resume
 * and answer the permission prompt, and saved and counter read back what a save left behind.
 */
package com.evvotro.evratix

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.evvotro.evratix.ui.Recording.RecordingFragment
import com.evvotro.evratix.ui.Testdetails.TestdetailsFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * The Recording package is instrumented so that its System.currentTimeMillis follows
 * Robolectric's clock, which [advance] moves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [LevelRecorder::class],
    instrumentedPackages = ["com.evvotro.evratix.ui.Recording"]
)
class RecordingFragmentTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val settings get() = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    /**
     * The recording counter sits in its own preferences file, apart from the settings, and numbers
     * untitled tests.
     */
    private val counter get() = app.getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
    /**
     * Set by record, so it may be used only after record has run.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // New test's mic meter starts a 200 ms animation every 100 ms. A running Choreographer
        // moves the clock on for each frame, so idling would never end; paused, frames come only
        // as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        // Unlike the New test tests, every test here starts with an accelerometer, the microphone
        // allowed and the feature present.
        sensors.addSensor(accelerometer)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        // Nonzero, so the recorder shadow's stop does not throw; the noise chart reads 45 for it.
        LevelRecorder.level = 1000
        // Keeps the how-to dialog from covering New test.
        settings.edit().putBoolean("dont_show_again", true).commit()
    }

    /** Starts New test, sets its toggles, runs [beforeStart] and taps the Start label. */
    private fun record(motion: Boolean = true, noise: Boolean = true, beforeStart: () -> Unit = {}): RecordingFragment {
        // setup runs create, start and resume; the controller is kept for a later pause or resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = controller.get().supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager
        // New test is the start screen, so right after setup it is the nav host's primary
        // fragment.
        val newtest = host.primaryNavigationFragment!!
        // Both toggles start on, so a click turns one off.
        if (!motion) newtest.v<View>(R.id.toggleMotion).performClick()
        if (!noise) newtest.v<View>(R.id.toggleNoise).performClick()
        // Runs after the toggles are set and before Start, for state Recording should meet only
        // when it takes over.
        beforeStart()
        newtest.v<View>(R.id.startLabel).performClick()
        // The navigation transaction is committed asynchronously; running it now makes
        // RecordingFragment primary before it is read.
        host.executePendingTransactions()
        return host.primaryNavigationFragment as RecordingFragment
    }

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /**
     * Moves the clock on and runs what is due. The timer posts itself again with no delay, so
     * idle() would not return while it runs; a bounded number of tasks is run instead.
     */
    private fun advance(ms: Long) {
        // Moves the clock first so every delay ending within ms is due, then runs at most 50
        // tasks, whether timer ticks or anything else due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        repeat(50) { shadowOf(Looper.getMainLooper()).runOneTask() }
    }

    /** Runs the main looper frame by frame, for use once the timer has stopped. */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /**
     * Values are in m/s² on x, y and z; these tests put gravity on y.
     */
    private fun accel(x: Float, y: Float, z: Float) = sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, z)).build()
    )

    /** With auto-save off, records for a second and taps [stop]; returns the save dialog. */
    private fun stopIntoSaveDialog(stop: Int = R.id.stopButton): AlertDialog {
        // Auto-save off makes Stop ask through a dialog instead of saving at once.
        settings.edit().putBoolean("autoRecording", false).commit()
        val f = record()
        advance(1_000)
        f.v<View>(stop).performClick()
        // The newest dialog shown, cast to the appcompat AlertDialog so its buttons and custom
        // fields can be reached.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** The user's answer to the last permission prompt, as the system hands it back. */
    private fun answerPrompt(result: Int) {
        // Hands back the request code and permissions the activity asked with, plus one result for
        // the single permission, as the system would after the prompt.
        val request = shadowOf(controller.get()).lastRequestedPermission
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    private fun nav() = Navigation.findNavController(controller.get(), R.id.nav_host_fragment_content_main)

    /**
     * Saves go under the app's external files directory, so names such as recordings/Untitled
     * 01.txt resolve there.
     */
    private fun saved(name: String) = File(app.getExternalFilesDir(null), name)

    /**
     * The points of the chart's first data set, the only one the tests read.
     */
    private val LineChart.values get() = (data.getDataSetByIndex(0) as LineDataSet).values

    @Test
    fun timerShowsElapsedTimeAndSavesByItselfAtThreeMinutes() {
        // The timer shows seconds with one decimal and adds minutes past 60: 15 300 ms reads 15.3,
        // and 75 300 ms reads 1:15.3.
        val timer = record().v<TextView>(R.id.timerTextView)
        advance(15_300)
        assertEquals("15.3", timer.text.toString())
        advance(60_000)
        assertEquals("1:15.3", timer.text.toString())
        // 15.3 + 60 + 104.7 s makes 180 s, three minutes, where recording saves by itself and
        // opens Testdetails.
        advance(104_700)
        assertEquals(R.id.nav_Testdetails, nav().currentDestination!!.id)
        // No counter is stored, so the first untitled test is numbered 01.
        assertTrue(saved("recordings/Untitled 01.txt").exists())
    }

    @Test
    fun motionFeedsTheChartAndPicksTheArrow() {
        // Unit choice 2 labels the motion chart in ft/s².
        settings.edit().putInt("units_selection", 2).commit()
        val f = record(noise = false)
        val chart = f.v<LineChart>(R.id.LineChartMotion)
        assertEquals("ft/s²", f.v<TextView>(R.id.UnitsLabelView).text.toString())
        // Noise is off, so its live link is hidden.
        assertEquals(View.GONE, f.v<View>(R.id.liveNoiseDataLink).visibility)

        repeat(6) { accel(0f, 9.81f, 0f) } // baseline readings, not charted
        // Six readings at 9.81 set the baseline and none is charted.
        assertEquals(0, chart.values.size)
        accel(0f, 10.01f, 0f) // 0.2 above the baseline: no arrow yet
        // At 0.2 above baseline the arrows hint stays and no direction is chosen.
        assertEquals(View.VISIBLE, f.v<View>(R.id.arrows).visibility)
        accel(0f, 10.31f, 0f)
        // 0.5 above baseline chooses the up arrow and hides the hint.
        assertEquals(View.VISIBLE, f.v<View>(R.id.arrowUpImageView).visibility)
        assertEquals(View.GONE, f.v<View>(R.id.arrowDownImageView).visibility)
        assertEquals(View.GONE, f.v<View>(R.id.arrows).visibility)

        repeat(120) { accel(0f, 9.31f, 0f) } // 122 points in all; the arrow stays as chosen
        assertEquals(View.VISIBLE, f.v<View>(R.id.arrowUpImageView).visibility)
        // The chart keeps the last 100 points: 122 − 100 = 22 dropped, so the x axis starts at 22.
        assertEquals(100, chart.values.size)
        assertEquals(22f, chart.xAxis.axisMinimum)
        // 9.31 − 9.81 = −0.5, halved to −0.25.
        assertEquals(-0.25f, chart.values.last().y, 1e-4f) // charted at half scale
    }

    @Test
    fun noiseFeedsTheDecibelChartWithItsLimits() {
        val f = record(motion = false)
        // Three 100 ms steps give the noise poll at least three readings.
        repeat(3) { advance(100) }
        // Motion is off, so these events must leave the motion chart empty.
        repeat(10) { accel(0f, 9.81f, 0f) }
        val chart = f.v<LineChart>(R.id.LineChartNoise)
        assertTrue(chart.values.size >= 3)
        chart.values.forEach { assertEquals(45f, it.y, 1e-3f) } // 15 · log10(1000)
        // Two limit lines on the left axis, 90 then 30, in that order.
        assertEquals(listOf(90f, 30f), chart.axisLeft.limitLines.map { it.limit })
        assertEquals(0, f.v<LineChart>(R.id.LineChartMotion).values.size)
        assertEquals(View.GONE, f.v<View>(R.id.liveMotionDatalink).visibility)
    }

    @Test
    fun stopSavesAnUntitledTestAndOpensItsDetails() {
        // Counter 7 makes the title Untitled 07 and must end at 8.
        counter.edit().putInt("recordingCounter", 7).commit()
        val f = record()
        repeat(6) { accel(0f, 9.81f, 0f) }
        // Three readings over the 9.81 baseline; the file's first motion point holds the first of
        // them.
        repeat(3) { accel(0.5f, 10.81f, 0.2f) }
        advance(2_000)
        f.v<View>(R.id.stopButton).performClick()

        val file = saved("recordings/Untitled 07.txt")
        val lines = file.readLines()
        assertEquals("Untitled 07", lines[0])
        // The second line is a date and time in UTC: two two-digit fields, a four-digit year and a
        // clock time.
        assertTrue(lines[1], lines[1].matches(Regex("""\d\d/\d\d/\d{4} \d\d:\d\d:\d\d UTC""")))
        // Then an empty description line, a version tag and the motion headers; the next line is
        // the first point at time 0.00 with 10.81 − 9.80665 ≈ 1.00335.
        assertEquals(listOf("", "tstver.3", "MotionData:", "Time:\tData:"), lines.subList(2, 6))
        // Standard gravity, not the measured baseline, is taken off the saved values.
        assertEquals(String.format(Locale.US, "0.00\t%.6f", 10.81f - 9.80665f), lines[6])
        assertTrue(lines.contains("NoiseData:"))
        // X and Z go to a second file under recordingsXZ, each with its own header block, starting
        // at time 0.00.
        val xz = saved("recordingsXZ/Untitled 07 XZ.txt").readText()
        assertTrue(xz.startsWith("MotionDataX:\nTime:\tData:\n0.00\t"))
        assertTrue(xz.contains("\nMotionDataZ:\nTime:\tData:\n0.00\t"))
        assertEquals(8, counter.getInt("recordingCounter", 0))

        assertEquals(R.id.nav_Testdetails, nav().currentDestination!!.id)
        val args = nav().currentBackStackEntry!!.arguments!!
        // The arguments carry the title, the file's absolute path, an empty description and
        // Recording as the source.
        assertEquals("Untitled 07", args.getString("recordTitle"))
        assertEquals(file.absolutePath, args.getString("filePath"))
        assertEquals("", args.getString("description"))
        assertEquals("Recording", args.getString("sourceFragment"))
        // The date argument uses the default locale's short month name, a two-digit day and the
        // year.
        assertEquals(SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date()), args.getString("recordDate"))
        assertTrue(args.getString("motionData")!!.startsWith("Time:\tData:\n0.00\t"))
        assertTrue(args.getString("noiseData")!!.startsWith("Time:\tData:\n"))
        // Navigation runs on the fragment's parent manager; executing its pending transactions
        // lets the details screen become primary.
        val host = f.parentFragmentManager
        host.executePendingTransactions()
        assertTrue(host.primaryNavigationFragment is TestdetailsFragment)
    }

    @Test
    fun withoutAutoSaveTheDialogAsksAndAnEmptyTitleSavesAsUntitled() {
        // The stop label is a second way to stop, tried here in place of the button.
        val dialog = stopIntoSaveDialog(R.id.stopLabel)
        // Only the description is filled, so the empty title falls back to Untitled with the next
        // number.
        dialog.findViewById<EditText>(R.id.editTextDescription)!!.setText("Lift 3")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // The description lands on the third line, the one left empty when none is given.
        assertEquals("Lift 3", saved("recordings/Untitled 01.txt").readLines()[2])
        // With no counter stored, the save uses 01 and leaves 2.
        assertEquals(2, counter.getInt("recordingCounter", 0))
        assertEquals(R.id.nav_Testdetails, nav().currentDestination!!.id)
        assertEquals("Untitled 01", nav().currentBackStackEntry!!.arguments!!.getString("recordTitle"))
    }

    @Test
    fun aTestThatCannotBeWrittenIsReportedAndNotOpened() {
        val dialog = stopIntoSaveDialog()
        // A slash cannot stand in a single file name, so writing under this title fails.
        dialog.findViewById<EditText>(R.id.editTextTitle)!!.setText("Lift 3/north")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // On failure this toast shows, Recording stays on screen and the counter is never written.
        assertEquals("A critical error occurred while saving the test. Please report this issue.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_Recording, nav().currentDestination!!.id)
        assertFalse(counter.contains("recordingCounter"))
    }

    @Test
    fun noiseRecordingStartsOnceTheMicrophoneIsAllowed() {
        // Not allowed by the time Start is tapped, so Recording asks.
        val f = record(motion = false) { shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO) }
        controller.pause() // the prompt covers the screen
        // A denied microphone at start does not send the user back; Recording stays while it waits
        // for the answer.
        assertEquals(R.id.nav_Recording, nav().currentDestination!!.id)

        // Granted first, so the check that follows the answer finds the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        answerPrompt(PackageManager.PERMISSION_GRANTED)
        // Back from the prompt, the noise recording is expected to start.
        controller.resume()
        repeat(3) { advance(100) }
        assertTrue(f.v<LineChart>(R.id.LineChartNoise).values.isNotEmpty())
    }

    @Test
    fun discardSavesNothingAndGoesBack() {
        // The negative button is Discard.
        stopIntoSaveDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()

        assertEquals(R.id.nav_Newtest, nav().currentDestination!!.id)
        // Not even the recordings folder is created.
        assertFalse(saved("recordings").exists())
        assertFalse(counter.contains("recordingCounter"))
    }

    @Test
    fun leavingTheScreenWhileRecordingDiscardsIt() {
        record()
        advance(1_000)
        // Pausing mid-recording, as leaving the app would, ends the recording.
        controller.pause()

        // It returns to New test with the toolbar shown and writes no files.
        assertEquals(R.id.nav_Newtest, nav().currentDestination!!.id)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.toolbar).visibility)
        assertFalse(saved("recordings").exists())
    }
}
