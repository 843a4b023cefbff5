/*
 * Moves the report screen's one argument, "showReportDirectly", between a typed object and either
 * a Bundle or a SavedStateHandle. Both readers fall back to false when the key is missing, which
 * matches the constructor default. The writers use the same key, so a round trip yields an equal
 * object.
 */
package com.evvotro.evratix.ui.Testreport

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class TestreportFragmentArgs(
  public val showReportDirectly: Boolean = false
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("showReportDirectly", this.showReportDirectly)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("showReportDirectly", this.showReportDirectly)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TestreportFragmentArgs {
      // Setting the class loader first lets the Bundle unparcel its contents with this app's
      // classes.
      bundle.setClassLoader(TestreportFragmentArgs::class.java.classLoader)
      val __showReportDirectly : Boolean
      if (bundle.containsKey("showReportDirectly")) {
        __showReportDirectly = bundle.getBoolean("showReportDirectly")
      } else {
        __showReportDirectly = false
      }
      return TestreportFragmentArgs(__showReportDirectly)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TestreportFragmentArgs {
      val __showReportDirectly : Boolean?
      if (savedStateHandle.contains("showReportDirectly")) {
        __showReportDirectly = savedStateHandle["showReportDirectly"]
        // A key that is present but holds null is rejected instead of defaulted, because the
        // argument is a non-null boolean. For example, a handle with showReportDirectly=null
        // throws, while a handle without the key yields false.
        if (__showReportDirectly == null) {
          throw IllegalArgumentException("Argument \"showReportDirectly\" of type boolean does not support null values")
        }
      } else {
        __showReportDirectly = false
      }
      return TestreportFragmentArgs(__showReportDirectly)
    }
  }
}
