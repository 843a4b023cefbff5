// Minimal stand-in for the MPAndroidChart interface IAxisValueFormatter, written for this app; implements only what
// the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
