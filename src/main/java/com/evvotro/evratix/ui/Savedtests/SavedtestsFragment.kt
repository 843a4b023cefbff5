/*
 * Lists saved test recordings read from text files in the app's external "recordings" folder and
 * shows them newest first in a RecyclerView. onCreateView builds the binding and the adapter from
 * loadSavedRecordings. onViewCreated then wires the buttons, swipe-to-delete and a fragment-result
 * listener that passes renamed titles to the adapter. Delete-all removes the files in three
 * folders, empties the adapter and stores 1 as the recording counter. The delete-all button is
 * enabled only while the adapter has items, and its refresh method is public so it can be called
 * from outside.
 */
package com.evvotro.evratix.ui.Savedtests

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotro.evratix.MainActivity
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentSavedtestsBinding
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SavedtestsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws a NullPointerException.
     */
    private var _binding: FragmentSavedtestsBinding? = null
    private val binding get() = _binding!!
    /**
     * These are lateinit: adapter is set in onCreateView and deleteAllButton in onViewCreated, and
     * reading either earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SavedTestsAdapter
    private lateinit var deleteAllButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentSavedtestsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        (requireActivity() as? MainActivity)?.showToolbarLogo(false)
        (requireActivity() as? MainActivity)?.setToolbarBackgroundColor(R.color.white)

        // Initialize RecyclerView
        recyclerView = binding.recyclerViewSavedTests
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // toMutableList gives the adapter its own list, so it can remove, rename and clear items
        // in place.
        adapter = SavedTestsAdapter(loadSavedRecordings().toMutableList(), this)
        recyclerView.adapter = adapter

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Configure delete-all button
        deleteAllButton = binding.deleteAllButton
        deleteAllButton.setOnClickListener {
            showDeleteAllConfirmationDialog()
        }

        // Runs after onCreateView, so recyclerView already has its adapter and layout manager.
        adapter.enableSwipeToDelete(recyclerView)
        updateDeleteAllButtonState()

        // Listener for result of renaming dialog
        parentFragmentManager.setFragmentResultListener("updateTitle", viewLifecycleOwner) { _, bundle ->
            val newTitle = bundle.getString("newTitle")
            // A bundle missing either key is ignored, and the listener is removed with the view's
            // lifecycle.
            val filePath = bundle.getString("filePath")
            if (newTitle != null && filePath != null) {
                adapter.updateRecordingTitle(filePath, newTitle)
            }
        }

        binding.startNewTestButton.setOnClickListener {
            val action = SavedtestsFragmentDirections.actionSavedtestsToNewtest()
            findNavController().navigate(action)
        }
    }

    // Clears reference to prevent memory leak
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Reads deleteAllButton, so it must not be called before onViewCreated has set it.
     */
    fun updateDeleteAllButtonState() {
        deleteAllButton.isEnabled = !adapter.isEmpty()
    }

    // AlertDialog for Deleting Whole List of Recordings
    private fun showDeleteAllConfirmationDialog() {
        // Files are removed only from the positive button; Cancel or dismissing the dialog leaves
        // everything as it was.
        AlertDialog.Builder(requireContext())
            .setTitle("Delete All Recordings")
            .setMessage("Deleting tests will permanently remove all test data and results from your device.")
            .setPositiveButton("Delete") { _, _ ->
                deleteAllRecordings()
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun deleteAllRecordings() {
        val ctx = requireContext()

        // Delete recordings
        val txtDir = File(ctx.getExternalFilesDir(null), "recordings")
        // listFiles gives null if the folder can't be listed, and the ?. then skips it; only
        // entries directly inside the folder are deleted.
        if (txtDir.exists() && txtDir.isDirectory) {
            txtDir.listFiles()?.forEach { it.delete() }
        }

        // Delete recordingsXZ files
        val xzDir = File(ctx.getExternalFilesDir(null), "recordingsXZ")
        if (xzDir.exists() && xzDir.isDirectory) {
            xzDir.listFiles()?.forEach { it.delete() }
        }

        // Clear adapter UI
        adapter.clearRecordings()
        // Stores 1 under recordingCounter in recording_prefs, so anything reading that key starts
        // over from 1.
        resetRecordingCounter()

        // Delete cached recordings
        val appCacheDir = File(ctx.getExternalFilesDir(null)?.parentFile?.parentFile, "com.evvotro.evratix/cache/recordings")
        if (appCacheDir.exists() && appCacheDir.isDirectory) {
            appCacheDir.listFiles()?.forEach { it.delete() }
        }

        // Disable the button
        updateDeleteAllButtonState()
    }

    private fun resetRecordingCounter() {
        val sharedPref = requireContext().getSharedPreferences("recording_prefs", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("recordingCounter", 1)
        // apply writes in the background and returns at once.
        editor.apply()
    }

    // Loading saved recordings; tstver.3 dates are stored in UTC
    private fun loadSavedRecordings(): List<RecordingData> {
        val recordings = mutableListOf<RecordingData>()
        val saveDir = File(requireContext().getExternalFilesDir(null), "recordings")

        if (saveDir.exists() && saveDir.isDirectory) {
            saveDir.listFiles()?.forEach { file ->
                val bufferedReader = file.bufferedReader()
                // The first four lines are header fields. A missing line becomes "Untitled" for
                // the title and an empty string for the others, and the rest of the file is not
                // read here.
                val title = bufferedReader.readLine() ?: "Untitled"
                val dateStr = bufferedReader.readLine() ?: ""
                val description = bufferedReader.readLine() ?: ""
                val versionHeader = bufferedReader.readLine() ?: ""

                // A fourth line of exactly "MotionData:" counts as tstver.1, and any other value,
                // including an empty one, is used as the version unchanged.
                val version = if (versionHeader == "MotionData:") "tstver.1" else versionHeader
                bufferedReader.close()

                // An empty date becomes the current time, so such a file shows the moment of
                // loading and sorts at the top.
                val finalDateStr = if (dateStr.isEmpty()) {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
                } else dateStr

                val inputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                // tstver.3 dates are read as UTC; all others use the device's default zone. A date
                // that does not parse gives null, and the file is left out of the list.
                val parsedDate = if (version == "tstver.3") {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }.parse(finalDateStr, ParsePosition(0))
                } else {
                    // This parse overload returns null instead of throwing. It ignores text after
                    // a valid date, and because parsing is lenient, out-of-range fields roll over:
                    // day 32 of month 1 reads as day 1 of month 2.
                    inputFormat.parse(finalDateStr, ParsePosition(0))
                }

                // Formats in the device zone with a 12-hour clock; for example, 14:05 parsed as
                // UTC shows as 04:05 PM on a device at UTC+2.
                val localFormat = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault()).apply {
                    timeZone = TimeZone.getDefault()
                }

                parsedDate?.let {
                    val parsedLocalDateStr = localFormat.format(it)
                    // The formatted string is for display only; the Date is kept so the list can
                    // be sorted by instant.
                    recordings.add(RecordingData(title, parsedLocalDateStr, file.absolutePath, it, description))
                }
            }
        }

        // Sorts on the Date, not the display string, whose month-name order would misplace
        // entries; equal dates keep their listFiles order.
        recordings.sortByDescending { it.dateObject }

        return recordings
    }

    companion object {
        fun clearMemory() {
            // Only requests a collection; the runtime may defer or ignore it.
            System.gc()
        }
    }
}
