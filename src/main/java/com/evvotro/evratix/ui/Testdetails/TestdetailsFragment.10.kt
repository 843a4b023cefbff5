package com.evvotro.evratix.ui.Testdetails

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.evvotro.evratix.R
import kotlin.math.ceil

// Builds and shows the popup that displays one chart at full size, with its axes, tabs and zoom controls.
// Members declared elsewhere in this class that are used here:
//   private fun getRecordTitle(): String
//   private fun calculateSpeed(entries: List<Entry>): ArrayList<Entry>
//   private fun getRoundingStep(s: String): Float
//   private fun roundUp(f: Float, f1: Float): Float
//   private fun onZoomToFit(view: TextView, fragment: TestdetailsFragment, chart: LineChart, convertedEntries: List<Entry>, view1: View)
//   private fun onZoomIn(chart: LineChart, view: TextView, fragment: TestdetailsFragment, axis: XAxis, convertedEntries: List<Entry>, view1: View)
//   private fun onZoomOut(chart: LineChart, axis: XAxis, view: TextView, fragment: TestdetailsFragment, convertedEntries: List<Entry>, view1: View)
//   private fun dismissAllPopups()
//   private fun getSelectedUnit(): String
//   private fun getChartUnit(chartName: String, unit: String): String
//   private fun convertAcceleration(value: Float, unit: String): Float
//   private fun convertSpeed(value: Float, unit: String): Float
//   private fun convertDistance(value: Float, unit: String): Float
//   private fun convertJerk(value: Float, unit: String): Float
//   private fun convertTime(value: Float, unit: String): Float
//   private fun getAccelerationUnit(unit: String): String
//   private fun getSpeedUnit(unit: String): String
//   private fun getDistanceUnit(unit: String): String
//   private fun getJerkUnit(unit: String): String
//   class CustomXAxisRenderer
//   class CustomYAxisRenderer
class TestdetailsFragment : Fragment() {

    /**
     * Every popup shown is added here so the close button can dismiss all of them at once.
     */
    private val activePopups = mutableListOf<PopupWindow>() 

    private lateinit var accelerationMinMaxTextView: TextView
    private lateinit var speedMinMaxTextView: TextView
    private lateinit var jerkMinMaxTextView: TextView
    private lateinit var distanceMinMaxTextView: TextView
    private lateinit var noiseMinMaxTextView: TextView

    private lateinit var filteredMotionEntriesTab: List<Entry>
    private lateinit var filteredNoiseEntriesTab: List<Entry>
    private lateinit var speedEntriesTab: List<Entry>
    private lateinit var jerkEntriesTab: List<Entry>
    private lateinit var distanceEntriesTab: List<Entry>

    private var newTitle: String = ""
    private var isFirstEdit: Boolean = false

    private fun showPopup(chartTitle: String, minMaxText: String, chartEntries: List<Entry>) {
        // Inflate the popup layout
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the size comes from the PopupWindow rather than the layout's
        // root params.
        val popupView = inflater.inflate(R.layout.popup_content, null)

        // Set the updated record title
        val popupRecordTitle = popupView.findViewById<TextView>(R.id.TitleLabel)
        // isFirstEdit selects the stored record title; otherwise the edited newTitle is shown.
        popupRecordTitle.text = if (isFirstEdit) getRecordTitle() else newTitle

        val popupTitle = popupView.findViewById<TextView>(R.id.popupTitle)
        popupTitle.text = chartTitle

        val popupMinMax = popupView.findViewById<TextView>(R.id.popupMinMax)
        popupMinMax.text = minMaxText

        val chartUnit = getChartUnit(chartTitle, getSelectedUnit())
        // Keeps only the text after the last space; a unit string with no space is shown whole.
        val unit = chartUnit.split(" ").last()
        val popupDisplayUnits = popupView.findViewById<TextView>(R.id.popupDisplayUnits)
        popupDisplayUnits.text = unit

        // Initialize chart
        val lineChart = popupView.findViewById<LineChart>(R.id.popupChart)
        val viewPortHandlerL = lineChart.viewPortHandler
        val transformerLeftSide = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
        val rendererLeft = CustomYAxisRenderer(viewPortHandlerL, lineChart.axisLeft, transformerLeftSide)
        lineChart.setRendererLeftYAxis(rendererLeft)

        val viewPortHandler = lineChart.viewPortHandler
        val xAxis = lineChart.xAxis
        // The x-axis renderer takes the left-axis transformer, as the library's default x-axis
        // renderer does.
        val transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
        val xAxisRenderer = CustomXAxisRenderer(viewPortHandler, xAxis, transformer)
        lineChart.setXAxisRenderer(xAxisRenderer)

        // Convert chart entries based on the selected unit
        val convertedEntries = chartEntries.map { entry ->
            val convertedY = when (chartTitle) {
                "Acceleration" -> convertAcceleration(entry.y, getSelectedUnit())
                "Speed" -> convertSpeed(entry.y, getSelectedUnit())
                "Distance" -> convertDistance(entry.y, getSelectedUnit())
                "Jerk" -> convertJerk(entry.y, getSelectedUnit())
                "Noise" -> entry.y    // Noise doesnt need conversion
                else -> entry.y    // Default (no conversion)
            }
            // Time is converted for every chart, including Noise, whose y values stay as they are.
            val convertedX = convertTime(entry.x, getSelectedUnit())
            Entry(convertedX, convertedY)
        }

        // Chart Color
        val chartColor = ContextCompat.getColor(requireContext(), R.color.kleemannblue)

        // Create Dataset
        val dataSet = LineDataSet(convertedEntries, chartTitle).apply {
            color = chartColor  // Use the color for the line chart
            setCircleColor(chartColor)  // Circle color matches the chart line color
            setDrawValues(false) // No values displayed near the dots
            setDrawCircles(false)
            lineWidth = 2.5f  // Line thickness
        }

        // Set the data to the chart
        val lineData = LineData(dataSet)
        lineChart.data = lineData

        // Customize
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = false

        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.isEnabled = true

        val xAxisPopup = lineChart.xAxis
        xAxisPopup.position = XAxis.XAxisPosition.BOTTOM
        xAxisPopup.setDrawGridLines(true)
        xAxisPopup.gridLineWidth = 0.1f

        xAxisPopup.axisMinimum = 0f
        // Rounds the largest x up to the next multiple of 5, e.g. 12.3 gives 15 and 10 stays 10;
        // with no entries the axis spans 0..0.
        xAxisPopup.axisMaximum = (ceil((convertedEntries.maxOfOrNull { it.x } ?: 0f) / 5) * 5).toFloat()

        xAxisPopup.setLabelCount(21,false)

        xAxisPopup.granularity = 1f

        xAxisPopup.setAvoidFirstLastClipping(true)   //Fit to popup width

        xAxisPopup.textSize = 12f

        xAxisPopup.valueFormatter = AxisValueFormatter()

        lineChart.axisLeft.textSize = 12f

        // Create Popup Window
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        )
        popupWindow.isOutsideTouchable = false

        // Chart dataset map
        val chartDataMap = mapOf(
            "Acceleration" to Pair(accelerationMinMaxTextView.text.toString(), filteredMotionEntriesTab),
            "Speed" to Pair(speedMinMaxTextView.text.toString(), calculateSpeed(filteredMotionEntriesTab)),
            "Jerk" to Pair(jerkMinMaxTextView.text.toString(), jerkEntriesTab),
            "Distance" to Pair(distanceMinMaxTextView.text.toString(), distanceEntriesTab),
            "Noise" to Pair(noiseMinMaxTextView.text.toString(), filteredNoiseEntriesTab),
        )

        // Populate the tabs and handle visibility/click actions
        val tabMap = mapOf(
            "Acceleration" to popupView.findViewById<TextView>(R.id.tabAcceleration),
            "Speed" to popupView.findViewById<TextView>(R.id.tabSpeed),
            "Jerk" to popupView.findViewById<TextView>(R.id.tabJerk),
            "Distance" to popupView.findViewById<TextView>(R.id.tabDistance),
            "Noise" to popupView.findViewById<TextView>(R.id.tabNoise)
        )

        tabMap.forEach { (chartTitleTabMap, tabView) ->
            val chartEntriesTab = chartDataMap[chartTitleTabMap]?.second ?: emptyList()

            // Hide if empty
            if (chartEntriesTab.isEmpty()) {
                tabView.visibility = View.GONE
            } else {
                tabView.visibility = View.VISIBLE
                // The tab of the chart being shown gets no click action, so it cannot reopen
                // itself.
                if (chartTitleTabMap == chartTitle) {
                    tabView.setBackgroundResource(R.drawable.rounded_top)
                    tabView.setTextColor(chartColor)
                    tabView.setOnClickListener(null) // Disable click on  current tab
                } else {
                    tabView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    tabView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black)) // Default text color for others
                    tabView.setOnClickListener {
                        popupWindow.dismiss() // Close current popup window
                        val (newMinMaxText, newChartEntries) = chartDataMap[chartTitleTabMap] ?: return@setOnClickListener
                        // Opens a fresh popup for the clicked chart, which rebuilds all tabs, axes
                        // and listeners for that title.
                        showPopup(chartTitleTabMap, newMinMaxText, newChartEntries) // Show new popup
                    }
                }
            }
        }

        //Customize Axis
        lineChart.axisLeft.apply {
            setDrawGridLines(true)
            gridLineWidth = 0.1f

            // Forcing 21 labels spaces them evenly from minimum to maximum, e.g. a range of
            // -10..10 gives one label per unit.
            setLabelCount(21,true)

            granularity = 5f

            // Chart interaction
            lineChart.setTouchEnabled(true)
            lineChart.setDragEnabled(true)
            lineChart.setScaleEnabled(true)
            lineChart.setPinchZoom(true)
            lineChart.setDrawGridBackground(false)

            if (chartTitle == "Acceleration") {
                //Acceleration: axis symmetric around zero, using the largest absolute value rounded up to the unit's step
                val selectedUnit = getSelectedUnit()
                // The range comes from filteredMotionEntriesTab, not chartEntries, and from
                // absolute values, e.g. -8.3 and 4.1 give 8.3 before rounding; an empty list falls
                // back to 10.
                val maxImportValue = filteredMotionEntriesTab.map{ Math.abs(
                    convertAcceleration(
                        it.y,
                        selectedUnit
                    )
                )
                }.maxOrNull() ?: 10f
                val maxValueAdj =  (maxImportValue * 1.0f )/ 1

                val maxValue = roundUp(  maxValueAdj , getRoundingStep(getAccelerationUnit(selectedUnit)))
                this.axisMinimum = - maxValue
                this.axisMaximum = maxValue
            }
            if (chartTitle == "Speed") {
                //Speed: av > 0 : values always positive, av < 0 : values always negative  (depending on direction)
                val selectedUnit = getSelectedUnit()
                val list = speedEntriesTab.map { convertSpeed(it.y, selectedUnit)}
                // With no speed entries the average of an empty list is NaN, and NaN >= 0f is
                // false, so the negative branch runs with a maximum rounded from 0f.
                val av = list.average().toFloat()

                val step = getRoundingStep(getSpeedUnit(selectedUnit))
                val max = roundUp(list.map{ Math.abs(it) }.maxOrNull() ?: 0f, step)
                // The sign of the average picks one side of zero for the whole axis; an average of
                // exactly 0 counts as positive and gives 0..max.
                if (av >= 0f) {
                    this.axisMinimum = 0f
                    this.axisMaximum = max
                }
                else{
                    this.axisMinimum = - max
                    this.axisMaximum = 0f
                }
            }
            if (chartTitle == "Jerk") {
                // Jerk: axis symmetric around zero, using the largest absolute value rounded up to the unit's step
                val selectedUnit = getSelectedUnit()
                // Only the absolute y is used for the maximum; an empty list falls back to 10
                // before rounding.
                val maxImportValue =  jerkEntriesTab.map{ Entry( it.x,Math.abs( convertJerk(it.y, selectedUnit)))
                }.maxOfOrNull {it.y} ?: 10f
                val maxValueAdj =  (maxImportValue * 1.0f )/ 1

                val maxValue = roundUp(  maxValueAdj , getRoundingStep(getJerkUnit(selectedUnit)))
                this.axisMinimum = - maxValue
                this.axisMaximum = maxValue
            }
            if (chartTitle == "Distance") {
                //Distace: av > 0 : values always positive, av < 0 : values always negative  (depending on direction)
                val selectedUnit = getSelectedUnit()
                val list = distanceEntriesTab.map { convertDistance(it.y, selectedUnit)}
                // As for speed, an empty list gives a NaN average and falls to the negative
                // branch, while a zero average takes the positive one.
                val av = list.average().toFloat()

                val step = getRoundingStep(getDistanceUnit(selectedUnit))
                val max = roundUp(list.map{ Math.abs(it) }.maxOrNull() ?: 0f, step)
                if (av >= 0f) {
                    this.axisMinimum = 0f
                    this.axisMaximum = max
                }
                else{
                    this.axisMinimum = - max
                    this.axisMaximum = 0f
                }
            }
            if(chartTitle == "Noise") {
                //Noise: fixed range from 0 to 100 on both axes
                lineChart.axisLeft.axisMinimum = 0f
                lineChart.axisLeft.axisMaximum = 100f
                lineChart.axisRight.axisMinimum = 0f
                lineChart.axisRight.axisMaximum = 100f
            }
        }

        // Zoom features
        val zoomIn = popupView.findViewById<ImageView>(R.id.zoomInButton)
        val zoomOut = popupView.findViewById<ImageView>(R.id.zoomOutButton)
        val zoomFit = popupView.findViewById<TextView>(R.id.zoomToFit)

        // Zoom handlers and the gesture listener get convertedEntries, so they work in the
        // displayed units.
        zoomFit.setOnClickListener{ view ->
            onZoomToFit(zoomFit, this@TestdetailsFragment, lineChart, convertedEntries, view)  }

        //set chart Gesture Listener
        lineChart.onChartGestureListener = ChartGestureListener(lineChart, xAxisPopup, zoomFit, this@TestdetailsFragment, convertedEntries)

        //set zoom button onclick listener
        zoomIn.setOnClickListener { view ->
            onZoomIn(lineChart, zoomFit, this@TestdetailsFragment, xAxisPopup, convertedEntries, view)
        }

        zoomOut.setOnClickListener { view ->
            onZoomOut(lineChart, xAxisPopup, zoomFit, this@TestdetailsFragment, convertedEntries, view)
        }

        // Redraws once after data, axes and listeners are all set.
        lineChart.invalidate()

        // Show the popup
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // This is the window that showAtLocation displays, sized to the display's pixel width and
        // height.
        val popupWindowPopup = PopupWindow(popupView, screenWidth, screenHeight)

        popupWindowPopup.isFocusable = true
        popupWindowPopup.isOutsideTouchable = true

        popupWindowPopup.update()

        // Add the new popup to the active popups list
        activePopups.add(popupWindowPopup)

        // Close popup
        val closePopup = popupView.findViewById<TextView>(R.id.Close)
        // Removes this popup from the list before dismissAllPopups closes any popups still
        // recorded there.
        closePopup.setOnClickListener {
            popupWindowPopup.dismiss()
            activePopups.remove(popupWindowPopup)
            dismissAllPopups()
        }

        // Display the PopupWindow at the center of the screen
        popupWindowPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }
}
