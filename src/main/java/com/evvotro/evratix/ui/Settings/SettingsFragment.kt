/*
 * Builds the settings screen and keeps its controls in step with the "Settings" SharedPreferences.
 * The units spinner stores its selected index, and each switch writes its Boolean on every change.
 * Two groups of attachment switches tie their children to a parent. Each switch gets its stored
 * state before its listener is set, so loading it does not write back. The other rows open apps
 * through intents or MainActivity, show a dialog of third-party licences in an expandable list,
 * and show the installed version name.
 */
package com.evvotro.evratix.ui.Settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evvotro.evratix.MainActivity
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentSettingsBinding
import com.evvotro.evratix.databinding.GroupItemBinding
import com.evvotro.evratix.databinding.PopupAcknowledgementsBinding
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * The screen's state lives in the preferences, not in fields, so recreating the view reloads
 * everything from storage.
 */
class SettingsFragment : Fragment() {

    /**
     * Backing property, set in onCreateView and nulled in onDestroyView, so the fragment drops the
     * old view tree when its view is destroyed.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView before any listener that reads it is set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached, because the fragment manager adds the returned view to container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        (requireActivity() as? MainActivity)?.showToolbarLogo(false)
        (requireActivity() as? MainActivity)?.setToolbarBackgroundColor(R.color.white)

        // The same "Settings" preferences the other screens read.
        sharedPreferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // Units: stored as the index into R.array.units_options, which the spinner lists.
        binding.UnitsSpinner.setSelection(sharedPreferences.getInt("units_selection", 0), false)
        // Each selection is saved with apply, which updates the in-memory preferences at once and
        // writes to disk in the background.
        binding.UnitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sharedPreferences.edit().putInt("units_selection", position).apply()
            }

            // Clearing the selection saves nothing, so the last stored index stays.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // "dont_show_again" is the opposite of the switch: on means New test shows the how-to.
        setupSwitch(binding.autoNewTestInstructionsSwitch, binding.autoNewTestInstructionsSwitchOn,
            binding.autoNewTestInstructionsSwitchOff, "dont_show_again", false, inverted = true)
        // A never-saved autoRecording reads as true, so the switch starts on.
        setupSwitch(binding.autoRecordingSwitch, binding.autoRecordingSwitchOn,
            binding.autoRecordingSwitchOff, "autoRecording", true)
        // emailAttachments also defaults to on; neither setup method links it to the pdfplots or
        // dataplots groups.
        setupSwitch(binding.emailAttachmentsSetting, binding.emailAttachmentsSwitchOn,
            binding.emailAttachmentsSwitchOff, "emailAttachments", true)

        // Attachment switches, each parent with its children, as in the details screen's popup.
        setupAttachmentSwitches(binding.pdfplots to "pdfplots",
            listOf(binding.motionplots to "motionplots", binding.noiseplots to "noiseplots"))
        // Second group: dataplots drives motiondataplots and noisedataplots the same way pdfplots
        // drives its two children.
        setupAttachmentSwitches(binding.dataplots to "dataplots",
            listOf(binding.motiondataplots to "motiondataplots", binding.noisedataplots to "noisedataplots"))

        // These casts use as rather than as?, so a host activity other than MainActivity throws
        // ClassCastException on tap.
        binding.rateApp.setOnClickListener { (requireActivity() as MainActivity).rateApp() }
        binding.tellFriend.setOnClickListener { tellFriend() }
        binding.emailSupport.setOnClickListener { emailSupport() }
        binding.website.setOnClickListener { (requireActivity() as MainActivity).visitWebsite() }
        binding.acknowledgement.setOnClickListener { showAcknowledgementsPopup() }

        // Filled once per view creation from the installed package.
        binding.versionText.text = getAppVersion()

        return root
    }

    /**
     * Loads the switch from [key] (or [default] when never saved), saves every change and shows the
     * On or Off label matching the switch. With [inverted] the stored value is the opposite.
     */
    private fun setupSwitch(
        switch: SwitchMaterial, onLabel: TextView, offLabel: TextView,
        key: String, default: Boolean, inverted: Boolean = false
    ) {
        // Worked example for dont_show_again with inverted true: a stored true gives true != true,
        // which is false, so the switch is off; a never-saved key gives the default false, and
        // false != true is true, so the switch is on.
        switch.isChecked = sharedPreferences.getBoolean(key, default) != inverted
        showOnOffLabel(onLabel, offLabel, switch.isChecked)
        // Set after isChecked, so the initial load does not trigger a save.
        switch.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean(key, isChecked != inverted).apply()
            showOnOffLabel(onLabel, offLabel, isChecked)
        }
    }

    /**
     * Exactly one of the two labels is visible at a time; GONE also frees the hidden label's
     * space.
     */
    private fun showOnOffLabel(onLabel: TextView, offLabel: TextView, isOn: Boolean) {
        onLabel.visibility = if (isOn) View.VISIBLE else View.GONE
        offLabel.visibility = if (isOn) View.GONE else View.VISIBLE
    }

    /**
     * Switches that were never saved read as on. Turning the parent on or off sets its children
     * to the same state and enables them only while it is on; the children's own listeners save
     * them.
     */
    private fun setupAttachmentSwitches(
        parent: Pair<SwitchMaterial, String>, children: List<Pair<SwitchMaterial, String>>
    ) {
        // The parent is loaded first so each child's enabled state can follow it.
        parent.first.isChecked = sharedPreferences.getBoolean(parent.second, true)
        children.forEach { (switch, key) ->
            switch.isChecked = sharedPreferences.getBoolean(key, true)
            // A child keeps its own stored value while its parent is off and is only disabled; for
            // example, with the parent off and motionplots saved true, motionplots shows checked
            // but greyed out.
            switch.isEnabled = parent.first.isChecked
            switch.setOnCheckedChangeListener { _, isChecked ->
                sharedPreferences.edit().putBoolean(key, isChecked).apply()
            }
        }
        // The children's listeners already exist, so setting a child's isChecked here fires its
        // listener and saves it. CompoundButton fires only on a real change, so a parent toggle
        // writes the parent key plus each child whose state differed.
        parent.first.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean(parent.second, isChecked).apply()
            children.forEach { (switch, _) ->
                switch.isChecked = isChecked
                switch.isEnabled = isChecked
            }
        }
    }

    private fun tellFriend() {
        // ACTION_SEND with text/plain lets any app that accepts shared text take it; the subject
        // is the app name and the text is the store listing for this package.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
            )
        }
        // The chooser always resolves, so this never throws for want of a sharing app.
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the targets to mail apps; the address travels in the
     * URI and the subject as an extra.
     */
    private fun emailSupport() {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor-site.example")).apply {
            putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} support")
        }
        // The manifest's <queries> entry for mailto makes mail apps visible to this check.
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(emailIntent)
        } else {
            // With no app to resolve the intent, a short toast replaces the launch, so
            // startActivity never runs without a handler.
            Toast.makeText(requireContext(), "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAcknowledgementsPopup() {
        // Inflated with no parent; the dialog supplies the container through setView.
        val popupBinding = PopupAcknowledgementsBinding.inflate(layoutInflater)
        // Each pair maps a library name to its licence text, which is the licence name and its
        // link separated by a newline, so each child row shows two lines.
        val libraries = listOf(
            "AndroidX (Jetpack) libraries" to APACHE_2,
            "Material Components for Android" to APACHE_2,
            "Retrofit" to APACHE_2,
            "Gson" to APACHE_2,
            "OkHttp" to APACHE_2,
            "Kotlin coroutines (kotlinx.coroutines)" to APACHE_2,
            "JTransforms" to "BSD 2-Clause License\nhttps://opensource.org/licenses/BSD-2-Clause",
            "android-gif-drawable" to "MIT License\nhttps://opensource.org/licenses/MIT",
            "openhtmltopdf" to "GNU Lesser General Public License (LGPL), version 2.1 or later\nhttps://www.gnu.org/licenses/old-licenses/lgpl-2.1.html",
            "jsoup" to "MIT License\nhttps://jsoup.org/license",
            "Apache PDFBox" to APACHE_2
        )
        popupBinding.expandableListView.setAdapter(LicenceListAdapter(libraries))

        val dialog = AlertDialog.Builder(requireContext())
            .setView(popupBinding.root)
            .create()
        // The dialog is created first because this listener needs the dialog object to dismiss it.
        popupBinding.closeButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** One group per library, each with a single child: its licence. */
    private inner class LicenceListAdapter(
        private val libraries: List<Pair<String, String>>
    ) : BaseExpandableListAdapter() {
        /**
         * Group ids are positions, and children use index 0, the only child of each group; they
         * stay stable because the list never changes after construction.
         */
        override fun getGroupCount() = libraries.size
        override fun getChildrenCount(groupPosition: Int) = 1
        override fun getGroup(groupPosition: Int) = libraries[groupPosition].first
        override fun getChild(groupPosition: Int, childPosition: Int) = libraries[groupPosition].second
        override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
        override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
        override fun hasStableIds() = true
        override fun isChildSelectable(groupPosition: Int, childPosition: Int) = false

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is rebound through GroupItemBinding; otherwise a new row is inflated
            // against parent without attaching.
            val groupBinding = convertView?.let { GroupItemBinding.bind(it) }
                ?: GroupItemBinding.inflate(layoutInflater, parent, false)
            groupBinding.groupTitle.text = getGroup(groupPosition)
            return groupBinding.root
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
            // Child rows skip the binding class and set child_detail directly, reusing convertView
            // when given.
            val view = convertView ?: layoutInflater.inflate(R.layout.child_item, parent, false)
            view.findViewById<TextView>(R.id.child_detail).text = getChild(groupPosition, childPosition)
            return view
        }
    }

    /**
     * Flags 0 asks for no extra package details; a null versionName is shown as empty text.
     */
    private fun getAppVersion(): String =
        requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName ?: ""

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding after super.onDestroyView, so the property getter throws if anything
        // touches the view afterwards.
        _binding = null
    }

    companion object {
        /**
         * Shared licence text for the Apache-licensed entries, in the same name, newline, link
         * form as the others.
         */
        private const val APACHE_2 = "Apache License 2.0\nhttps://www.apache.org/licenses/LICENSE-2.0"
    }
}
