/*
 * Drives MainActivity under Robolectric through its navigation drawer, its store and website
 * entries and its two web pages. Each test starts with launch, which grants the microphone
 * permission and idles the main looper so the start screen settles before any check.
 * openFromDrawer fires a drawer menu item and idles again, and destination and currentFragment
 * then read the navigation controller and the nested fragment managers to see which screen is
 * shown. Activities the app starts are read back from the activity's shadow, not really launched.
 */
package com.evvotro.evratix

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.evvotro.evratix.ui.Aboutkleemann.AboutkleemannFragment
import com.evvotro.evratix.ui.Instructions.InstructionsFragment
import com.evvotro.evratix.ui.Newtest.NewtestFragment
import com.evvotro.evratix.ui.Savedtests.SavedtestsFragment
import com.evvotro.evratix.ui.Settings.SettingsFragment
import com.google.android.material.navigation.NavigationView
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The web store page for this package; the test gives it a browser handler, so opening it
     * always resolves.
     */
    private val storePage = Uri.parse("https://play.google.com/store/apps/details?id=com.evvotro.evratix")
    /**
     * The store app's scheme for the same package; it resolves only once a handler is registered
     * for it, and that decides which of the two URIs Rate this app opens.
     */
    private val market = Uri.parse("market://details?id=com.evvotro.evratix")

    /**
     * Animations off, as for UI tests on a device: New test restarts its mic bar animation every
     * 100 ms, so with animations on the frames never stop and idle() never ends.
     */
    @Before
    fun animationsOff() = ValueAnimator.setDurationScale(0f)

    /**
     * Runs every task already due on the main looper without moving the clock, so it returns once
     * nothing more is queued for now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds MainActivity through create, start and resume, then idles so the start screen is
     * attached before the test looks at it.
     */
    private fun launch(): MainActivity {
        // With the microphone permission New test starts no permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Id of the navigation destination now shown, or null while the controller has none.
     */
    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment_content_main).currentDestination?.id

    /**
     * The activity's primary navigation fragment is the nav host, and the host's own primary
     * navigation fragment is the screen on show; either step yields null if nothing is attached
     * yet.
     */
    private fun MainActivity.currentFragment(): Fragment? =
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /**
     * Fires the menu item as a tap would, through the navigation view's item listener rather than
     * its views, then idles so the fragment transaction finishes before the caller checks the
     * screen.
     */
    private fun MainActivity.openFromDrawer(itemId: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /**
     * A resolve entry for a made-up package, enough for the package manager shadow to treat an
     * intent as handled; the activity name is the package name plus .Main.
     */
    private fun handler(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" }
    }

    @Test
    fun startsOnNewTestWithTheLogo() {
        val activity = launch()

        assertEquals(R.id.nav_Newtest, activity.destination())
        assertTrue(activity.currentFragment() is NewtestFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logoView).visibility)
    }

    @Test
    fun drawerOpensAndEachEntryOpensItsScreen() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's drawer button (the only ImageButton of the toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // One second of clock time lets the drawer's open animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll() // the drawer slides in as it draws, which Robolectric does not do
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))

        // The list ends on New test, so each entry is reached from another screen and the last
        // step proves the way back to the start screen.
        listOf(
            R.id.nav_Savedtests to SavedtestsFragment::class.java,
            R.id.nav_Settings to SettingsFragment::class.java,
            R.id.nav_Instructions to InstructionsFragment::class.java,
            R.id.nav_Aboutkleemann to AboutkleemannFragment::class.java,
            R.id.nav_Newtest to NewtestFragment::class.java
        ).forEach { (item, screen) ->
            activity.openFromDrawer(item)
            assertEquals(item, activity.destination())
            assertTrue(screen.isInstance(activity.currentFragment()))
        }
    }

    @Test
    fun rateThisAppOpensTheStoreAppOrElseTheStorePage() {
        val activity = launch()
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // being recorded, so the first click passes only if the app falls back to the web page
        // when the market URI has no handler.
        shadowOf(activity.application).checkActivities(true)
        val packageManager = shadowOf(activity.packageManager)
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, storePage), handler("browser"))
        val rate = activity.findViewById<View>(R.id.rate_this_app)

        // No store app: market: is not handled, so the web page opens
        rate.performClick()
        // nextStartedActivity takes the intent off the queue, so the next read sees only what the
        // second click starts.
        assertEquals(storePage, shadowOf(activity).nextStartedActivity.data)

        // Once a store app handles market URIs, the same click must prefer it over the web page.
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, market), handler("store"))
        rate.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(market, started.data)
    }

    @Test
    fun visitOurWebsiteOpensTheBrowser() {
        val activity = launch()

        activity.findViewById<View>(R.id.visit_our_website).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("http://www.vendor-site.example"), started.data)
    }

    @Test
    fun aboutAndInstructionsShowTheirPageUnderThePlainToolbar() {
        val activity = launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)

        listOf(
            Triple(R.id.nav_Aboutkleemann, R.id.web_about, "about.html"),
            Triple(R.id.nav_Instructions, R.id.web_instructions, "instructions.html")
        ).forEach { (item, webViewId, page) ->
            // From New test (logo, grey toolbar) each time, so each page's screen must change it
            activity.openFromDrawer(R.id.nav_Newtest)
            activity.openFromDrawer(item)
            // The web view sits in the screen fragment's own view, not the activity layout, so it
            // is found through currentFragment.
            val webView = activity.currentFragment()!!.requireView().findViewById<WebView>(webViewId)

            // Pages load from the app's assets, so each asset name maps to an android_asset file
            // URL.
            assertEquals("file:///android_asset/$page", shadowOf(webView).lastLoadedUrl)
            // Script stays off for both pages.
            assertFalse(webView.settings.javaScriptEnabled)
            // Reads the packaged asset itself, checking it is a real HTML page with a top heading
            // and not only that a load was asked for.
            assertTrue(activity.assets.open(page).bufferedReader().readText().contains("<h1>"))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.logoView).visibility)
            // The cast holds only if the background is a plain colour drawable, and its colour
            // must be the white resource.
            assertEquals(ContextCompat.getColor(activity, R.color.white), (toolbar.background as ColorDrawable).color)
        }
    }
}
