/*
 * Builds the navigation requests that leave the saved-tests screen. One request goes to the
 * test-details destination with seven strings, and the other goes to the new-test destination with
 * no arguments. Callers can get these requests only through the companion factories, because the
 * constructor is private.
 */
package com.evvotro.evratix.ui.Savedtests

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotro.evratix.R

class SavedtestsFragmentDirections private constructor() {
  /**
   * Keys each string in its Bundle by its property name, and these are the keys
   * TestdetailsFragmentArgs.fromBundle reads. Renaming a key on only one side makes that read
   * throw for a missing argument.
   */
  private data class ActionSavedtestsFragmentToTestDetailsFragment(
    public val motionData: String,
    public val noiseData: String,
    public val recordTitle: String,
    public val recordDate: String,
    public val filePath: String,
    public val sourceFragment: String,
    public val description: String
  ) : NavDirections {
    /**
     * Names the navigation-graph action this request follows.
     */
    public override val actionId: Int = R.id.action_savedtestsFragment_to_testDetailsFragment

    /**
     * Builds a new Bundle on every read, so changing one returned Bundle does not change later
     * reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("motionData", this.motionData)
        result.putString("noiseData", this.noiseData)
        result.putString("recordTitle", this.recordTitle)
        result.putString("recordDate", this.recordDate)
        result.putString("filePath", this.filePath)
        result.putString("sourceFragment", this.sourceFragment)
        result.putString("description", this.description)
        return result
      }
  }

  public companion object {
    public fun actionSavedtestsFragmentToTestDetailsFragment(
      motionData: String,
      noiseData: String,
      recordTitle: String,
      recordDate: String,
      filePath: String,
      sourceFragment: String,
      description: String
    ): NavDirections = ActionSavedtestsFragmentToTestDetailsFragment(motionData, noiseData,
        recordTitle, recordDate, filePath, sourceFragment, description)

    public fun actionSavedtestsToNewtest(): NavDirections =
        ActionOnlyNavDirections(R.id.action_savedtests_to_newtest)
  }
}
