/*
 * Shows a dialog with an instructions page loaded from the app's assets into a WebView, with
 * JavaScript and zoom turned off. When the view is created, it asks the hosting activity, if that
 * is a MainActivity, to hide the toolbar logo and make the toolbar background white. Once the
 * dialog starts, its window background is made transparent.
 */
package com.evvotro.evratix.ui.Instructions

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

class InstructionsFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_instructions, container, false)

        (requireActivity() as? MainActivity)?.showToolbarLogo(false)
        (requireActivity() as? MainActivity)?.setToolbarBackgroundColor(R.color.white)

        val webView: WebView = view.findViewById(R.id.web_instructions)

        // WebView-Einstellungen konfigurieren (nur offline-fähige Features)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = false // JavaScript deaktivieren
        webSettings.builtInZoomControls = false // Zoom deaktivieren
        webSettings.displayZoomControls = false // Zoom-Buttons deaktivieren

        // Lokale HTML-Datei aus assets laden
        webView.loadUrl("file:///android_asset/instructions.html")

        return view
    }

    override fun onStart() {
        super.onStart()
        // Set the dialog window background to transparent
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
