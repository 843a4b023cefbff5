/*
 * Presents a two-step how-to dialog that covers the screen. onCreateView fills the text from
 * inline HTML, swaps in static images on some devices, and wires the buttons. The don't-show-again
 * checkbox only updates a field. onDismiss writes that field to the "Settings" preferences under
 * "dont_show_again", so every way of closing the dialog saves it. It depends on onCreateView
 * having set sharedPreferences first.
 */
package com.evvotro.evratix.ui.Howto

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentHowtoBinding
import evratix.evratix.app.ui.DeviceUtils

class HowtoFragment : DialogFragment() {

    private var _binding: FragmentHowtoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if anything touches it
     * outside that span.
     */
    private val binding get() = _binding!!
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Starts false and is replaced by the stored value in onCreateView before the checkbox shows
     * it.
     */
    private var dontShowAgain = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHowtoBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // On MIUI with Android 12 (API 31/32), use static instruction images
        val isMiui = DeviceUtils.isMiui()
        val isAndroid12 = Build.VERSION.SDK_INT == Build.VERSION_CODES.S ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2
        if (isMiui && isAndroid12) {
            binding.ivInstruction.setImageResource(R.drawable.instruction1_static)
            binding.ivInstruction2.setImageResource(R.drawable.instruction2_static)
        }
        sharedPreferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Setup the howto text with proper formatting
        val htmlText = """
            <strong>Preparation</strong> <br><br>
            <ul>
                <li>Use the icons at the bottom left of the screen to choose which data to collect. The app can collect motion and/or noise data.</li>
                <li>Hold the device against the elevator cabin wall and adjust uprightness with the help of the built-in inclinometer. When the device is upright, the Hold Still message will appear. Hold the device still from now on.</li>
                <li>Tap on Start and then start the elevator.</li>
            </ul> <br>
            <strong>Data Acquisition</strong> <br><br>
            <ul>
                <strong><li></strong>Keep holding the device still while the elevator moves. As soon as it stops, tap on Stop to end data recording.</li>
                <strong><li></strong>Provide a name to save the test and see the results. If <strong>Auto-Save</strong> has been turned on in <strong>Settings,</strong> the test will be automatically saved under a generic name (you can modify this later through <strong>Saved Tests).</strong></li>
            </ul>
        """

        // FROM_HTML_MODE_COMPACT separates block elements with single newlines. The raw string's
        // indentation vanishes because HTML parsing folds whitespace.
        val htmlSpanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
        binding.textHowtoPreparation.text = htmlSpanned
        // Lets any link spans in the text respond to taps.
        binding.textHowtoPreparation.movementMethod = LinkMovementMethod.getInstance()

        val checkboxDontShowAgain = binding.root.findViewById<CheckBox>(R.id.checkbox_dont_show_again)
        val btnClose = binding.root.findViewById<View>(R.id.button_close)
        val btnClose2 = binding.root.findViewById<View>(R.id.button_close2)

        // Read before the listener is attached, so setting isChecked here does not fire it.
        dontShowAgain = sharedPreferences.getBoolean("dont_show_again", false)
        checkboxDontShowAgain.isChecked = dontShowAgain
        // Only the field changes here; nothing is stored until dismissal.
        checkboxDontShowAgain.setOnCheckedChangeListener { _, isChecked ->
            dontShowAgain = isChecked
        }
        btnClose.setOnClickListener {
            dismiss()
        }
        btnClose2.setOnClickListener {
            dismiss()
        }
        // A one-way switch: afterwards the first close button stays disabled, only button_close2
        // closes the dialog, and no control returns to step 1.
        binding.buttonNext.setOnClickListener {
            // Switch to step 2 layout elements
            binding.ivInstruction.visibility = View.GONE
            binding.instructionsBody.visibility = View.GONE
            binding.buttonClose.isEnabled = false
            binding.buttonClose.alpha = 0.5f
            binding.ivInstruction2.visibility = View.VISIBLE
            binding.instructionsBody2.visibility = View.VISIBLE
            binding.buttonClose2.visibility = View.VISIBLE
            binding.buttonNext.visibility = View.GONE
            // 0xFF888888 exceeds Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the low 32
            // bits, giving -7829368, an opaque grey with alpha FF.
            binding.buttonClose.setTextColor(0xFF888888.toInt())
        }

        return root
    }
    override fun onStart() {
        super.onStart()
        // Make the dialog fill the entire screen (like full-screen)
        dialog?.window?.setLayout(
            android.view.WindowManager.LayoutParams.MATCH_PARENT,
            android.view.WindowManager.LayoutParams.MATCH_PARENT
        )
        // Replaces the default dialog frame so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // commit writes synchronously before returning, so the flag is stored by the time
        // onDismiss ends.
        sharedPreferences.edit().putBoolean("dont_show_again", dontShowAgain).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not keep the destroyed views.
        _binding = null
    }
}
