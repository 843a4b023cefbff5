package com.evvotro.evratix.ui.Testdetails

import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.util.Log
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import java.io.File
import kotlin.math.abs

class TestdetailsFragment : Fragment() {
    private lateinit var filePath: String

    private lateinit var sharedPreferences: SharedPreferences
    private val TAG = "TestdetailsFragment"
    private var motionDataX: String = ""
    private var motionDataZ: String = ""

    private val speedEntries = mutableListOf<Entry>()

    private fun getDistanceUnit(unit: String): String {
        return when (unit) {
            "Meters, Seconds" -> "m"
            "Meters, Minutes" -> "m"
            "Feet, Seconds" -> "ft"
            "Feet, Minutes" -> "ft"
            else -> "m"
        }
    }

    private fun getJerkUnit(distanceUnit: String): String {
        // Keys are the combined unit setting labels, the same ones getDistanceUnit matches;
        // unknown labels fall back to m/s³.
        return when (distanceUnit) {
            "Meters, Seconds" -> "m/s³"
            "Meters, Minutes" -> "km/m³"
            "Feet, Seconds" -> "ft/s³"
            "Feet, Minutes" -> "mil/m³"
            else -> "m/s³"
        }
    }

    private fun saveSwitchState(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        // apply() writes asynchronously, so the value is visible in memory at once but may not be
        // on disk yet.
        editor.apply()
    }

    private fun loadSwitchState(key: String): Boolean {
        // Switches that were never saved read as on.
        return sharedPreferences.getBoolean(key, true) // Default to true for all keys
    }

    private fun getAppVersion(): String {
        // Any failure, including a detached fragment in requireContext(), yields the fallback text
        // instead of throwing.
        return try {
            val packageInfo: PackageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            "Version ${packageInfo.versionName}"
        } catch (e: Exception) {
            "Version not available"
        }
    }

    private fun loadXZData() {
        try {
            val mainFile = File(filePath)
            if (!mainFile.exists()) {
                Log.e(TAG, "Main file does not exist.")
                return
            }

            // Example: ".../<dir>/run.txt" maps to "<grandparent>/recordingsXZ/run XZ.txt". Every
            // ".txt" in the name is replaced.
            val xzFileName = mainFile.name.replace(".txt", " XZ.txt")
            val xzFilePath = File(mainFile.parentFile?.parentFile, "recordingsXZ/$xzFileName")

            if (!xzFilePath.exists()) {
                Log.e(TAG, "XZ data file does not exist.")
                return
            }

            // Read MotionDataX and MotionDataZ sections
            motionDataX = readDataFromFileSection(xzFilePath, "MotionDataX:") ?: ""
            motionDataZ = readDataFromFileSection(xzFilePath, "MotionDataZ:") ?: ""

            Log.d(TAG, "Successfully loaded XZ data")
            Log.d(TAG, "X data size: ${motionDataX.lines().size}")
            Log.d(TAG, "Z data size: ${motionDataZ.lines().size}")
        } catch (e: Exception) {
            Log.e(TAG, "Error loading XZ data: ${e.message}")
            // Both sections are cleared together so X and Z data never come from different loads.
            motionDataX = ""
            motionDataZ = ""
        }
    }

    private fun readDataFromFileSection(file: File, sectionName: String): String? {
        val result = StringBuilder()
        var isInSection = false

        file.forEachLine { line ->
            when {
                // The header line contains the section name and a colon, so this branch must come
                // before the colon check.
                line.contains(sectionName) -> {
                    isInSection = true
                }
                // Lines containing a colon after the header are never appended.
                line.contains(":") && isInSection -> {
                    return@forEachLine // End of section
                }
                isInSection && line.isNotEmpty() -> {
                    result.append(line).append("\n")
                }
            }
        }

        return result.toString().trim()
    }

    private fun calculateTimesSinglePass(
        accelerationEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        samplingRate: Double,
        distanceTotal: Float
    ): TimeBoundaries {
        // Filter a copy of the acceleration data; the result is not used further
        applyBandPassFilter(ArrayList(accelerationEntries), samplingRate, true)

        // Calculate max speed
        val speedValues = speedEntries.map { it.y.toDouble() }
        // maxOf throws on an empty list, so the speed entries must not be empty.
        val maxSpeed = speedValues.maxOf { abs(it) }
        val distanceValues = distanceEntries.map { it.y.toDouble() }

        // T0 - first time speed reaches 0.02, shifted back by 0.5 s
        val startSpeedIndex = speedValues.indexOfFirst { abs(it) >= 0.02 }.coerceAtLeast(0)
        // Example at 100 Hz: index 120 gives 1.2 s - 0.5 = 0.7 s; anything under 0.5 s clamps to
        // 0.
        val timeT0 = (startSpeedIndex * 1.0 / samplingRate - 0.5).coerceAtLeast(0.0)
        if (startSpeedIndex == 0) {
            Log.w(TAG, "Warning: Could not find a valid speed index for T0 calculation. Using default timeT0 = $timeT0")
        }

        // T1 - first time distance reaches 0.5m
        val indexT1 = distanceValues.indexOfFirst { abs(it) >= 0.5 }.coerceAtLeast(0)
        val timeT1 = indexT1 * (1.0 / samplingRate)

        // T2 - first time distance reaches totalDistance - 0.5m, one sample earlier
        val targetT2 = abs(distanceTotal) - 0.5
        val indexT2 = distanceValues.indexOfFirst { abs(it) >= targetT2 }.coerceAtLeast(0)
        // A target that is never reached gives index 0, so timeT2 becomes -1 / samplingRate.
        val timeT2 = (indexT2 - 1) * 1.0 / samplingRate

        // T3 - full distance for high speeds, 98% otherwise
        val isMaxSpeedHigh = maxSpeed > 1.5
        val maxDistanceToUse = abs(distanceTotal) * (if (isMaxSpeedHigh) 1.0 else 0.98)
        val distanceT3 = distanceValues.indexOfFirst { abs(it) >= maxDistanceToUse }.coerceAtLeast(0)
        // If the distance target is never reached, T3 falls back to 95% of the sample count.
        val finalDistanceT3 = if (distanceT3 == 0) (distanceEntries.size * 0.95).toInt() else distanceT3
        val timeT3 = (finalDistanceT3 - 1) * 1.0 / samplingRate

        // Acc0 - first speed close to max speed between T0 and T2
        val targetSpeed = maxSpeed - 0.01
        var indexAcc0 = (timeT0 * samplingRate).toInt()
        var searchStart = (timeT2 * samplingRate).toInt()
        // If no sample exceeds targetSpeed, indexAcc0 stays at the T0 sample.
        for (i in indexAcc0 until searchStart) {
            if (abs(speedValues[i]) > targetSpeed) {
                indexAcc0 = i
                break
            }
        }
        // Acc0 is moved 0.4 s later and Acc1 0.4 s plus one sample earlier; at 100 Hz that is 40
        // samples.
        val shiftPointsFlieg = (samplingRate * 0.4).toInt()
        val timeAcc0 = (indexAcc0 + shiftPointsFlieg) * 1.0 / samplingRate

        // Acc1 - last speed close to max speed, searched backwards from T3
        var indexAcc1 = (timeT3 * samplingRate).toInt()
        if (!isMaxSpeedHigh) {
            // For lower speeds the backward Acc1 search may run down to T1 instead of stopping at
            // T2.
            searchStart = (timeT1 * samplingRate).toInt()
        }
        if (searchStart <= indexAcc1) {
            for (i in indexAcc1 downTo searchStart) {
                if (abs(speedValues[i]) > targetSpeed) {
                    indexAcc1 = i
                    break
                }
            }
        }
        val timeAcc1 = (indexAcc1 - shiftPointsFlieg - 1) * 1.0 / samplingRate

        Log.d("TIMES", """
        Using processed motion data:
        Total distance calculated: ${distanceValues.last()}
        Total distance expected: $distanceTotal
        Time boundaries:
        T0: $timeT0 (at 0.01m)
        T1: $timeT1 (at 0.5m)
        T2: $timeT2 (at ${distanceTotal - 0.5}m)
        T3: $timeT3 (at ${distanceTotal * 0.98}m)
        MaxSpeed: $maxSpeed, TargetSpeed: $targetSpeed
        Acc0: $timeAcc0, Acc1: $timeAcc1
    """.trimIndent())

        return TimeBoundaries(timeT0, timeT1, timeT2, timeT3, timeAcc0, timeAcc1)
    }

    /**
     * Returns 0.0 for an out-of-range or inverted window, or when every sample in it is zero.
     */
    private fun calculateA95ForAxisNew(vibrationData: DoubleArray, Acc0: Int, Acc1: Int): Double {
        if (Acc0 < 0 || Acc1 >= vibrationData.size || Acc0 > Acc1) return 0.0

        // Get all non-zero values in exact range
        val relevantData = vibrationData.sliceArray(Acc0..Acc1)
            .filter { it != 0.0 }

        // If no data in range, return 0
        if (relevantData.isEmpty()) return 0.0

        // Sort values and take 95th percentile
        val sorted = relevantData.sorted()
        // Nearest-rank percentile. 20 values give ceil(19.0) - 1 = 18, the 19th smallest; 1 value
        // gives index 0.
        val index = Math.ceil(sorted.size * 0.95).toInt() - 1

        return if (index >= 0 && index < sorted.size) {
            sorted[index]
        } else {
            0.0
        }
    }

    private fun calculateTimesNew(
        accelerationEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        samplingRate: Double,
        distanceTotal: Float
    ): TimeBoundaries {
        // Filter a copy of the acceleration data; the result is not used further
        applyBandPassFilter(ArrayList(accelerationEntries), samplingRate, true)

        val speedValues = speedEntries.map { it.y.toDouble() }
        val distanceValues = distanceEntries.map { it.y.toDouble() }

        var timeT0 = 0.0
        var timeT1 = 0.0
        var timeT2 = 0.0
        var timeT3 = 0.0
        var timeAcc0 = 0.0
        var timeAcc1 = 0.0

        // A second pass uses the full distance for T3 and starts the Acc1 search at T2
        var repeat = true
        var iteration = 0
        var useFullDistance = false

        while (repeat) {
            iteration++

            // T0 - first time speed reaches 0.02, shifted back by 0.5 s if possible
            val startSpeedIndex = speedValues.indexOfFirst { abs(it) >= 0.02 }.coerceAtLeast(0)
            val sampleTime = 1.0 / samplingRate
            timeT0 = startSpeedIndex * sampleTime
            // Unlike the single-pass version, the 0.5 s shift is skipped rather than clamped. At
            // 100 Hz, index 30 keeps T0 = 0.3 s.
            if (timeT0 - 0.5 >= 0.0) {
                timeT0 -= 0.5
            }
            if (startSpeedIndex == 0) {
                Log.w(TAG, "Warning: Could not find a valid speed index for T0 calculation. Using default timeT0 = $timeT0")
            }

            // T1 - first time distance reaches 0.5m
            val indexT1 = distanceValues.indexOfFirst { abs(it) >= 0.5 }.coerceAtLeast(0)
            timeT1 = indexT1 * sampleTime

            // T2 - first time distance reaches totalDistance - 0.5m, else the last index below it
            val targetT2 = abs(distanceTotal) - 0.5
            var indexT2 = distanceValues.indexOfFirst { abs(it) >= targetT2 }.coerceAtLeast(0)
            // If the target is never reached, falls back to the last sample at or below it.
            if (indexT2 == 0) {
                indexT2 = distanceValues.indexOfLast { abs(it) <= targetT2 }.coerceAtLeast(0)
            }
            timeT2 = (indexT2 - 1) * sampleTime

            // T3 - 98% of the distance, full distance in the second pass
            val maxDistanceToUse = if (useFullDistance) {
                abs(distanceTotal).toDouble()
            } else {
                abs(distanceTotal) * 0.98
            }
            var indexT3 = distanceValues.indexOfFirst { abs(it) >= maxDistanceToUse }.coerceAtLeast(0)
            if (indexT3 == 0) {
                indexT3 = (distanceEntries.size * 0.95).toInt()
            }
            timeT3 = (indexT3 - 1) * sampleTime

            // Acc0 - first speed close to max speed between T0 and T2
            val maxSpeed = speedValues.maxOf { abs(it) }
            val targetSpeed = maxSpeed - 0.01
            val startAcc0 = (timeT0 * samplingRate).toInt()
            val indexT2Samples = (timeT2 * samplingRate).toInt()
            // Clamped so the forward search cannot run past the speed data.
            val endAcc0 = minOf(indexT2Samples, speedValues.size)
            var indexAcc0 = startAcc0
            for (i in startAcc0 until endAcc0) {
                if (abs(speedValues[i]) > targetSpeed) {
                    indexAcc0 = i
                    break
                }
            }
            val shiftPointsFlieg = (samplingRate * 0.4).toInt()
            timeAcc0 = (indexAcc0 + shiftPointsFlieg) * 1.0 / samplingRate

            // Acc1 - last speed close to max speed, searched backwards from T3
            val startAcc1 = (timeT3 * samplingRate).toInt()
            // The +1 excludes the T1 (or, in the second pass, T2) sample itself from the backward
            // search.
            val searchEnd = (if (useFullDistance) indexT2Samples else (timeT1 * samplingRate).toInt()) + 1
            var indexAcc1 = startAcc1
            for (i in startAcc1 downTo searchEnd) {
                // The bounds check keeps indices from the time-to-sample round trip inside
                // speedValues.
                if (i >= 0 && i < speedValues.size && abs(speedValues[i]) > targetSpeed) {
                    indexAcc1 = i
                    break
                }
            }
            timeAcc1 = (indexAcc1 - shiftPointsFlieg - 1) * 1.0 / samplingRate

            // Runs at most a second pass. It happens only when max speed exceeds 1.5 and the first
            // pass gives Acc1 not at least 2 s after Acc0.
            if (iteration < 2 && !(timeAcc0 < timeAcc1 && timeAcc1 - timeAcc0 >= 2.0) && abs(maxSpeed) > 1.5) {
                repeat = true
                useFullDistance = true
            } else {
                repeat = false
            }

            Log.d("TIMES", """
        Using processed motion data:
        Total distance calculated: ${distanceValues.last()}
        Total distance expected: $distanceTotal
        Time boundaries:
        T0: $timeT0 (at 0.01m)
        T1: $timeT1 (at 0.5m)
        T2: $timeT2 (at ${distanceTotal - 0.5}m)
        T3: $timeT3 (at ${distanceTotal * 0.98}m)
        MaxSpeed: $maxSpeed, TargetSpeed: $targetSpeed
        Acc0: $timeAcc0, Acc1: $timeAcc1
    """.trimIndent())
        }

        return TimeBoundaries(timeT0, timeT1, timeT2, timeT3, timeAcc0, timeAcc1)
    }

    private fun applyBiquadFilter(values: DoubleArray, coeffs: DoubleArray): DoubleArray {
        val result = DoubleArray(values.size)
        var x1 = 0.0 // x[n-1]
        var x2 = 0.0 // x[n-2]
        var y1 = 0.0 // y[n-1]
        var y2 = 0.0 // y[n-2]

        for (i in values.indices) {
            val x = values[i]
            val y = coeffs[0] * x + coeffs[1] * x1 + coeffs[2] * x2 - coeffs[3] * y1 - coeffs[4] * y2
            result[i] = y
            x2 = x1
            y2 = y1
            x1 = x
            y1 = y
        }

        return result
    }

    private fun applyIIRFilter(values: DoubleArray, coeffs: DoubleArray) {
        val filtered = DoubleArray(values.size)

        // Filters in place. The first two outputs stay 0.0, so arrays shorter than three samples
        // come back all zeros.
        for (i in 2 until values.size) {
            filtered[i] = coeffs[0] * values[i] + coeffs[1] * values[i-1] +
                    coeffs[2] * values[i-2] - coeffs[3] * filtered[i-1] -
                    coeffs[4] * filtered[i-2]
        }

        System.arraycopy(filtered, 0, values, 0, values.size)
    }

    /**
     * Collects the extreme value of each same-sign half-wave between Acc0 and Acc1 (inclusive),
     * then the swing from each stored peak to the next one. An invalid range or empty array yields
     * all-zero lists and 0.0.
     */
    private fun fillPeakValues(values: DoubleArray, Acc0: Int, Acc1: Int): VibrationData {
        // Verify values array
        if (values.size == 0 || Acc0 >= values.size || Acc0 < 0 || Acc1 >= values.size || Acc0 > Acc1) {
            return VibrationData(
                MutableList(values.size) { 0.0 },
                MutableList(values.size) { 0.0 },
                0.0
            )
        }

        // Initialize tempresult arrays
        val tempresult = DoubleArray(values.size) { 0.0 }
        val tempdiff = DoubleArray(values.size) { 0.0 }

        var currentVal = values[Acc0]
        var isNegative = currentVal < 0.0

        // PEAK VALUES
        var peakIdx = Acc0
        var i = Acc0 + 1

        while (i <= Acc1) {
            if (isNegative) {
                // Looking for minimum
                while (i <= Acc1 && values[i] < 0.0) {
                    if (values[i] < currentVal) {
                        peakIdx = i
                        currentVal = values[i]
                    }
                    i++
                }
            } else {
                // Looking for maximum
                while (i <= Acc1 && values[i] >= 0.0) {
                    if (values[i] > currentVal) {
                        peakIdx = i
                        currentVal = values[i]
                    }
                    i++
                }
            }

            // Store peak of the finished half-wave
            tempresult[peakIdx] = currentVal
            // Stops before the toggle so values[i] is never read past Acc1. The last half-wave is
            // stored even when it is cut off by Acc1.
            if (i > Acc1) break

            // Toggle sign for next iteration
            isNegative = !isNegative
            currentVal = values[i]
            peakIdx = i
        }

        // PEAK-TO-PEAK VALUES
        var maxPeakToPeak = 0.0
        // Each peak is paired only with the next stored peak and measured as a positive swing.
        // Example: +2.0 then -1.0 gives 3.0 at the first peak's index.
        for (k in Acc0..Acc1) {
            if (tempresult[k] != 0.0) {
                for (j in (k+1)..Acc1) {
                    if (tempresult[j] != 0.0) {
                        // Calculate peak-to-peak difference
                        if (tempresult[k] < 0.0) {
                            tempdiff[k] = tempresult[j] - tempresult[k]
                        } else {
                            tempdiff[k] = tempresult[k] - tempresult[j]
                        }

                        // Update max peak-to-peak
                        if (tempdiff[k] > maxPeakToPeak) {
                            maxPeakToPeak = tempdiff[k]
                        }
                        break
                    }
                }
            }
        }

        return VibrationData(
            tempresult.toMutableList(),
            tempdiff.toMutableList(),
            maxPeakToPeak
        )
    }
}
