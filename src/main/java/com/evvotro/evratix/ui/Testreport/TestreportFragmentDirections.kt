/*
 * Builds the navigation request from the test report screen to the test details screen. It carries
 * seven required strings with no defaults, and each is stored under a Bundle key equal to its
 * field name. Callers get only the NavDirections interface from the companion factory.
 */
package com.evvotro.evratix.ui.Testreport

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotro.evratix.R

public class TestreportFragmentDirections private constructor() {
  private data class ActionTestreportToTestdetails(
    public val motionData: String,
    public val noiseData: String,
    public val recordTitle: String,
    public val recordDate: String,
    public val filePath: String,
    public val sourceFragment: String,
    public val description: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_testreport_to_testdetails

    /**
     * The Bundle is rebuilt on every read, and data class equality compares all seven strings.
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
    public
        /**
         * All parameters are Strings, so swapping two, such as recordTitle and recordDate, still
         * compiles but sends each value under the other's key.
         */
        fun actionTestreportToTestdetails(
      motionData: String,
      noiseData: String,
      recordTitle: String,
      recordDate: String,
      filePath: String,
      sourceFragment: String,
      description: String
    ): NavDirections = ActionTestreportToTestdetails(motionData, noiseData, recordTitle,
        recordDate, filePath, sourceFragment, description)
  }
}
