/*
 * Builds the navigation action from the recording screen to the test-details screen, passing seven
 * strings as arguments: motion and noise data, title, date, file path, description and the source
 * fragment. The data class is private, so the companion factory is the only way to create it, and
 * callers see it only as NavDirections.
 */
package com.evvotro.evratix.ui.Recording

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotro.evratix.R

public class RecordingFragmentDirections private constructor() {
  private data class ActionRecordingFragmentToTestDetailsFragment(
    public val motionData: String,
    public val noiseData: String,
    public val recordTitle: String,
    public val recordDate: String,
    public val filePath: String,
    public val description: String,
    public val sourceFragment: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_recordingFragment_to_testDetailsFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        // A new Bundle is built on every read of arguments, so changes to one returned Bundle
        // never reach later reads.
        val result = Bundle()
        result.putString("motionData", this.motionData)
        result.putString("noiseData", this.noiseData)
        result.putString("recordTitle", this.recordTitle)
        result.putString("recordDate", this.recordDate)
        result.putString("filePath", this.filePath)
        result.putString("description", this.description)
        result.putString("sourceFragment", this.sourceFragment)
        return result
      }
  }

  public companion object {
    /**
     * All seven parameters are Strings, so swapped arguments still compile; keep the order exact.
     */
    public fun actionRecordingFragmentToTestDetailsFragment(
      motionData: String,
      noiseData: String,
      recordTitle: String,
      recordDate: String,
      filePath: String,
      description: String,
      sourceFragment: String,
    ): NavDirections = ActionRecordingFragmentToTestDetailsFragment(motionData, noiseData,
        recordTitle, recordDate, filePath, description, sourceFragment)
  }
}
