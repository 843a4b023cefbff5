package com.evvotro.evratix.ui.Testdetails

import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.github.mikephil.charting.data.Entry
import com.evvotro.evratix.R
import java.io.File
import kotlin.math.abs
import evratix.evratix.app.TestReport
import org.jtransforms.fft.DoubleFFT_1D

class TestdetailsFragment : Fragment() {

    private lateinit var filePath: String
    private val kMinTimeForRCF : Float = 0F
    private var jerkMin: Double = 0.0
    private var jerkMax: Double = 0.0
    private lateinit var editDescription: EditText
    private val TAG: String = ""
    private var newTitle: String = ""
    private var isFirstEdit = false
    private var motionDataX: String = ""
    private var motionDataZ: String = ""
    private val speedEntries: List<Entry> = ArrayList()



    private fun DSPCalculateSoundMaxAndEq(
        soundData: List<Entry>,
        sampleRate: Double,
        timeT1: Double,
        timeT2: Double
    ): Pair<Double, Double> {

        if (soundData.isEmpty()) return Pair(0.0, 0.0)

        val dt = 1.0 / sampleRate
        // Starting at 0 means an all-negative window reports a maximum of 0.
        var maxSPL = 0.0
        var meanSPL = 0.0
        var count = 0

        for (i in soundData.indices) {
            // Time is taken from the index and sampleRate, not from entry.x. With 100 Hz, T1 = 1 s
            // and T2 = 2 s, indices 100..200 count, 101 values.
            val t = i * dt
            val value = soundData[i].y.toDouble()

            // Zeitfenster check
            if (t > timeT2) break
            if (t < timeT1) continue

            // Peak
            if (value > maxSPL) maxSPL = value

            // Arithmetisches Mittel der Pegelwerte
            meanSPL += value
            count++
        }

        // This is a plain arithmetic mean of the level values, not an energy average. An empty
        // window gives 0.
        val leq = if (count > 0) meanSPL / count else 0.0

        return Pair(maxSPL, leq)
    }

    private fun performNewDSPAnalysis(
        filteredMotionEntries: List<Entry>,
        speedEntries: List<Entry>,
        distanceEntries: List<Entry>,
        filteredNoiseEntries: List<Entry>
    ){
        val sampleRate = 100.0
        val totalDistance = distanceEntries.lastOrNull()?.y ?: 0f

        val timeBounds = calculateTimesNew(filteredMotionEntries, speedEntries, distanceEntries, sampleRate, totalDistance)
        val theseusEntries = parseDataString(getMotionData(), false)
        val motionDataXEntries = parseDataString(this.motionDataX, true)
        val motionDataZEntries = parseDataString(this.motionDataZ, true)

        // Remove the mean from each axis
        val processedTheseusEntries = adjustMotionDataByRemovingAverage(ArrayList(theseusEntries))
        val processedXEntries = adjustMotionDataByRemovingAverage(ArrayList(motionDataXEntries))
        val processedZEntries = adjustMotionDataByRemovingAverage(ArrayList(motionDataZEntries))

        val isTestValid = isValid(distanceEntries, timeBounds.timeAcc0, timeBounds.timeAcc1)

        //////////////////////////////DSP VORVERARBEITUNG////////////////////////////////////


        /// S1 Theseus Y Berechnung mit Theseus
        val N1 = processedTheseusEntries.size
        val M1 = N1 / 2
        // DoubleFFT_1D of size M runs complexForward on 2*M doubles read as interleaved
        // real/imaginary pairs, so the N samples become M complex points; for N = 1000 that is 500
        // points, and with odd N the last sample is left out.
        val fttS1 = DoubleFFT_1D( M1.toLong())
        val signal1 = DoubleArray(N1)
        processedTheseusEntries.forEachIndexed { index, entry -> signal1[index] = entry.y.toDouble() }

        fttS1.complexForward(signal1)
        // Every real and imaginary part of the spectrum is halved before the weighting filters run
        // over it.
        for (i in 0 until N1) signal1[i] /= 2

        // ISO-Bewertung
        val S1 = applyISOWeighting(signal1, "Y", timeBounds, N1)
        // complexInverse with scaling on also divides by M and overwrites S1 in place, so S1 holds
        // the inverse result from here on.
        fttS1.complexInverse( S1, true) // !!! komplexe Inverse und für 1d


        ///S2 Theseus X Berechnung
        val N2 = processedXEntries.size
        val M2 = N2 / 2
        val fttS2 = DoubleFFT_1D(M2.toLong())
        val signal2 = DoubleArray(N2)
        processedXEntries.forEachIndexed { index, entry -> signal2[index] = entry.y.toDouble() }

        fttS2.complexForward(signal2)
        for (i in 0 until N2) signal2[i] /= 2


        val S2 = applyISOWeighting(signal2, "X", timeBounds, N2)
        fttS2.complexInverse( S2, true)



        ///S3 Theseus Z Berechnung mit Theseus
        val N3 = processedZEntries.size
        val M3 = N3 / 2

        //DoubleFFT_1D is used for calculating Fourier coefficients
        val fttS3 = DoubleFFT_1D(M3.toLong())
        val signal3 = DoubleArray(N3)
        processedZEntries.forEachIndexed { index, entry -> signal3[index] = entry.y.toDouble() }

        fttS3.complexForward(signal3)
        for (i in 0 until N3) signal3[i] /= 2

        val S3 = applyISOWeighting(signal3, "Z", timeBounds, N3)
        fttS3.complexInverse( S3, true)

        /////////////////////////////// DSPANALYSE PEAKTOPEAK WERTE AUS FOURIER KOEFFIZIEN//////////////////////
        val y1 = (timeBounds.timeAcc0 * sampleRate).toInt()
        val y2 = (timeBounds.timeAcc1 * sampleRate).toInt()

        val x1 = (timeBounds.timeT1 * sampleRate).toInt()
        val x2 = (timeBounds.timeT2 * sampleRate).toInt()


        this.vibrationDataY = fillPeakValues(S1, y1, y2)
        this.vibrationDataX = fillPeakValues(S2, x1, x2)
        this.vibrationDataZ = fillPeakValues(S3, x1, x2)

        //A95 mit peak to peak werten
        val A95y = calculateA95ForAxisNew(vibrationDataY.peakToPeak.toDoubleArray(), y1, y2)
        val A95x = calculateA95ForAxisNew(vibrationDataX.peakToPeak.toDoubleArray(), x1, x2)
        val A95z = calculateA95ForAxisNew(vibrationDataZ.peakToPeak.toDoubleArray(), x1, x2)


        val SprecActual: Double
        val SprecActualeq: Double
        if(filteredNoiseEntries.isNotEmpty()) {
            val soundResult =
                DSPCalculateSoundMaxAndEq(
                    filteredNoiseEntries,
                    sampleRate,
                    timeBounds.timeT1,
                    timeBounds.timeT2
                )
            SprecActual = soundResult.first
            SprecActualeq = soundResult.second
        }
        else{

            SprecActual = 0.0
            SprecActualeq = 0.0
        }
        // The entry with the largest magnitude is chosen, but its signed value is kept, so
        // downward runs give a negative maxSpeed.
        val maxSpeed = speedEntries.maxByOrNull { kotlin.math.abs(it.y) }?.y ?: 0f

        // Use maximum speeds
        val kcom_pos = comfortLimitForSpeed(maxSpeed, false)
        val kcomA = comfortLimitForSpeed(maxSpeed, true)

        val lastDistance = distanceEntries.lastOrNull()?.y ?: 0f


            updateLayouts(
                isTestValid,
                rcfIsGood(
                    maxSpeed = maxSpeed,
                    a95PeakToPeakX = A95x,
                    a95PeakToPeakY = A95y,
                    a95PeakToPeakVertZ = A95z,
                    hasRCFResults = true,
                    soundMax = SprecActual,
                    movingUp = lastDistance > 0
                )
            )

        val (accelMean, decelMean, accelDecelMaxValues) = dspCalculateAccelerationMeans(
            motionEntriesY = filteredMotionEntries,
            speedEntries = speedEntries,
            maxSpeed = maxSpeed.toDouble(),

            )
        // On a first edit the stored title and description are used; otherwise the edited values
        // are used.
        val title = if (isFirstEdit) this.getRecordTitle() else this.newTitle
        val date = getRecordDate()


        val note = if (isFirstEdit) this.getRecordDescription() else this.editDescription.text.toString()

        // Create a TestReport
        val testReport = TestReport(

            // Test-Informationen
            title,
            date,
            note,


            // Beschleunigungen (Multi-Achsen-Vektoren):
            this.vibrationDataX.maxPeakToPeak,
            this.vibrationDataY.maxPeakToPeak,
            this.vibrationDataZ.maxPeakToPeak,
            A95x,
            A95y,
            A95z,

            // Geschwindigkeiten (Single-Achse):
            maxSpeed, // Maximale Geschwindigkeit
            kcom_pos,
            kcomA,


            // Zeiten und Zustände:
            lastDistance > 0,
            this.jerkMin,
            this.jerkMax,

            // Beschleunigungs- und Verzögerungswerte:
            accelDecelMaxValues.first,
            accelDecelMaxValues.second,
            accelMean,
            decelMean,

            //Sound Calc
            isSprchValid = filteredNoiseEntries.isNotEmpty(),
            soundLevelMax = SprecActual,
            soundLevelEq = SprecActualeq
        )

        // Save the report
        TestReport.setReport(testReport)

    }

    private fun rcfIsGood(
        maxSpeed: Float,
        a95PeakToPeakX: Double,
        a95PeakToPeakY: Double,
        a95PeakToPeakVertZ: Double,
        hasRCFResults: Boolean,
        soundMax: Double,
        movingUp: Boolean,

        ): Boolean {

            // The only call in this class passes true, so this early return is not taken from
            // there.
            if (!hasRCFResults) return false

            val commulatedx = comfortLimitForSpeed(maxSpeed, false)
            val commulatedxadj = adjuster(a95PeakToPeakX* 100, "a95x", movingUp)
            val commulatedxadj1 = adjuster(a95PeakToPeakY* 100, "a95y", movingUp)
            // Peak-to-peak values are scaled by 100 before adjusting. Horizontal fails when the
            // limit is below half of either adjusted value.
            if (commulatedx < commulatedxadj * 0.5 || commulatedx < commulatedxadj1 * 0.5) return false


            val commulatedVert = comfortLimitForSpeed(
                maxSpeed,
                isVertical = true
            )
            // Vertical fails when the limit is below twice the adjusted value, a stricter factor
            // than the horizontal half.
            if (commulatedVert < adjuster(a95PeakToPeakVertZ* 100, "a95z", movingUp) * 2.0) return false

            val commulatedZ = comfortLimitForSpeed(
                maxSpeed,
                isVertical = false,
                isSound = true
            ) // Geräuschgrenze
            // Sound fails when its limit is below the raw peak level; no scaling is applied here.
            if (commulatedZ < soundMax) return false

        return true

    }
    fun isValid(
        distanceEntries: List<Entry>,
        timeAcc0: Double,
        timeAcc1: Double
    ): Boolean {


        if (getMotionData().isEmpty() ) return false


        val theseusEntries =
            parseDataString(getMotionData())
        if (theseusEntries.isEmpty()) return false


        // The last motion entry must have an x of at least 5.
        if ((theseusEntries.lastOrNull()?.x?: 0F) < 5f) return false


        // The index is timeAcc1 * 100, so distanceEntries must hold more than that many entries or
        // get throws.
        val distTimed =
            distanceEntries[(timeAcc1 * 100).toInt()]
        if (kotlin.math.abs(distTimed.y) < 2) return false


        // kMinTimeForRCF is 0, so this reduces to timeAcc0 < timeAcc1.
        return timeAcc0 < timeAcc1 && (timeAcc1 - timeAcc0) >= kMinTimeForRCF
    }

    /**
     * Filtering runs only for indices start..end, taken as seconds times 100 (e.g. timeAcc0 = 1.5
     * s gives start 150). Entries outside that window stay zero, so every stage starts from zero
     * history at start. Y runs four second-order stages over the acceleration window; X and Z run
     * three stages over timeT0..timeT3.
     */
    private fun applyISOWeighting(
        data: DoubleArray,
        axis: String,
        timeBoundaries: TimeBoundaries,
        dataLength: Int
    ): DoubleArray {
        // ISO weighting filter coefficients
        val A1 = doubleArrayOf(1.0, -1.964460580205232, 0.965081173899135)
        val B1 = doubleArrayOf(0.982385438526092, -1.964770877052183, 0.982385438526092)
        val A2 = doubleArrayOf(1.0, -1.142980502539901, 0.412801598096189)
        val B2 = doubleArrayOf(0.067455273889072, 0.134910547778144, 0.067455273889072)
        val A3 = doubleArrayOf(0.307678186142884, 0.173511913298119, -0.134166272844765)
        val B3 = doubleArrayOf(1.0, -0.951635762312256, 0.298659588908495)
        val A4 = doubleArrayOf(0.965062522012834, -1.765210706911645, 0.819828736400682)
        val B4 = doubleArrayOf(1.0, -1.755390227688329, 0.794711737636831)

        // Calculate start and end indices based on time boundaries
        val start = if (axis == "Y") (timeBoundaries.timeAcc0 * 100).toInt() else (timeBoundaries.timeT0 * 100).toInt()
        val end = if (axis == "Y") (timeBoundaries.timeAcc1 * 100).toInt() else (timeBoundaries.timeT3 * 100).toInt()

        val w1 = DoubleArray(dataLength)
        val w2 = DoubleArray(dataLength)
        val w3 = DoubleArray(dataLength)
        val result = DoubleArray(dataLength)

        // Apply weighting filters; each stops at the end of the data
        if (start <= end) {
            // W1: Filter B2 and A2
            for (i in start..end) {
                if (i >= dataLength) break
                // The input terms data[i-1] and data[i-2] read real samples even before start,
                // while the w1 feedback terms there are still zero.
                w1[i] = B2[0] * data[i] +
                        B2[1] * (if (i > 0) data[i-1] else 0.0) +
                        B2[2] * (if (i > 1) data[i-2] else 0.0) -
                        A2[1] * (if (i > 0) w1[i-1] else 0.0) -
                        A2[2] * (if (i > 1) w1[i-2] else 0.0)
            }
        }

        if (start <= end) {
            // W2: Filter B1 and A1
            for (i in start..end) {
                if (i >= dataLength) break
                w2[i] = B1[0] * w1[i] +
                        B1[1] * (if (i > 0) w1[i-1] else 0.0) +
                        B1[2] * (if (i > 1) w1[i-2] else 0.0) -
                        A1[1] * (if (i > 0) w2[i-1] else 0.0) -
                        A1[2] * (if (i > 1) w2[i-2] else 0.0)
            }
        }

        if (start <= end) {
            // W3: Filter A3 and B3
            for (i in start..end) {
                if (i >= dataLength) break
                w3[i] = A3[0] * w2[i] +
                        A3[1] * (if (i > 0) w2[i-1] else 0.0) +
                        A3[2] * (if (i > 1) w2[i-2] else 0.0) -
                        B3[1] * (if (i > 0) w3[i-1] else 0.0) -
                        B3[2] * (if (i > 1) w3[i-2] else 0.0)
            }
        }

        if (axis == "Y") {
            // For Y axis, apply additional filter A4 and B4
            if (start <= end) {
                for (i in start..end) {
                    if (i >= dataLength) break
                    result[i] = A4[0] * w3[i] +
                            A4[1] * (if (i > 0) w3[i-1] else 0.0) +
                            A4[2] * (if (i > 1) w3[i-2] else 0.0) -
                            B4[1] * (if (i > 0) result[i-1] else 0.0) -
                            B4[2] * (if (i > 1) result[i-2] else 0.0)
                }
            }
            return result
        }

        // For X and Z axes, result is just w3
        return w3
    }

    private fun dspCalculateAccelerationMeans(
        motionEntriesY: List<Entry>, //ACCY
        speedEntries: List<Entry>, //mit maxspeed
        maxSpeed: Double,

        )
            : Triple<Double, Double, Pair<Double, Double>> {

        // Frühzeitige Rückgabe im Fehlerfall mit Standardwerten
        if (speedEntries.isEmpty() || motionEntriesY.isEmpty()) {
            Log.e(TAG, "Insufficient data: Speed or Motion Entries are empty.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        val speedSize = speedEntries.size

        // Initialisiere Indizes
        var accelStart: Long = -1
        var accelStop: Long = -1
        var decelStart: Long = -1
        var decelStop: Long = -1

        // Bestimme Grenzwerte
        val absMaxSpeed = Math.abs(maxSpeed)
        // The 5 % and 95 % thresholds of the peak speed mark the phase edges; maxSpeed 2.0 gives
        // 0.1 and 1.9. A zero maxSpeed makes every limit 0, so the first samples match at once.
        val initialAccelLimit = absMaxSpeed * 0.05
        val startAcceleratingLimit = absMaxSpeed * 0.95
        val startBreakingLimit = absMaxSpeed * 0.05
        val stopBreakingLimit = absMaxSpeed * 0.95

        // --- Beschleunigung Ermittlung ---

        // Finde Accel Start
        for (i in 0 until speedSize) {
            val sv = abs(speedEntries[i].y)
            if (sv >= initialAccelLimit) {
                accelStart = i.toLong()
                break
            }
        }
        if (accelStart == -1L) {
            Log.e(TAG, "Acceleration start not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }
        // Finde Accel Stop, beginnend bei accelStart + 1
        for (i in (accelStart + 1).toInt() until speedSize) {
            val sv = abs(speedEntries[i].y)
            if (sv >= startAcceleratingLimit) {
                accelStop = i.toLong()
                break
            }
        }
        if (accelStop == -1L) {
            Log.e(TAG, "Acceleration stop not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        // --- Abbremsen Ermittlung ---

        // Finde Decel Stop: rückwärts vom Ende bis zum ersten Wert über dem Grenzwert
        for (i in speedSize - 1 downTo (accelStop + 1).toInt()) {
            val sv = abs(speedEntries[i].y)
            if (sv >= startBreakingLimit)
            {
                decelStop = i.toLong()
                break
            }
        }
        if (decelStop == -1L) {
            Log.e(TAG, "Deceleration stop not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        // Finde Decel Start: rückwärts von decelStop bis zum ersten Wert über dem Grenzwert
        for (i in (decelStop - 1).toInt() downTo (accelStop + 1).toInt()) {
            val sv = abs(speedEntries[i].y)
            if (sv >= stopBreakingLimit) {
                decelStart = i.toLong()
                break
            }
        }
        if (decelStart == -1L) {
            Log.e(TAG, "Deceleration start not found.")
            return Triple(0.0, 0.0, Pair(0.0, 0.0))
        }

        Log.d(
            TAG,
            "ACCEL accelStart: ${accelStart * 0.01}, accelStop: ${accelStop * 0.01}, decelStart: ${decelStart * 0.01}, decelStop: ${decelStop * 0.01}"
        )


        // --- Berechnung der Mittelwerte ---

        // Beschleunigungsphase (accel_start bis accel_stop)
        var accSum = 0.0
        var accMax = 0.0
        val accRangeStart = accelStart.toInt()
        val accRangeEnd = accelStop.toInt()

        // Speed indices are reused on motionEntriesY, so it needs at least as many entries as
        // speedEntries. Ranges are inclusive at both ends.
        for (i in accRangeStart..accRangeEnd) {
            val value = motionEntriesY[i].y.toDouble()
            accSum += value
            // The mean keeps the sign of the acceleration; the maximum uses magnitudes.
            if (abs(value) > accMax) {
                accMax = abs(value)
            }
        }
        // Mittelwertberechnung
        val accelMean = accSum / ((accelStop - accelStart + 1).toDouble())

        // Verzögerungsphase (decel_start bis decel_stop)
        var decelSum = 0.0
        var decelMax = 0.0
        val decelRangeStart = decelStart.toInt()
        val decelRangeEnd = decelStop.toInt()

        for (i in decelRangeStart..decelRangeEnd) {
            val value = motionEntriesY[i].y.toDouble()
            decelSum += value
            if (abs(value) > decelMax) {
                decelMax = abs(value)
            }
        }
        // Mittelwertberechnung
        val divisor = (decelStop - decelStart + 1).toDouble()
        val decelMean = decelSum / divisor

        // Print mean values
        Log.d(TAG, "ACCEL accelMean: $accelMean, accelMax: $accelMax, decelMean: $decelMean, decelMax: $decelMax")

        return Triple(accelMean, decelMean, Pair(accelMax, decelMax))
    }

    private fun deleteTest() {

        try {
            val filePath = this.filePath
            val file = File(filePath)
            if (!file.exists()) {
                // If the file does not exist
                Toast.makeText(context, "Main file not found", Toast.LENGTH_SHORT).show()
                return
            }

            // "run1.txt" maps to "run1 XZ.txt" in the recordingsXZ folder two levels above the
            // file. Every ".txt" in the name is replaced.
            val xzFileName = file.name.replace(".txt", " XZ.txt")
            val xyzFile = File(file.parentFile?.parentFile, "recordingsXZ/" + xzFileName)



            // Delete main test file
           if(file.exists()) {
               file.delete()
           }
            else{
               Toast.makeText(context, "Main file not found", Toast.LENGTH_SHORT).show()

            }


            // Delete XZ file
            if(xyzFile.exists()) {
               xyzFile.delete()
            }
            else{
                // A missing XZ file only shows a toast; the method still reports success and
                // navigates away.
                Toast.makeText(context, "XZ file not found", Toast.LENGTH_SHORT).show()

            }





            // Show success message and navigate away
            Toast.makeText(context, "Test deleted successfully", Toast.LENGTH_SHORT).show()
            findNavController().navigate(R.id.nav_Newtest)

        } catch (e: Exception) {
            // Handle potential permission or I/O errors
            Log.e(TAG, "Error deleting test: ${e.message}")
            Toast.makeText(context, "Error deleting test", Toast.LENGTH_SHORT).show()
        }
    }

    }
