/*
 * Carries the seven string arguments of the test-details destination and converts them to and from
 * a Bundle or a SavedStateHandle. The to-methods write each field under a key equal to its
 * property name. The from-methods read those same keys in a fixed order and build the object only
 * when all seven are present and non-null. None of the arguments has a default, so every key is
 * required. The keys must also match the ones the saved-tests directions write, or the read
 * throws.
 */
package com.evvotro.evratix.ui.Testdetails

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Every field is a required non-null String, and because this is a data class, two instances with
 * equal strings compare equal.
 */
data class TestdetailsFragmentArgs(
  public val motionData: String,
  public val noiseData: String,
  public val recordTitle: String,
  public val recordDate: String,
  public val filePath: String,
  public val sourceFragment: String,
  public val description: String
) : NavArgs {
  /**
   * Writes all seven strings into a new Bundle, the inverse of fromBundle, so
   * fromBundle(args.toBundle()) returns an equal object.
   */
  public fun toBundle(): Bundle {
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

  /**
   * Uses the same seven keys as toBundle but writes them into a new SavedStateHandle, so
   * fromSavedStateHandle on the result rebuilds an equal object.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("motionData", this.motionData)
    result.set("noiseData", this.noiseData)
    result.set("recordTitle", this.recordTitle)
    result.set("recordDate", this.recordDate)
    result.set("filePath", this.filePath)
    result.set("sourceFragment", this.sourceFragment)
    result.set("description", this.description)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TestdetailsFragmentArgs {
      // Sets the class loader before any read, so that if the bundle still has to unparcel its
      // contents, it uses this class's loader.
      bundle.classLoader = TestdetailsFragmentArgs::class.java.classLoader
      val __motionData : String?
      if (bundle.containsKey("motionData")) {
        // getString also returns null when the key holds a value that is not a String, so a
        // wrongly typed value fails the null check below instead of being converted.
        __motionData = bundle.getString("motionData")
        if (__motionData == null) {
          throw IllegalArgumentException("Argument \"motionData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"motionData\" is missing and does not have an android:defaultValue")
      }
      val __noiseData : String?
      if (bundle.containsKey("noiseData")) {
        __noiseData = bundle.getString("noiseData")
        if (__noiseData == null) {
          throw IllegalArgumentException("Argument \"noiseData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"noiseData\" is missing and does not have an android:defaultValue")
      }
      val __recordTitle : String?
      if (bundle.containsKey("recordTitle")) {
        __recordTitle = bundle.getString("recordTitle")
        if (__recordTitle == null) {
          throw IllegalArgumentException("Argument \"recordTitle\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"recordTitle\" is missing and does not have an android:defaultValue")
      }
      val __recordDate : String?
      if (bundle.containsKey("recordDate")) {
        __recordDate = bundle.getString("recordDate")
        if (__recordDate == null) {
          throw IllegalArgumentException("Argument \"recordDate\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"recordDate\" is missing and does not have an android:defaultValue")
      }
      val __filePath : String?
      if (bundle.containsKey("filePath")) {
        __filePath = bundle.getString("filePath")
        if (__filePath == null) {
          throw IllegalArgumentException("Argument \"filePath\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"filePath\" is missing and does not have an android:defaultValue")
      }
      val __sourceFragment : String?
      if (bundle.containsKey("sourceFragment")) {
        __sourceFragment = bundle.getString("sourceFragment")
        if (__sourceFragment == null) {
          throw IllegalArgumentException("Argument \"sourceFragment\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"sourceFragment\" is missing and does not have an android:defaultValue")
      }
      val __description : String?
      if (bundle.containsKey("description")) {
        __description = bundle.getString("description")
        if (__description == null) {
          throw IllegalArgumentException("Argument \"description\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"description\" is missing and does not have an android:defaultValue")
      }
      // The arguments must follow the constructor's parameter order. All seven are Strings, so
      // swapping two would still compile and would silently exchange those fields. Every local is
      // smart-cast to a non-null String here, because each null path above has already thrown.
      return TestdetailsFragmentArgs(__motionData, __noiseData, __recordTitle, __recordDate,
          __filePath, __sourceFragment, __description)
    }

    /**
     * Matches fromBundle key for key and in the same order, but reads from a SavedStateHandle,
     * where contains decides the missing-key case.
     */
    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TestdetailsFragmentArgs {
      val __motionData : String?
      if (savedStateHandle.contains("motionData")) {
        // Reads the value through the handle's typed get into a String? local; only null is
        // rejected here, and this method makes no other type check.
        __motionData = savedStateHandle["motionData"]
        if (__motionData == null) {
          throw IllegalArgumentException("Argument \"motionData\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"motionData\" is missing and does not have an android:defaultValue")
      }
      val __noiseData : String?
      if (savedStateHandle.contains("noiseData")) {
        __noiseData = savedStateHandle["noiseData"]
        if (__noiseData == null) {
          throw IllegalArgumentException("Argument \"noiseData\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"noiseData\" is missing and does not have an android:defaultValue")
      }
      val __recordTitle : String?
      if (savedStateHandle.contains("recordTitle")) {
        __recordTitle = savedStateHandle["recordTitle"]
        if (__recordTitle == null) {
          throw IllegalArgumentException("Argument \"recordTitle\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"recordTitle\" is missing and does not have an android:defaultValue")
      }
      val __recordDate : String?
      if (savedStateHandle.contains("recordDate")) {
        __recordDate = savedStateHandle["recordDate"]
        if (__recordDate == null) {
          throw IllegalArgumentException("Argument \"recordDate\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"recordDate\" is missing and does not have an android:defaultValue")
      }
      val __filePath : String?
      if (savedStateHandle.contains("filePath")) {
        __filePath = savedStateHandle["filePath"]
        if (__filePath == null) {
          throw IllegalArgumentException("Argument \"filePath\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"filePath\" is missing and does not have an android:defaultValue")
      }
      val __sourceFragment : String?
      if (savedStateHandle.contains("sourceFragment")) {
        __sourceFragment = savedStateHandle["sourceFragment"]
        if (__sourceFragment == null) {
          throw IllegalArgumentException("Argument \"sourceFragment\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"sourceFragment\" is missing and does not have an android:defaultValue")
      }
      val __description : String?
      if (savedStateHandle.contains("description")) {
        __description = savedStateHandle["description"]
        if (__description == null) {
          throw IllegalArgumentException("Argument \"description\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"description\" is missing and does not have an android:defaultValue")
      }
      // Reached only after all seven checks pass, so a handle filled by toSavedStateHandle always
      // gets this far.
      return TestdetailsFragmentArgs(__motionData, __noiseData, __recordTitle, __recordDate,
          __filePath, __sourceFragment, __description)
    }
  }
}
