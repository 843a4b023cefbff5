/*
 * Builds the navigation action from the new-test screen to the recording screen, carrying the
 * motion and noise toggle states as Boolean arguments.
 */
package com.evvotro.evratix.ui.Newtest

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotro.evratix.R

public class NewtestFragmentDirections private constructor() {
  private data class ActionNewtestFragmentToRecordingFragment(
    public val toggleMotionState: Boolean,
    public val toggleNoiseState: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_newtestFragment_to_recordingFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The keys must match the argument names the recording destination reads, so renaming one
        // here alone breaks the handoff.
        result.putBoolean("toggleMotionState", this.toggleMotionState)
        result.putBoolean("toggleNoiseState", this.toggleNoiseState)
        return result
      }
  }

  public companion object {
    public fun actionNewtestFragmentToRecordingFragment(toggleMotionState: Boolean,
        toggleNoiseState: Boolean): NavDirections = ActionNewtestFragmentToRecordingFragment(
        toggleMotionState, toggleNoiseState)
  }
}
