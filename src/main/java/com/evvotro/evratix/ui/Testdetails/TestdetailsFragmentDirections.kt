/*
 * Builds the navigation request from the test details screen to the test report screen. It carries
 * one boolean, "showReportDirectly", which defaults to false. The private action class can only be
 * reached through the companion factory.
 */
package com.evvotro.evratix.ui.Testdetails

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotro.evratix.R

public class TestdetailsFragmentDirections private constructor() {
  private data class ActionToTestreport(
    public val showReportDirectly: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_to_testreport

    /**
     * A new Bundle is built on every read, so changes to a returned Bundle never reach the action.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("showReportDirectly", this.showReportDirectly)
        return result
      }
  }

  public companion object {
    public fun actionToTestreport(showReportDirectly: Boolean = false): NavDirections =
        ActionToTestreport(showReportDirectly)
  }
}
