package com.evvotro.evratix.ui.Testdetails

import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class TestdetailsFragment : Fragment() {

    // Layouts that display test results in different ways based on their state
    private lateinit var errorTestLayout: LinearLayout

    private lateinit var withinLimitsLayout: LinearLayout
    private lateinit var outsideLimitsLayout: LinearLayout

    // Placeholder textview to keep card size when charts or other views are not visible
    private lateinit var emptyTextView: TextView

    companion object


    // region Data classes
    data class VibrationData(
        var peaks: List<Double>,
        var peakToPeak: List<Double>,
        var maxPeakToPeak: Double
    )

    data class VibrationStats(
        var minLatXVibration: Double = 0.0, var maxLatXVibration: Double = 0.0,
        var minLatYVibration: Double = 0.0, var maxLatYVibration: Double = 0.0,
        var minVertVibration: Double = 0.0, var maxVertVibration: Double = 0.0
    )

    data class TimeBoundaries(
        val timeT0: Double, val timeT1: Double,
        val timeT2: Double, val timeT3: Double,
        val timeAcc0: Double, val timeAcc1: Double
    )
    // endregion

    private fun updateLayouts(
        isValidTest: Boolean, isRcfGood: Boolean, skipAnalysis: Boolean = false
    ) {
        /**
         * Skipping analysis also hides emptyTextView, so the card loses its placeholder.
         */
        if(skipAnalysis) {
            // If analysis is skipped entirely, hide everything.
            errorTestLayout.visibility = View.GONE
            withinLimitsLayout.visibility = View.GONE
            outsideLimitsLayout.visibility = View.GONE
            emptyTextView.visibility = View.GONE
        } else {
            // Ensure emptyTextView is visible for processed cases.
            emptyTextView.visibility = View.VISIBLE

            when {
                // Order matters: an invalid test shows the error layout whatever isRcfGood is.
                !isValidTest -> {
                    // Show error layout when the test is invalid.
                    errorTestLayout.visibility = View.VISIBLE
                    withinLimitsLayout.visibility = View.GONE
                    outsideLimitsLayout.visibility = View.GONE
                }
                !isRcfGood -> {
                    // Show the outside limits layout.
                    errorTestLayout.visibility = View.GONE
                    withinLimitsLayout.visibility = View.GONE
                    outsideLimitsLayout.visibility = View.VISIBLE
                }
                else -> {
                    // Show the within limits layout.
                    errorTestLayout.visibility = View.GONE
                    withinLimitsLayout.visibility = View.VISIBLE
                    outsideLimitsLayout.visibility = View.GONE
                }
            }
        }
    }


    // Calculate the next power of two that is greater than or equal to the
    // given sample size for use in the FFT
    private fun calculateFFTSize(size: Int): Int {
        // Example: size 300 gives 512; size 0 or 1 gives 1.
        var fftSize = 1
        while (fftSize < size) fftSize *= 2
        return fftSize
    }

    // Sample rate of the accelerometer data, fixed at 100Hz
    private fun calculateSampleRate(entries: ArrayList<Entry>): Double {
        // entries is not read; every data set gets the same rate.
        return 100.0
    }

    class CustomYAxisRenderer(
        viewPortHandler: ViewPortHandler?,
        yAxis: YAxis?,
        trans: Transformer?
    ) : YAxisRenderer(viewPortHandler, yAxis, trans) {

        override fun drawYLabels(
            c: Canvas,
            fixedPosition: Float,
            positions: FloatArray,
            offset: Float
        ) {
            // from and to drop the bottom and top entries when drawing them is disabled; every
            // fifth label is then counted from from.
            val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
            val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)
            val labelStep = 5 // Verwende den gleichen Wert wie in XAxis

            // Zeichne nur jedes fünfte Label
            for (i in from until to step labelStep) {
                // positions holds x/y pixel pairs, so index i * 2 + 1 is the y coordinate of entry
                // i.
                c.drawText(
                    mYAxis.getFormattedLabel(i),
                    fixedPosition,
                    positions[i * 2 + 1] + offset,
                    mAxisLabelPaint
                )
            }
        }
    }

    class CustomXAxisRenderer(
        viewPortHandler: ViewPortHandler?,
        xAxis: XAxis?,
        trans: Transformer?
    ) : XAxisRenderer(viewPortHandler, xAxis, trans) {

        override fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
            val labelRotationAngleDegrees = mXAxis.labelRotationAngle
            val centeringEnabled = mXAxis.isCenterAxisLabelsEnabled
            val labelStep = 5 // Zeichne nur jedes 5. Label

            // Holds x/y pairs, but only the x slots are filled; the y slots stay 0 because only
            // horizontal pixel positions are used.
            val positions = FloatArray(mXAxis.mEntryCount * 2)

            for (i in 0 until mXAxis.mEntryCount) {
                if (centeringEnabled) {
                    positions[i * 2] = mXAxis.mCenteredEntries[i]
                } else {
                    positions[i * 2] = mXAxis.mEntries[i]
                }
            }

            // Converts the value pairs to pixel coordinates in place, overwriting positions.
            mTrans.pointValuesToPixel(positions)

            // Zeichne nur jedes fünfte Label
            for (i in 0 until mXAxis.mEntryCount step labelStep) {
                var x = positions[i * 2]
                if (mViewPortHandler.isInBoundsX(x)) {
                    // The label text always uses mEntries, even when positions came from the
                    // centered entries.
                    val label = mXAxis.valueFormatter.getFormattedValue(mXAxis.mEntries[i], mXAxis)

                    if (mXAxis.isAvoidFirstLastClippingEnabled) {
                        // The last entry only gets this adjustment when its index is a multiple of
                        // labelStep, since the loop visits no other indices.
                        if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                            val labelWidth = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                            // Shift left by half the label width only when the label is wider than
                            // twice the right offset and would run past the chart width.
                            if ((labelWidth > mViewPortHandler.offsetRight() * 2) && x + labelWidth > mViewPortHandler.chartWidth)
                                x -= labelWidth / 2
                        } else if (i == 0) {
                            val labelWidth = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                            // The first label is always shifted right by half its width when
                            // clipping avoidance is on.
                            x += labelWidth / 2
                        }
                    }

                    drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees)
                }
            }
        }
    }
}
