/*
 * Checks the Settings screen under Robolectric. launch() grants the microphone permission and
 * builds MainActivity, and screens are opened through the drawer menu. Each test changes a
 * control, reads the Settings preferences, and then reopens the screen or visits another one to
 * see the value used. Beyond preferences, the tests cover the link intents and their fallbacks,
 * the acknowledgements dialog, the version text and the hidden logo. launch() must run before any
 * helper, because it assigns activity.
 */
package com.evvotro.evratix

import android.content.Context
import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.evvotro.evratix.ui.Newtest.NewtestFragmentDirections
import com.evvotro.evratix.ui.Settings.SettingsFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private lateinit var activity: MainActivity

    /** Animations off: New test restarts its mic bar animation every 100 ms, so idle() would not end. */
    @Before
    fun animationsOff() = ValueAnimator.setDurationScale(0f)

    /**
     * Unlike the other screen tests, this drains the looper completely, which ends only because
     * animator durations are scaled to zero.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch() {
        // With the microphone permission New test starts no permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun prefs() = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    /**
     * The activity's primary navigation fragment is the navigation host, and its child manager's
     * primary fragment is the screen on show; the result is null while no screen is shown.
     */
    private fun currentFragment(): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Opens a screen from the drawer, as the user does, and returns its view. */
    private fun openFromDrawer(itemId: Int): View {
        // Fires the drawer item's action without opening the drawer; idling then lets the
        // resulting navigation finish before the view is read.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
        return currentFragment()!!.requireView()
    }

    /** Opens Settings after a visit to New test, so the screen is built anew from the preferences. */
    private fun reopenSettings(): View {
        openFromDrawer(R.id.nav_Newtest)
        return openFromDrawer(R.id.nav_Settings)
    }

    /**
     * Looked up by tag in the activity's fragment manager; it is null when the how-to is not
     * shown.
     */
    private fun howto() = activity.supportFragmentManager.findFragmentByTag("HowtoDialogFragment") as DialogFragment?

    private fun <T : View> View.v(id: Int): T = findViewById(id)

    /**
     * A resolver entry for the shadow package manager, so that an intent registered with it counts
     * as having an app to handle it.
     */
    private fun handler(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" }
    }

    @Test
    fun unitsAreSavedShownAgainAndUsedByRecording() {
        launch()
        // Position 2 is "Feet, Seconds", as checked below. idle() lets the spinner's selection
        // listener run before the preference is read.
        openFromDrawer(R.id.nav_Settings).v<Spinner>(R.id.UnitsSpinner).setSelection(2)
        idle()
        assertEquals(2, prefs().getInt("units_selection", 0))

        val spinner = reopenSettings().v<Spinner>(R.id.UnitsSpinner)
        assertEquals("Feet, Seconds", spinner.selectedItem)

        openFromDrawer(R.id.nav_Newtest)
        // Recording is reached through New test's own action, so it reads the units when it is
        // created.
        activity.findNavController(R.id.nav_host_fragment_content_main)
            .navigate(NewtestFragmentDirections.actionNewtestFragmentToRecordingFragment(true, false))
        // Not idle(): Recording's timer posts itself with no delay, so idling would not end
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
            .childFragmentManager.executePendingTransactions()
        // With Feet, Seconds, the recording screen labels acceleration in ft/s².
        assertEquals("ft/s²", currentFragment()!!.requireView().v<TextView>(R.id.UnitsLabelView).text)
    }

    @Test
    fun autoSaveIsSavedWithItsLabelAndShownAgain() {
        launch()
        val view = openFromDrawer(R.id.nav_Settings)
        val switch = view.v<SwitchMaterial>(R.id.autoRecordingSwitch)
        assertTrue(switch.isChecked) // on by default, as Recording reads it
        assertEquals(View.VISIBLE, view.v<TextView>(R.id.autoRecordingSwitchOn).visibility)

        switch.performClick()
        // The default passed is true, so false here proves a value was written; the screen also
        // swaps from the on label to the off label.
        assertFalse(prefs().getBoolean("autoRecording", true))
        assertEquals(View.GONE, view.v<TextView>(R.id.autoRecordingSwitchOn).visibility)
        assertEquals(View.VISIBLE, view.v<TextView>(R.id.autoRecordingSwitchOff).visibility)

        val again = reopenSettings()
        assertFalse(again.v<SwitchMaterial>(R.id.autoRecordingSwitch).isChecked)
        assertEquals(View.VISIBLE, again.v<TextView>(R.id.autoRecordingSwitchOff).visibility)
    }

    /**
     * The switch shows checked when the how-to is to appear, which means dont_show_again is false;
     * switching it off stores true.
     */
    @Test
    fun howtoSwitchDecidesWhetherNewTestShowsTheHowto() {
        launch()
        // On by default: the app starts with the how-to over New test
        howto()!!.dismiss()
        idle()
        val switch = openFromDrawer(R.id.nav_Settings).v<SwitchMaterial>(R.id.autoNewTestInstructionsSwitch)
        assertTrue(switch.isChecked)

        switch.performClick()
        assertTrue(prefs().getBoolean("dont_show_again", false))
        openFromDrawer(R.id.nav_Newtest)
        // With the flag set, New test opens no how-to.
        assertNull(howto())

        val again = openFromDrawer(R.id.nav_Settings)
        assertFalse(again.v<SwitchMaterial>(R.id.autoNewTestInstructionsSwitch).isChecked)
        assertEquals(View.VISIBLE, again.v<TextView>(R.id.autoNewTestInstructionsSwitchOff).visibility)
        // Switching it back on makes New test show the how-to again.
        again.v<SwitchMaterial>(R.id.autoNewTestInstructionsSwitch).performClick()
        openFromDrawer(R.id.nav_Newtest)
        val popup = howto()!!.requireView()

        // The how-to's own "don't show again" is the same setting, so Settings shows it off
        popup.v<CheckBox>(R.id.checkbox_dont_show_again).performClick()
        popup.v<View>(R.id.button_close).performClick()
        idle()
        // The how-to's checkbox wrote the same key, so the reopened Settings reads the switch as
        // off.
        assertFalse(openFromDrawer(R.id.nav_Settings).v<SwitchMaterial>(R.id.autoNewTestInstructionsSwitch).isChecked)
        assertTrue(prefs().getBoolean("dont_show_again", false))
    }

    /**
     * pdfplots rules motionplots and noiseplots: turning it off writes false for both and disables
     * them. motiondataplots, turned off on its own, stays enabled while dataplots stays on.
     */
    @Test
    fun attachmentSwitchesAreSavedWithParentsRulingTheirChildren() {
        launch()
        val view = openFromDrawer(R.id.nav_Settings)
        view.v<SwitchMaterial>(R.id.emailAttachmentsSetting).performClick()
        view.v<SwitchMaterial>(R.id.pdfplots).performClick()
        view.v<SwitchMaterial>(R.id.motiondataplots).performClick()

        // The keys the details screen reads
        assertFalse(prefs().getBoolean("emailAttachments", true))
        listOf("pdfplots", "motionplots", "noiseplots", "motiondataplots").forEach {
            assertFalse(it, prefs().getBoolean(it, true))
        }
        assertTrue(prefs().getBoolean("dataplots", true))

        val again = reopenSettings()
        assertFalse(again.v<SwitchMaterial>(R.id.emailAttachmentsSetting).isChecked)
        assertEquals(View.VISIBLE, again.v<TextView>(R.id.emailAttachmentsSwitchOff).visibility)
        val motionPlots = again.v<SwitchMaterial>(R.id.motionplots)
        // Both unchecked and disabled, because its parent pdfplots is off.
        assertFalse(motionPlots.isChecked || motionPlots.isEnabled)
        val motionData = again.v<SwitchMaterial>(R.id.motiondataplots)
        assertTrue(motionData.isEnabled && !motionData.isChecked)
        assertTrue(again.v<SwitchMaterial>(R.id.noisedataplots).isChecked)

        // Turning a parent on turns its children on and enables them
        again.v<SwitchMaterial>(R.id.pdfplots).performClick()
        // Switched back on together with its sibling, whose key is written as true as well.
        assertTrue(motionPlots.isChecked && motionPlots.isEnabled)
        assertTrue(prefs().getBoolean("motionplots", false) && prefs().getBoolean("noiseplots", false))
    }

    @Test
    fun eachLinkStartsItsIntent() {
        launch()
        val view = openFromDrawer(R.id.nav_Settings)
        // Registering a handler for this exact e-mail intent lets the support link start it;
        // without one, the screen shows a toast instead, as the next test shows.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor-site.example"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(mail, handler("mail"))
        // nextStartedActivity removes the intent it returns, so each call sees only the intent
        // started by its own click.
        fun clickAndGet(id: Int): Intent {
            view.v<TextView>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        val rate = clickAndGet(R.id.rateApp)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rate link tries the store app's market scheme first.
        assertEquals(Uri.parse("market://details?id=com.evvotro.evratix"), rate.data)

        // Tell a friend wraps a plain-text share of the store page in a chooser.
        val chooser = clickAndGet(R.id.tellFriend)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("https://play.google.com/store/apps/details?id=com.evvotro.evratix",
            share.getStringExtra(Intent.EXTRA_TEXT))

        val email = clickAndGet(R.id.emailSupport)
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(mail.data, email.data)

        val website = clickAndGet(R.id.website)
        assertEquals(Intent.ACTION_VIEW, website.action)
        assertEquals(Uri.parse("http://www.vendor-site.example"), website.data)
    }

    @Test
    fun withoutStoreOrMailAppTheLinksFallBack() {
        launch()
        val view = openFromDrawer(R.id.nav_Settings)
        // With activity checking on, starting an intent that no registered app resolves throws, so
        // only intents given a handler in this test can start.
        shadowOf(activity.application).checkActivities(true)
        val storePage = Uri.parse("https://play.google.com/store/apps/details?id=com.evvotro.evratix")
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, storePage), handler("browser"))

        // The market intent has no handler, so the screen opens the https store page instead,
        // which the browser entry resolves.
        view.v<TextView>(R.id.rateApp).performClick()
        assertEquals(storePage, shadowOf(activity).nextStartedActivity.data)

        view.v<TextView>(R.id.emailSupport).performClick()
        // No app handles the e-mail intent, so nothing starts, and a toast says so.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun acknowledgementsListTheLibrariesAndExpandToTheirLicences() {
        launch()
        openFromDrawer(R.id.nav_Settings).v<TextView>(R.id.acknowledgement).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<ExpandableListView>(R.id.expandableListView)
        val adapter = list.expandableListAdapter
        // Maps each library name to the text of its first child, the licence, so the asserts can
        // look libraries up by name.
        val libraries = (0 until adapter.groupCount).associate {
            adapter.getGroup(it).toString() to adapter.getChild(it, 0).toString()
        }
        assertEquals(11, libraries.size)
        assertTrue(libraries.getValue("Retrofit").startsWith("Apache License 2.0"))
        assertTrue(libraries.getValue("JTransforms").startsWith("BSD 2-Clause"))
        assertTrue(libraries.getValue("jsoup").startsWith("MIT"))
        assertTrue(libraries.getValue("openhtmltopdf").startsWith("GNU Lesser General Public License"))

        // expandGroup returns true only when the group was collapsed. The idle lets the list lay
        // out the child row that is searched below.
        assertTrue(list.expandGroup(0))
        idle()
        assertTrue(list.findViewById<TextView>(R.id.child_detail).text.startsWith("Apache License 2.0"))

        // The dialog's own close button dismisses it.
        dialog.findViewById<Button>(R.id.close_button).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun settingsHasThePlainToolbarAndTheVersion() {
        launch()
        val view = openFromDrawer(R.id.nav_Settings)
        assertTrue(currentFragment() is SettingsFragment)
        assertEquals("1.0", view.v<TextView>(R.id.versionText).text.toString())
        // Settings shows the toolbar without the logo view.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.logoView).visibility)
    }
}
