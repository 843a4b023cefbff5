/*
 * Checks the New test screen under Robolectric: the tilt readout from a fake accelerometer, the
 * two measurement toggles, the microphone level bar, the how-to dialog and the move to Recording.
 * setUp pauses the Choreographer, registers the accelerometer and resets the shared recorder level
 * before launch builds MainActivity. Tests then feed sensor events through tilt and move the clock
 * through run, since nothing advances by itself. LevelRecorder.level is static and read by the
 * recorder shadow, so setting it before launch decides the amplitude the fragment sees from the
 * start, and changing it later alters the next readings.
 */
package com.evvotro.evratix

import android.Manifest
import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.evvotro.evratix.ui.Howto.HowtoFragment
import com.evvotro.evratix.ui.Newtest.NewtestFragment
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSensor
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LevelRecorder::class])
class NewtestFragmentTest {

    /**
     * One application object per test; its shared preferences and system services are what the
     * fragment reads.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the real sensor manager, used both to register the fake accelerometer and to push
     * events to whatever listeners the fragment registered.
     */
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    /**
     * A getter, so each use fetches the preferences from the application afresh; the tests read
     * the app's dont_show_again flag from this same file.
     */
    private val settings get() = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // New test's mic meter starts a 200 ms animation every 100 ms. A running Choreographer
        // moves the clock on for each frame, so idling would never end; paused, frames come only
        // as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        // Registers the accelerometer so that the fragment's lookup of a default accelerometer
        // finds one.
        sensors.addSensor(accelerometer)
        // The level lives in a companion object and outlives each test, so it goes back to 0; at
        // 0, LevelRecorder.stop throws as a device does.
        LevelRecorder.level = 0
    }

    /**
     * By default marks the how-to as already dismissed, with commit so the flag is written before
     * setup reads it; this keeps the dialog out of tests about the screen itself.
     */
    private fun launch(howtoSeen: Boolean = true): MainActivity {
        if (howtoSeen) settings.edit().putBoolean("dont_show_again", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Looks up the nav host by its container id; its child manager's primary navigation fragment
     * is the shown screen, which these tests expect to be New test.
     */
    private fun MainActivity.newtest(): NewtestFragment = supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment_content_main)!!
        .childFragmentManager.primaryNavigationFragment as NewtestFragment

    /**
     * Null when no dialog fragment with that tag has been added.
     */
    private fun MainActivity.howto() =
        supportFragmentManager.findFragmentByTag("HowtoDialogFragment") as HowtoFragment?

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /** Runs the main looper for [ms] of clock time, a frame at a time. */
    private fun run(ms: Long = 16) = repeat((ms / 16).toInt()) {
        // Integer division drops the remainder: run(200) runs 12 frames, 192 ms of clock, and
        // run(16) exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** Phone turned by [degrees] in its own plane: gravity split between the x and y axes. */
    private fun tilt(degrees: Double, times: Int = 1) = repeat(times) {
        // Worked example: 12.5° gives x = 9.81·sin = 2.12 and y = 9.81·cos = 9.58 m/s², with z at
        // 0.
        val r = Math.toRadians(degrees)
        val values = floatArrayOf((9.81 * sin(r)).toFloat(), (9.81 * cos(r)).toFloat(), 0f)
        // Reaches every listener registered for the accelerometer at once, with no idling needed.
        sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build()
        )
    }

    @Test
    fun tiltShowsTheAngleAndLevelShowsHoldStill() {
        val f = launch().newtest()
        val angle = f.v<TextView>(R.id.textRotationAngle)
        val holdStill = f.v<TextView>(R.id.textHoldStill)
        val start = f.v<Button>(R.id.startButton)

        tilt(12.5)
        // A single reading shows straight away, with one decimal and a degree sign.
        assertEquals("12.5°", angle.text.toString())
        assertEquals(View.VISIBLE, angle.visibility)
        assertEquals(View.INVISIBLE, holdStill.visibility)
        // The background image turns by the same angle.
        assertEquals(12.5f, f.v<ImageView>(R.id.imageBG).rotation, 0.01f)
        // Start stays disabled while the phone is not level.
        assertFalse(start.isEnabled)

        tilt(0.3, times = 150) // the smoothed reading settles near 0.3°
        assertEquals(View.VISIBLE, holdStill.visibility)
        assertEquals(View.VISIBLE, f.v<TextView>(R.id.textHoldStillSecondLine).visibility)
        assertEquals(View.INVISIBLE, angle.visibility)
        assertTrue(start.isEnabled)
    }

    @Test
    fun levelEndsAtHalfADegreeAndTheTiltStopsAt45() {
        val f = launch().newtest()
        // 0.6° is just over the half-degree limit, so Start stays disabled, while 0.3° later
        // counts as level.
        tilt(0.6)
        assertEquals("0.6°", f.v<TextView>(R.id.textRotationAngle).text.toString())
        assertFalse(f.v<Button>(R.id.startButton).isEnabled)

        // 150 readings at 90° let the smoothed value climb to its ceiling; the text and
        // imageView's rotation both stop at 45°.
        tilt(90.0, times = 150)
        assertEquals("45.0°", f.v<TextView>(R.id.textRotationAngle).text.toString())
        assertEquals(45f, f.v<ImageView>(R.id.imageView).rotation, 0.01f)
    }

    @Test
    fun turningOneMeasurementOffKeepsTheOtherOn() {
        val f = launch().newtest()
        val motion = f.v<CompoundButton>(R.id.toggleMotion)
        val noise = f.v<CompoundButton>(R.id.toggleNoise)

        // With motion off the fragment unregisters itself as sensor listener, shows the off label
        // and enables Start with no level reading.
        motion.performClick()
        assertFalse(sensors.hasListener(f))
        assertEquals(View.VISIBLE, f.v<TextView>(R.id.offRotation).visibility)
        assertTrue(f.v<Button>(R.id.startButton).isEnabled)

        // Turning noise off while motion is off switches motion back on, so one measurement always
        // stays selected, and the listener comes back.
        noise.performClick()
        assertTrue(motion.isChecked)
        assertTrue(sensors.hasListener(f))
        assertEquals(View.INVISIBLE, f.v<TextView>(R.id.offRotation).visibility)

        // The rule holds the other way round: motion off now switches noise back on.
        motion.performClick()
        assertTrue(noise.isChecked)
        assertFalse(sensors.hasListener(f))
    }

    @Test
    fun micBarFollowsTheRecorderLevel() {
        // Set before launch, when the fragment sets up the meter.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        // The amplitude the recorder shadow returns from getMaxAmplitude for every reading.
        LevelRecorder.level = 2700
        val activity = launch()
        val bar = activity.newtest().v<ProgressBar>(R.id.micCheckerBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // With the permission already held, no prompt is raised.
        assertNull(shadowOf(activity).lastRequestedPermission)

        ValueAnimator.setDurationScale(0f) // animations off: the bar shows each reading at once
        // 200 ms covers at least one 100 ms poll; the test pins 55 for an amplitude of 2700 and 35
        // for 270, so a tenfold drop costs 20 on the bar.
        run(200)
        assertEquals(55, bar.progress)
        LevelRecorder.level = 270
        run(200)
        assertEquals(35, bar.progress)
    }

    @Test
    fun noiseTurnedOffBeforeAnyAudioReleasesTheMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val f = launch().newtest()
        // The recorder level is 0 from setUp, so stopping it throws; turning noise off must still
        // uncheck the toggle and leave the bar at 0.
        f.v<CompoundButton>(R.id.toggleNoise).performClick()
        assertFalse(f.v<CompoundButton>(R.id.toggleNoise).isChecked)
        assertEquals(0, f.v<ProgressBar>(R.id.micCheckerBar).progress)
    }

    @Test
    fun leavingTheScreenStopsTheMicMeter() {
        val activity = launch()
        val bar = activity.newtest().v<ProgressBar>(R.id.micCheckerBar)
        // Navigating away must stop the meter's timer, not only hide the bar.
        Navigation.findNavController(activity, R.id.nav_host_fragment_content_main).navigate(R.id.nav_Savedtests)
        run(1000) // the last meter animation ends
        // The bar is set by hand and 400 ms of frames run; any meter still polling would overwrite
        // 50.
        bar.progress = 50
        run(400)
        assertEquals(50, bar.progress)
    }

    @Test
    fun withoutThePermissionTheMicrophoneIsRequested() {
        // setUp grants nothing, so launching must ask for exactly the microphone and keep the bar
        // invisible.
        val activity = launch()
        assertArrayEquals(
            arrayOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions
        )
        assertEquals(View.INVISIBLE, activity.newtest().v<ProgressBar>(R.id.micCheckerBar).visibility)
    }

    @Test
    fun howtoShowsOnArrivalAndCloseWithoutTheBoxKeepsItComing() {
        // With the flag unset, the dialog is up as soon as the activity is set up.
        val howto = launch(howtoSeen = false).howto()!!
        assertTrue(howto.dialog!!.isShowing)

        howto.v<Button>(R.id.button_close).performClick()
        // One frame lets the dismissal's fragment transaction finish.
        run()
        assertFalse(howto.isAdded)
        // Closing without the box still writes the key, as false, so a fresh activity shows the
        // dialog again.
        assertTrue(settings.contains("dont_show_again"))
        assertFalse(settings.getBoolean("dont_show_again", true))
        // A second activity in the same application reads the same preferences.
        assertNotNull(Robolectric.buildActivity(MainActivity::class.java).setup().get().howto())
    }

    @Test
    fun howtoNextShowsStepTwoAndDontShowAgainIsSavedOnClose() {
        val howto = launch(howtoSeen = false).howto()!!
        // Step two swaps the first image for the second, adds its text and hides Next; the first
        // Close is disabled, leaving button_close2 as the way out.
        howto.v<Button>(R.id.button_next).performClick()
        assertEquals(View.GONE, howto.v<ImageView>(R.id.ivInstruction).visibility)
        assertEquals(View.VISIBLE, howto.v<ImageView>(R.id.ivInstruction2).visibility)
        assertEquals(View.VISIBLE, howto.v<TextView>(R.id.instructionsBody2).visibility)
        assertEquals(View.GONE, howto.v<Button>(R.id.button_next).visibility)
        assertFalse(howto.v<Button>(R.id.button_close).isEnabled)

        // Ticking the box before button_close2 saves true, so the next activity opens without the
        // dialog, though the screen's how-to button still brings it up.
        howto.v<CheckBox>(R.id.checkbox_dont_show_again).performClick()
        howto.v<Button>(R.id.button_close2).performClick()
        run()
        assertFalse(howto.isAdded)
        assertTrue(settings.getBoolean("dont_show_again", false))

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(again.howto())
        again.newtest().v<Button>(R.id.howToButton).performClick()
        run()
        assertTrue(again.howto()!!.dialog!!.isShowing)
    }

    @Test
    fun startOpensRecordingWithTheToggleStates() {
        val activity = launch()
        val f = activity.newtest()
        f.v<CompoundButton>(R.id.toggleNoise).performClick()
        // Noise goes off, and a 0.3° reading makes the phone level, which Start needs.
        tilt(0.3)
        f.v<Button>(R.id.startButton).performClick()

        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main)
        // The toggle states reach Recording as navigation arguments named after each toggle.
        assertEquals(R.id.nav_Recording, nav.currentDestination!!.id)
        val args = nav.currentBackStackEntry!!.arguments!!
        assertTrue(args.getBoolean("toggleMotionState"))
        assertFalse(args.getBoolean("toggleNoiseState"))
    }
}
