package com.evvotro.evratix.ui.Savedtests

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evvotro.evratix.databinding.ItemSavedTestBinding
import java.io.File

/**
 * Shows the saved tests in the order given (newest first). The list is owned by the adapter, so
 * every change goes through it and is announced to the RecyclerView.
 */
class SavedTestsAdapter(
    private val recordings: MutableList<RecordingData>,
    private val fragment: SavedtestsFragment
) : RecyclerView.Adapter<SavedTestsAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemSavedTestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSavedTestBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recording = recordings[position]
        val testData = readTestData(recording.filePath)
        val hasMotion = hasData(testData.motionData)
        val hasNoise = hasData(testData.noiseData)

        holder.binding.titleTextView.text = recording.title
        holder.binding.dateTextView.text = recording.date
        holder.binding.recMotionOn.visibility = if (hasMotion) View.VISIBLE else View.GONE
        holder.binding.recMotionOff.visibility = if (hasMotion) View.GONE else View.VISIBLE
        holder.binding.recNoiseOn.visibility = if (hasNoise) View.VISIBLE else View.GONE
        holder.binding.recNoiseOff.visibility = if (hasNoise) View.GONE else View.VISIBLE

        holder.itemView.setOnClickListener {
            // The row may have moved since binding, so the recording is looked up again.
            val current = recordings.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
            val data = readTestData(current.filePath)
            val action = SavedtestsFragmentDirections.actionSavedtestsFragmentToTestDetailsFragment(
                motionData = data.motionData,
                noiseData = data.noiseData,
                recordTitle = current.title,
                recordDate = current.date,
                filePath = current.filePath,
                sourceFragment = "Savedtests",
                description = data.description
            )
            fragment.findNavController().navigate(action)
        }
    }

    override fun getItemCount(): Int = recordings.size

    fun isEmpty(): Boolean = recordings.isEmpty()

    // A swipe to the left deletes the test's file and its XZ companion, then the row.
    fun enableSwipeToDelete(recyclerView: RecyclerView) {
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val file = File(recordings[position].filePath)
                // Same naming as RecordingFragment: recordingsXZ/<name with " XZ.txt">.
                val xzFile = File(file.parentFile?.parentFile, "recordingsXZ/" + file.name.replace(".txt", " XZ.txt"))
                file.delete()
                xzFile.delete()
                recordings.removeAt(position)
                notifyItemRemoved(position)
                fragment.updateDeleteAllButtonState()
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }

    fun updateRecordingTitle(filePath: String, newTitle: String) {
        val index = recordings.indexOfFirst { it.filePath == filePath }
        if (index != -1) {
            recordings[index] = recordings[index].copy(title = newTitle)
            notifyItemChanged(index)
        }
    }

    fun clearRecordings() {
        recordings.clear()
        notifyDataSetChanged()
    }

    // Reads the description (third line) and the MotionData: and NoiseData: sections of a test
    // file. A missing file or section gives empty strings.
    private fun readTestData(filePath: String): TestData {
        val file = File(filePath)
        val lines = if (file.exists()) file.readLines() else emptyList()
        val motionStart = lines.indexOf("MotionData:")
        val noiseStart = lines.indexOf("NoiseData:")
        val motionEnd = if (noiseStart > motionStart) noiseStart else lines.size
        val motionData = if (motionStart >= 0) lines.subList(motionStart + 1, motionEnd).joinToString("\n").trim() else ""
        val noiseData = if (noiseStart >= 0) lines.subList(noiseStart + 1, lines.size).joinToString("\n").trim() else ""
        return TestData(motionData, noiseData, lines.getOrElse(2) { "" })
    }

    // A section holds data when it has a line besides its "Time:\tData:" header.
    private fun hasData(section: String): Boolean =
        section.lines().any { it.isNotBlank() && !it.trim().endsWith(":") }
}
