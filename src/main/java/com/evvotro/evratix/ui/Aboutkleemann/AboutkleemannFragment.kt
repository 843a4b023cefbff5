/*
 * Shows an about page as a dialog: it restyles the host toolbar when the host is MainActivity,
 * then loads a bundled HTML asset into a WebView with scripting and zoom controls off.
 */
package com.evvotro.evratix.ui.Aboutkleemann

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.evvotro.evratix.MainActivity
import com.evvotro.evratix.R

class AboutkleemannFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_aboutkleemann, container, false)
        // The as? casts below skip the toolbar changes when the host is not MainActivity.
        val webView = view.findViewById<WebView>(R.id.web_about)
        (requireActivity() as? MainActivity)?.showToolbarLogo(false)
        (requireActivity() as? MainActivity)?.setToolbarBackgroundColor(R.color.white)

        val settings = webView.settings
        settings.javaScriptEnabled = false
        settings.builtInZoomControls = false
        settings.displayZoomControls = false

        webView.loadUrl("file:///android_asset/about.html")
        return view
    }
    override fun onStart() {
        super.onStart()
        // Transparent dialog background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
