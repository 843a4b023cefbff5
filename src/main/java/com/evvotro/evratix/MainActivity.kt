/*
 * Sets up the app's navigation shell: onCreate inflates the binding, makes the toolbar the action
 * bar, and ties the drawer, NavigationView and action bar to one NavController. The listed
 * destinations count as top level, so they show the drawer toggle instead of an up arrow.
 * onSupportNavigateUp reuses appBarConfiguration, so it needs onCreate to have built it first.
 * Fragments call showToolbarLogo and setToolbarBackgroundColor to restyle the shared toolbar.
 */
package com.evvotro.evratix

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.evvotro.evratix.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    /**
     * Built once in onCreate; it is lateinit, so reading it before then throws.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear() // Drop saved state so nothing is restored
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the forced light mode is already in place when the delegate
        // applies its theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)



        binding.appBarMain.toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.kleemannblue))
        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_Newtest, R.id.nav_Savedtests, R.id.nav_Settings, R.id.nav_Instructions, R.id.nav_Aboutkleemann, R.id.nav_Recording, R.id.nav_Howto, R.id.nav_Testdetails
            )
        ).setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false } // Fallback reports up navigation as not handled
            .build()
        // Needs the support action bar set above, or there is no bar for the title and drawer
        // icon.
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Sync NavigationView with NavController
        navView.setupWithNavController(navController)
        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Find the footer TextViews
        val rateThisApp = navView.findViewById<TextView>(R.id.rate_this_app)
        val visitWebsite = navView.findViewById<TextView>(R.id.visit_our_website)

        // Set click listeners
        rateThisApp.setOnClickListener { rateApp() }

        visitWebsite.setOnClickListener { visitWebsite() }

        // Show logo in toolbar by default
        showToolbarLogo(true)
        // Called after setContentView because both helpers look their views up in the inflated
        // layout.
        setToolbarBackgroundColor(R.color.kleemanngrey)
    }

    // The app's store page, also opened from Settings
    fun rateApp() {
        // The store listing is keyed by the running package name.
        val appPackageName: String = packageName
        val rateIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackageName")
        )
        // NO_HISTORY keeps the store screen out of history once it is left, and NEW_DOCUMENT with
        // MULTIPLE_TASK start it in its own task instead of on this app's stack.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            // If no app handles the market: scheme, the ActivityNotFoundException branch sends the
            // same id to the web listing.
            startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    fun visitWebsite() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"))
        startActivity(browserIntent)
    }

    // Utility methods for controlling toolbar logo and background from fragments
    fun showToolbarLogo(show: Boolean) {
        val logoView = findViewById<ImageView>(R.id.logoView)
        // findViewById returns null when the current layout lacks the id, and ?. then does
        // nothing; GONE also removes the logo's space from the layout.
        logoView?.visibility = if (show) ImageView.VISIBLE else ImageView.GONE
    }

    fun setToolbarBackgroundColor(@DrawableRes colorResId: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The resource is set as the background drawable, so a color resource id becomes a solid
        // fill.
        toolbar?.setBackgroundResource(colorResId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // At a top-level destination NavigationUI opens the drawer, and elsewhere it pops the back
        // stack. When it does neither, the fallback listener's false passes control to the default
        // up handling.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp()
    }
}
