package com.evvotro.evratix.ui.Testdetails

import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.evvotro.evratix.R
import org.jtransforms.fft.DoubleFFT_1D

class TestdetailsFragment : Fragment() {
    private lateinit var motionLineChart: LineChart
    private lateinit var noiseLineChart: LineChart
    private lateinit var speedLineChart: LineChart
    private lateinit var jerkLineChart: LineChart
    private lateinit var distanceLineChart: LineChart
    private val speedEntries: MutableList<Entry> = mutableListOf()
    private val TAG = "TestdetailsFragment"

    private fun setupCharts() {
        setupLineChart(motionLineChart)
        setupLineChart(noiseLineChart)
        setupLineChart(speedLineChart)
        setupLineChart(jerkLineChart)
        setupLineChart(distanceLineChart)
    }

    /**
     * Removing the mean takes out a constant offset so the later integrations do not ramp
     * linearly. An empty list yields an empty list.
     */
    private fun adjustMotionDataByRemovingAverage(motionEntries: ArrayList<Entry>): ArrayList<Entry> {
        val averageYValue = motionEntries.map { it.y.toDouble() }.average()
        // Subtract the average from each y-value
        val adjustedMotionEntries = motionEntries.map {
            Entry(it.x, (it.y - averageYValue).toFloat())
        }
        return ArrayList(adjustedMotionEntries)
    }

    /**
     * The input is packed as interleaved complex values (real at 2i, imaginary at 2i+1, imaginary
     * left 0). Bin i is i * signalFrequency / n Hz. For example, at 100 Hz with 1000 samples the
     * resolution is 0.1 Hz, so only bins 0..10 (0 to 1 Hz inclusive) survive.
     */
    private fun applyBandPassFilter(entries: ArrayList<Entry>, signalFrequency: Double, isFiltered: Boolean): ArrayList<Entry> {
        if (entries.isEmpty()) {
            return ArrayList()
        }

        // Number of samples
        val n = entries.size
        val fft = DoubleFFT_1D(n.toLong())

        // Create an array to hold the signal
        val signal = DoubleArray(2 * n)

        // Fill the signal array with the y-values from the entries
        entries.forEachIndexed { index, entry ->
            signal[2 * index] = entry.y.toDouble()
        }

        // Forward FFT
        fft.complexForward(signal)

        // Calculate frequency resolution
        val freqResolution = signalFrequency / n

        // Apply the band-pass filter by zeroing out frequencies outside the passband
        for (i in 0 until n) {
            val freq = i * freqResolution
            // Bins above n/2 hold the mirrored negative frequencies and normally exceed 1 Hz, so
            // they are zeroed as well. That leaves one half of each kept pair, which lowers the
            // real output.
            if (!(freq in 0.0..1.0)) {
                signal[2 * i] = 0.0
                signal[2 * i + 1] = 0.0
            }
        }

        // Perform the inverse FFT
        fft.complexInverse(signal, true)

        // Create a list of new entries from the filtered signal

        if (isFiltered) {
            // Doubling restores the amplitude halved by dropping the mirrored bins. The other
            // branch returns the halved signal as is.
            val newEntries = ArrayList(entries.indices.map { index ->
                Entry(
                    entries[index].x,
                    (signal[2 * index] * 2).toFloat()
                )
            })
            return newEntries
        } else {
            val newEntries = ArrayList(entries.indices.map { index ->
                Entry(
                    entries[index].x,
                    (signal[2 * index]).toFloat()
                )
            })
            return newEntries
        }
    }

    /**
     * Trapezoidal integration: each step adds the mean of two neighbouring samples times dt.
     * Samples 1 and 3 with dt 0.5 add 0.5 * (4 * 0.5) = 1.0. The output has the same length as the
     * input, starting at 0.
     */
    private fun calculateSpeed(motionEntries: List<Entry>): ArrayList<Entry> {
        var speed = 0.0
        val speedEntries = ArrayList<Entry>()

        if (motionEntries.isEmpty()) {
            Log.e(TAG, "Entries list is empty, cannot calculate speed")
            return speedEntries
        }

        // Start with an initial speed of 0
        speedEntries.add(Entry(motionEntries.first().x, 0.0f))

        for (i in 1 until motionEntries.size) {
            val dt = (motionEntries[i].x - motionEntries[i - 1].x).toDouble()
            // Integrate acceleration to get speed
            speed += 0.5 * ((motionEntries[i].y + motionEntries[i-1].y) * dt)
            speedEntries.add(Entry(motionEntries[i].x, speed.toFloat()))
        }
        return speedEntries
    }

    /**
     * Unlike calculateSpeed, no starting point at 0 is added, so the result is one entry shorter
     * than the input. Fewer than two entries give an empty list.
     */
    private fun calculateDistance(motionEntries: List<Entry>): ArrayList<Entry> {
        var distance = 0.0
        val distanceEntries = ArrayList<Entry>()


       for (i in 1 until motionEntries.size) {
            val dt = (motionEntries[i].x - motionEntries[i-1].x).toDouble()
            //Integrate speed to get distance
            distance += 0.5 * ((motionEntries[i].y + motionEntries[i-1].y) * dt)
            distanceEntries.add(Entry(motionEntries[i].x, distance.toFloat()))
        }
        return distanceEntries
    }

    /**
     * Backward difference of neighbouring samples. Steps with identical x are skipped to avoid
     * dividing by zero, so the result can be more than one entry shorter than the input.
     */
    private fun calculateJerk(motionEntries: List<Entry>): ArrayList<Entry> {
        val jerkEntries = ArrayList<Entry>()
        for (i in 1 until motionEntries.size) {
            val dt = (motionEntries[i].x - motionEntries[i - 1].x).toDouble()
            if (dt != 0.0) {
                val jerk = (motionEntries[i].y - motionEntries[i - 1].y) / dt.toFloat()
                jerkEntries.add(Entry(motionEntries[i].x, jerk))
            }
        }

        return jerkEntries
    }


    /**
     * The label doubles as the key for the unit conversion. Labels not listed convert only the
     * time axis.
     */
    private fun generateGraph(lineChart: LineChart, entries: List<Entry>, label: String, color: Int) {
        val unit = getSelectedUnit() // Get the selected unit

        // Convert entries based on the unit
        val convertedEntries = entries.map { entry ->
            val convertedY = when (label) {
                "Filtered Motion Data" -> convertAcceleration(entry.y, unit)
                "Speed Data" -> convertSpeed(entry.y, unit)
                "Distance Data" -> convertDistance(entry.y, unit)
                "Jerk Data" -> convertJerk(entry.y, unit)
                else -> entry.y
            }
            val convertedX = convertTime(entry.x, unit)
            Entry(convertedX, convertedY)
        }


        val lineDataSet = LineDataSet(convertedEntries, label).apply {
            this.color = color
            setCircleColor(color)
            setDrawValues(false)
            setDrawCircles(false)
        }
        setupLineChart(lineChart, lineDataSet)
    }

    /**
     * Charts are display-only: touch, drag and zoom are off, and both axes use custom renderers
     * bound to the left-axis transformer.
     */
    private fun setupLineChart(lineChart: LineChart) {
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = false
        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.isEnabled =  true
        lineChart.axisLeft.textSize =  4f
        lineChart.xAxis.isEnabled = false
        lineChart.xAxis.textSize = 4f
        lineChart.setTouchEnabled(false)
        lineChart.setDragEnabled(false)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(false)
        lineChart.setDrawGridBackground(false)
        lineChart.xAxis.apply {
            setLabelCount(21, true) // Number of X-axis labels
        }
        //Ensure the left axis shows only 5 labels
        lineChart.axisLeft.setLabelCount(5, true)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.xAxis.let { customXAxisRenderer ->
            lineChart.setXAxisRenderer(CustomXAxisRenderer(
                lineChart.viewPortHandler,
                customXAxisRenderer,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)
            ))

        }
        lineChart.axisLeft.let { customYAxisRenderer ->
            lineChart.setRendererLeftYAxis(CustomYAxisRenderer(
                lineChart.viewPortHandler,
                customYAxisRenderer,
                lineChart.getTransformer(YAxis.AxisDependency.LEFT)
            ))

        }
    }

        private fun setupLineChart(lineChart: LineChart, lineDataSet: LineDataSet) {
            lineChart.data = LineData(lineDataSet)
            val yMax = lineDataSet.yMax
            val yMin = lineDataSet.yMin
            lineChart.axisLeft.axisMaximum = yMax + (yMax * 0.1f)
            lineChart.axisLeft.axisMinimum = yMin + (yMin * 0.1f)
            lineDataSet.lineWidth = 2.5f

            val colorID = ContextCompat.getColor(lineChart.context, R.color.kleemannblue)
            val colorID2 = ContextCompat.getColor(lineChart.context, R.color.kleemanngrey)
            lineDataSet.color = colorID
            lineChart.axisLeft.textColor = colorID2
            lineChart.xAxis.textColor = colorID2
            lineChart.invalidate()
            // The noise chart replaces the data-derived range above with a fixed 0 to 100 scale.
            if (lineChart.id == R.id.noiseChart){
                lineChart.axisLeft.axisMinimum = 0f
                lineChart.axisLeft.axisMaximum = 100f
                lineChart.axisRight.axisMinimum = 0f
                lineChart.axisRight.axisMaximum = 100f
            }
        }

    private fun parseDataString(data: String, compensateAcceleration: Boolean = false): ArrayList<Entry> {
        val entries = ArrayList<Entry>()
        var needsCompensationCount = 0
        // Each line is expected to hold time and value separated by whitespace. Trimming also
        // removes a trailing carriage return.
        val lines = data.trim().split("\n")

        Log.d(TAG, "First 10 lines of data:")
        lines.take(10).forEachIndexed { index, line ->
            Log.d(TAG, "Line $index: '$line'")
        }

        for (line in lines) {
            val cleanedLine = line.trim().replace(Regex("\\s+"), " ").trim()
            val parts = cleanedLine.split(" ")

            if (parts.size >= 2) {
                // Commas are accepted as decimal separators. Lines with fewer than two fields or
                // unparsable numbers, such as headers, are skipped silently.
                val x = parts[0].replace(",", ".").toFloatOrNull()?.div(1)  // Entferne den Divisor für die Zeit
                var y = parts[1].replace(",", ".").toFloatOrNull()

                if (x != null && y != null) {
                    if (compensateAcceleration) {
                        // Adds standard gravity (9.80665 m/s²) to each parsed value when
                        // compensation is requested.
                        y += 9.80665f
                        needsCompensationCount++
                    }
                    entries.add(Entry(x, y))
                }
            }
        }

        Log.d(TAG, "Values needed compensation: $needsCompensationCount")
        return entries
    }
}
