/*
 * Drives the saved tests list under Robolectric. Each test writes recordings in the recorder's
 * two-file layout, builds MainActivity, navigates to the list, and then checks the rows and icons,
 * the arguments handed to the details screen, swipe and delete-all removal, a title update sent as
 * a fragment result, and the start button. setUp pins the time zone, locale and frame clock and
 * sets the how-to preference; tearDown restores the zone and locale. openSavedTests must run
 * before nav() or current(), because it is what assigns activity.
 */
package com.evvotro.evratix

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evvotro.evratix.ui.Savedtests.SavedtestsFragment
import org.junit.After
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SavedtestsFragmentTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val recordings get() = File(app.getExternalFilesDir(null), "recordings")
    /**
     * Holds each test's X and Z companion file as "<title> XZ.txt"; the removal tests check that
     * it is deleted along with the main file.
     */
    private val recordingsXZ get() = File(app.getExternalFilesDir(null), "recordingsXZ")
    /**
     * Assigned only by openSavedTests; nav() and current() throw until it has run.
     */
    private lateinit var activity: MainActivity
    /**
     * Taken when the instance is built, before setUp changes these JVM-wide defaults, so tearDown
     * can put them back for later tests.
     */
    private val savedZone = TimeZone.getDefault()
    private val savedLocale = Locale.getDefault()

    private val motion = "Time:\tData:\n0.00\t0.010000\n0.01\t0.020000"
    private val noise = "Time:\tData:\n0.00\t41.500000\n0.01\t42.000000"

    @Before
    fun setUp() {
        // New test (the start screen) animates its mic meter on every frame; with frames paused,
        // idling ends.
        ShadowChoreographer.setPaused(true)
        // Tokyo is UTC+9 all year, so a date shown in UTC instead of local time is caught.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        // US English gives the month abbreviations and AM/PM markers that the expected dates are
        // written in.
        Locale.setDefault(Locale.US)
        // Storing dont_show_again as true keeps the how-to popup from opening over New test when
        // the activity starts, as the settings tests show for this key.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("dont_show_again", true).commit()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(savedZone)
        Locale.setDefault(savedLocale)
    }

    /** Writes a test the way RecordingFragment saves one; an empty section holds only its header. */
    private fun saveTest(title: String, utcDate: String, motionData: String = motion, noiseData: String = noise, description: String = ""): File {
        recordings.mkdirs()
        recordingsXZ.mkdirs()
        val file = File(recordings, "$title.txt")
        // Line one is the title, line two the date with a UTC suffix, line three the description
        // and line four a version marker, followed by the MotionData and NoiseData sections, each
        // ended by a blank line.
        file.writeText("$title\n$utcDate UTC\n$description\ntstver.3\nMotionData:\n$motionData\n\nNoiseData:\n$noiseData\n\n")
        File(recordingsXZ, "$title XZ.txt").writeText("MotionDataX:\n$motionData\n\nMotionDataZ:\n$motionData\n\n")
        return file
    }

    private fun openSavedTests(): SavedtestsFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav().navigate(R.id.nav_Savedtests)
        // Runs the pending fragment transaction so the list fragment exists and is the primary
        // navigation fragment before it is fetched.
        idle()
        return current() as SavedtestsFragment
    }

    private fun nav() = activity.findNavController(R.id.nav_host_fragment_content_main)
    private fun current() = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager.primaryNavigationFragment!!
    /**
     * Runs only the tasks due in the next 100 ms of the looper clock, so it returns even while New
     * test keeps asking for frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun SavedtestsFragment.list(): RecyclerView = requireView().findViewById(R.id.recyclerViewSavedTests)
    private fun SavedtestsFragment.deleteAll(): Button = requireView().findViewById(R.id.deleteAllButton)

    /** Lays the list out and returns its row views in order. */
    private fun RecyclerView.rows(): List<View> {
        // An exact 1080 by 4000 pixel size is tall enough for every row these tests save, so each
        // adapter position gets a bound view holder. A row left off screen would make
        // findViewHolderForAdapterPosition return null, and the !! below would fail.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Rows are ordered by the date on line two, not by title or by save order. Each shown time is
     * UTC plus nine hours: 20:30 becomes 05:30 AM of the next day, 12:05 becomes 09:05 PM and
     * 08:00 becomes 05:00 PM.
     */
    @Test
    fun listShowsEveryTestNewestFirstWithTitleAndLocalDate() {
        saveTest("Lift A", "01/02/2024 08:00:00")
        saveTest("Lift C", "15/03/2024 20:30:00")
        saveTest("Lift B", "10/03/2024 12:05:00")
        saveTest("No date", "yesterday") // a second line that is no date is left out

        val rows = openSavedTests().list().rows()

        assertEquals(listOf("Lift C", "Lift B", "Lift A"), rows.map { it.text(R.id.titleTextView) })
        assertEquals(
            listOf("Mar 16, 2024 at 05:30 AM", "Mar 10, 2024 at 09:05 PM", "Feb 01, 2024 at 05:00 PM"),
            rows.map { it.text(R.id.dateTextView) }
        )
    }

    /**
     * A section holding only its header counts as not recorded. Rows come newest first, so index 0
     * is Both, 1 is Motion only and 2 is Noise only; each list reads motion on, motion off, noise
     * on, noise off.
     */
    @Test
    fun iconsTellWhetherMotionAndNoiseWereRecorded() {
        saveTest("Both", "03/03/2024 10:00:00")
        saveTest("Motion only", "02/03/2024 10:00:00", noiseData = "Time:\tData:")
        saveTest("Noise only", "01/03/2024 10:00:00", motionData = "Time:\tData:")

        val rows = openSavedTests().list().rows()

        val icons = rows.map { row ->
            listOf(R.id.rec_motion_on, R.id.rec_motion_off, R.id.rec_noise_on, R.id.rec_noise_off).map { row.shown(it) }
        }
        assertEquals(listOf(true, false, true, false), icons[0])
        assertEquals(listOf(true, false, false, true), icons[1])
        assertEquals(listOf(false, true, true, false), icons[2])
    }

    @Test
    fun tappingATestOpensItsDetailsWithItsOwnData() {
        // The older test carries different data, so handing over the wrong row's data would fail
        // the asserts below. The newer test is row 0, and its 10:00 UTC is shown as 07:00 PM.
        saveTest("Older", "01/03/2024 10:00:00", motionData = "Time:\tData:\n0.00\t9.000000", noiseData = "Time:\tData:\n0.00\t30.000000")
        val file = saveTest("Lift 7", "05/03/2024 10:00:00", description = "Main building, car 2")

        openSavedTests().list().rows()[0].performClick()
        idle()

        assertEquals(R.id.nav_Testdetails, nav().currentDestination!!.id)
        val args = nav().currentBackStackEntry!!.arguments!!
        assertEquals(motion, args.getString("motionData"))
        assertEquals(noise, args.getString("noiseData"))
        assertEquals("Lift 7", args.getString("recordTitle"))
        assertEquals("Mar 05, 2024 at 07:00 PM", args.getString("recordDate"))
        assertEquals(file.absolutePath, args.getString("filePath"))
        assertEquals("Savedtests", args.getString("sourceFragment"))
        assertEquals("Main building, car 2", args.getString("description"))
    }

    @Test
    fun swipingATestDeletesItAndItsFiles() {
        val kept = saveTest("Keep", "01/03/2024 10:00:00")
        val gone = saveTest("Gone", "05/03/2024 10:00:00")
        val fragment = openSavedTests()
        val list = fragment.list()
        val rows = list.rows()
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        // ItemTouchHelper registers itself as the list's item decoration. Its private callback is
        // read here so a swipe can be fired directly, without a touch gesture; row 0 is Gone, the
        // newer test.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback

        callback.onSwiped(list.getChildViewHolder(rows[0]), ItemTouchHelper.LEFT)

        assertFalse(gone.exists())
        assertFalse(File(recordingsXZ, "Gone XZ.txt").exists())
        assertTrue(kept.exists() && File(recordingsXZ, "Keep XZ.txt").exists())
        assertEquals(listOf("Keep"), list.rows().map { it.text(R.id.titleTextView) })
        // Delete all stays enabled while any test remains, and it is disabled once the list is
        // empty.
        assertTrue(fragment.deleteAll().isEnabled)

        callback.onSwiped(list.getChildViewHolder(list.rows()[0]), ItemTouchHelper.LEFT)

        assertFalse(kept.exists())
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(fragment.deleteAll().isEnabled)
    }

    /**
     * Delete all first shows a confirmation dialog, and only its positive button deletes. The
     * counter in recording_prefs is set to 3 beforehand so that its reset to 1 can be seen.
     */
    @Test
    fun deleteAllAfterConfirmingRemovesEveryTestAndResetsTheCounter() {
        saveTest("One", "01/03/2024 10:00:00")
        saveTest("Two", "02/03/2024 10:00:00")
        val counter = app.getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
        counter.edit().putInt("recordingCounter", 3).commit()
        val fragment = openSavedTests()

        fragment.deleteAll().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(0, recordings.listFiles()!!.size)
        assertEquals(0, recordingsXZ.listFiles()!!.size)
        assertEquals(0, fragment.list().adapter!!.itemCount)
        assertEquals(1, counter.getInt("recordingCounter", 0))
        assertFalse(fragment.deleteAll().isEnabled)
    }

    @Test
    fun deleteAllIsDisabledWhenThereAreNoTests() {
        assertFalse(openSavedTests().deleteAll().isEnabled)
    }

    @Test
    fun titleChangedOnTheDetailsScreenShowsInTheList() {
        // Two tests of the same title: only the one whose file was renamed may change.
        val renamed = saveTest("Lift", "05/03/2024 10:00:00")
        // Both files end up with "Lift" on line one: the second is saved as "Lift copy", and then
        // the first occurrence of that text, the title line, is rewritten.
        val other = File(recordings, "Lift copy.txt")
        saveTest("Lift copy", "01/03/2024 10:00:00")
        other.writeText(other.readText().replaceFirst("Lift copy", "Lift"))
        val fragment = openSavedTests()

        // What the details screen reports after saving a new title.
        fragment.parentFragmentManager.setFragmentResult(
            "updateTitle", bundleOf("newTitle" to "Lift 3, north", "newDescription" to "", "filePath" to renamed.absolutePath)
        )
        idle()

        // The renamed test is newer, so it stays first. The other is matched by file path, not by
        // its equal title, so it keeps "Lift".
        assertEquals(listOf("Lift 3, north", "Lift"), fragment.list().rows().map { it.text(R.id.titleTextView) })
    }

    @Test
    fun startNewTestOpensTheNewTestScreen() {
        openSavedTests().requireView().findViewById<Button>(R.id.startNewTestButton).performClick()
        idle()

        assertEquals(R.id.nav_Newtest, nav().currentDestination!!.id)
    }
}
