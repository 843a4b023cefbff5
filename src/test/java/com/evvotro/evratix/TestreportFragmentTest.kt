/*
 * Robolectric tests that open the report form from a saved ride's details screen and check what
 * the form sends to a MockWebServer on this machine. saveRide writes a ride file, openDetails
 * builds MainActivity and navigates to the details screen with that file's series, tapVerdict
 * clicks the visible verdict card, and form, fill and send drive the dialog found by its tag. The
 * server is shared by all tests, so each test queues its own responses before the form sends, and
 * setUp drains any requests left behind. A successful send is expected to POST a password-grant
 * token request, then the lead with that token, and to set userHasSentData in AppData, after which
 * a tap opens the report popup without the form.
 */
package com.evvotro.evratix

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.evvotro.evratix.ui.Savedtests.SavedtestsFragmentDirections
import com.evvotro.evratix.ui.Testreport.TestreportFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.sin

/**
 * The form is opened from the details screen's verdict card and talks to a MockWebServer on this
 * machine, which RetrofitClient is pointed at through the "evratix.api.url" system property.
 */
@RunWith(RobolectricTestRunner::class)
class TestreportFragmentTest {

    companion object {
        // One server for the whole class: RetrofitClient reads its address only once.
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // A request nobody expected is answered at once (404) instead of waiting for a response.
            (server.dispatcher as QueueDispatcher).setFailFast(true)
            // Port 0 lets the system pick a free port, so the address is only known after start
            // and must be published after this line.
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            System.setProperty("evratix.api.url", server.url("/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.shutdown()
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val appData get() = app.getSharedPreferences("AppData", Context.MODE_PRIVATE)
    /**
     * Set only by openDetails, so every test has to call it before touching the activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // New test (the start screen) animates its mic meter on every frame; with frames paused,
        // idling ends.
        ShadowChoreographer.setPaused(true)
        // commit() writes synchronously, so the flag is stored before the activity is built in
        // openDetails.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("dont_show_again", true).commit()
        // Requests left over from an earlier test are dropped.
        while (server.takeRequest(10, TimeUnit.MILLISECONDS) != null) Unit
    }

    /** A 20 s ride saved the way RecordingFragment saves one: up at 1 m/s, then stop. */
    private fun saveRide(): File {
        // 2000 samples at steps of 0.01 s cover t = 0.00 to 19.99, the 20 s ride; Locale.US keeps
        // a decimal point in every locale, e.g. i = 150 gives "1.50" and a tab before the value.
        fun series(value: (Double) -> Double) = buildString {
            append("Time:\tData:\n")
            for (i in 0 until 2000) {
                val t = i / 100.0
                append(String.format(Locale.US, "%.2f\t%.6f\n", t, value(t)))
            }
        }
        // 1.0 from 3 to 4 s and -1.0 from 15 to 16 s, each with a ripple of amplitude 0.01, e.g. t
        // = 3.5 gives 1.0 + 0.01·sin(140).
        val motion = series { t -> (if (t in 3.0..4.0) 1.0 else if (t in 15.0..16.0) -1.0 else 0.0) + 0.01 * sin(t * 40) }
        // Noise stays between 44 and 46.
        val noise = series { t -> 45.0 + sin(t) }
        val flat = series { t -> 0.01 * sin(t * 30) }
        val dir = File(app.getExternalFilesDir(null), "recordings").apply { mkdirs() }
        val xzDir = File(app.getExternalFilesDir(null), "recordingsXZ").apply { mkdirs() }
        // The XZ companion lives in its own folder under the ride's name plus " XZ" and holds only
        // ripple for both axes.
        File(xzDir, "Ride XZ.txt").writeText("MotionDataX:\n$flat\nMotionDataZ:\n$flat\n")
        return File(dir, "Ride.txt").apply {
            writeText("Ride\n05/03/2024 10:00:00 UTC\n\ntstver.3\nMotionData:\n$motion\nNoiseData:\n$noise\n")
        }
    }

    /** Opens the saved ride's details, as the saved tests list does, and returns the details screen. */
    private fun openDetails(): Fragment {
        val file = saveRide()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findNavController(R.id.nav_host_fragment_content_main)
        // The action used below belongs to the saved tests screen, so the controller must be there
        // first or navigate rejects the action.
        nav.navigate(R.id.nav_Savedtests)
        idle()
        val lines = file.readLines()
        // Motion is every line between the two markers and noise runs to the end of the file, so
        // MotionData must come before NoiseData.
        val motion = lines.subList(lines.indexOf("MotionData:") + 1, lines.indexOf("NoiseData:")).joinToString("\n")
        val noise = lines.subList(lines.indexOf("NoiseData:") + 1, lines.size).joinToString("\n")
        nav.navigate(
            SavedtestsFragmentDirections.actionSavedtestsFragmentToTestDetailsFragment(
                motion, noise, "Ride", "Mar 05, 2024", file.absolutePath, "Savedtests", ""
            )
        )
        idle()
        // The details screen is the nav host's primary fragment; the !! makes the test fail if
        // navigation did not show it.
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
            .childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * With the main looper paused, this advances its clock by 100 ms and runs what is due; paused
     * frames keep per-frame callbacks out.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper until [done] holds; Retrofit answers on OkHttp's threads. */
    private fun idleUntil(done: () -> Boolean) {
        // A wall-clock deadline of 10 s, since responses arrive from OkHttp threads that idling
        // the looper does not drive.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    /** Taps the verdict card that the analysis shows. */
    private fun tapVerdict(details: Fragment) {
        // single() fails when both or neither card is visible, so the analysis must have settled
        // on exactly one verdict.
        val card = listOf(R.id.withinLimitsLayout, R.id.outsideLimitsLayout)
            .map { details.requireView().findViewById<View>(it) }
            .single { it.visibility == View.VISIBLE }
        card.performClick()
        idle()
    }

    /**
     * Null once the dialog has been dismissed or was never shown.
     */
    private fun form(details: Fragment) =
        details.childFragmentManager.findFragmentByTag("TestreportDialog") as TestreportFragment?

    private fun TestreportFragment.fill(firstName: String, lastName: String, email: String) {
        val v = requireView()
        v.findViewById<EditText>(R.id.editFirstName).setText(firstName)
        v.findViewById<EditText>(R.id.editLastName).setText(lastName)
        v.findViewById<EditText>(R.id.editEmail).setText(email)
        v.findViewById<EditText>(R.id.editPhone).setText("+49 30 1234567")
        v.findViewById<EditText>(R.id.editCountry).setText("Germany")
        v.findViewById<SwitchMaterial>(R.id.sendmeNewsSwitch).isChecked = true
    }

    private fun TestreportFragment.send() {
        requireView().findViewById<Button>(R.id.buttonSendEmail).performClick()
    }

    /**
     * Status 200 by default.
     */
    private fun token() = MockResponse().setBody("""{"access_token":"tok-1","token_type":"Bearer"}""")

    @Test
    fun filledFormSendsTheLeadThenTheReportOpensAndLaterTapsOpenItAtOnce() {
        // The queue is consumed in order: the token reply first, then 201 for the lead.
        server.enqueue(token())
        server.enqueue(MockResponse().setResponseCode(201))
        val details = openDetails()

        tapVerdict(details)
        form(details)!!.apply {
            fill("Ada", "Lovelace", "ada@example.org")
            send()
        }
        // The flag is awaited first; the following idle lets the dismissal and popup posted after
        // it run.
        idleUntil { appData.getBoolean("userHasSentData", false) }
        idle()

        val tokenRequest = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/oauth/token?_format=json", tokenRequest.path)
        val form = tokenRequest.body.readUtf8()
        // Pairs are checked by membership, so their order in the form body does not matter.
        listOf(
            "client_id=${TestreportFragment.CLIENT_ID}", "client_secret=${TestreportFragment.CLIENT_SECRET}",
            "grant_type=password", "username=${TestreportFragment.USERNAME}", "password=${TestreportFragment.PASSWORD}"
        ).forEach { assertTrue(it, form.split("&").contains(it)) }
        val leadRequest = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/node?_format=json", leadRequest.path)
        assertEquals("Bearer tok-1", leadRequest.getHeader("Authorization"))
        val lead = JsonParser.parseString(leadRequest.body.readUtf8()).asJsonObject
        assertEquals("Ada", lead["first_name"].asString)
        assertEquals("Lovelace", lead["last_name"].asString)
        assertEquals("ada@example.org", lead["email"].asString)
        assertEquals("+49 30 1234567", lead["phone"].asString)
        assertEquals("Germany", lead["country"].asString)
        // fill never picks an occupation, so the lead is expected to carry the list's first item.
        assertEquals(app.resources.getStringArray(R.array.occupation_items)[0], lead["occupation"].asString)
        assertTrue(lead["newsletter"].asBoolean)

        assertNull(form(details))
        val report: PopupWindow = shadowOf(app).latestPopupWindow!!
        assertTrue(report.isShowing)

        report.dismiss()
        tapVerdict(details)

        assertNull(form(details))
        // A different popup and no further request show that later taps skip the form and the
        // network.
        assertNotSame(report, shadowOf(app).latestPopupWindow)
        assertTrue(shadowOf(app).latestPopupWindow!!.isShowing)
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun emptyEmailIsRefusedAndNothingIsSent() {
        val details = openDetails()
        tapVerdict(details)
        // requestCount is cumulative across the class, so the test compares against this value
        // rather than zero.
        val before = server.requestCount

        form(details)!!.apply {
            // An email of only spaces must count as empty.
            fill("Ada", "Lovelace", "  ")
            send()
        }
        idle()
        // Gives any request started on a background thread time to reach the server before the
        // count is compared.
        Thread.sleep(200)
        idle()

        assertEquals(before, server.requestCount)
        assertEquals("Please enter your name and e-mail address.", ShadowToast.getTextOfLatestToast())
        assertNotNull(form(details))
        assertFalse(appData.getBoolean("userHasSentData", false))
    }

    @Test
    fun refusedTokenOrLeadLeavesTheFlagUnsetAndSaysSo() {
        val details = openDetails()
        tapVerdict(details)
        val form = form(details)!!
        form.fill("Ada", "Lovelace", "ada@example.org")

        // The token request is refused: no lead is sent.
        server.enqueue(MockResponse().setResponseCode(401))
        form.send()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("/oauth/token?_format=json", server.takeRequest(1, TimeUnit.SECONDS)!!.path)

        // A token, but the lead is refused.
        ShadowToast.reset()
        server.enqueue(token())
        server.enqueue(MockResponse().setResponseCode(401))
        form.send()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("/oauth/token?_format=json", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        assertEquals("/node?_format=json", server.takeRequest(1, TimeUnit.SECONDS)!!.path)

        assertEquals("Your details could not be sent. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertFalse(appData.getBoolean("userHasSentData", false))
        assertNotNull(form(details))
        // Confirms neither attempt made a request beyond those taken above.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))
    }
}
