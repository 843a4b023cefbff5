// Minimal stand-in for the MPAndroidChart class AxisBase, written for this app; implements only what the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Settings and computed state (range, label entries) shared by the x and y axes. */
public abstract class AxisBase extends ComponentBase {
    /** Label values, filled by the axis renderer before drawing. */
    public float[] mEntries = new float[0];
    /** Label values moved half an interval to the right (used when centering is on). */
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;
    /** Decimals the default formatter prints, chosen from the entry interval. */
    public int mDecimals;

    private IAxisValueFormatter mValueFormatter;
    private final IAxisValueFormatter mDefaultFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Values that round to zero are printed as 0, not -0.
            if (Math.abs(value) < 0.5 * Math.pow(10, -mDecimals)) value = 0f;
            return String.format(Locale.getDefault(), "%." + mDecimals + "f", value);
        }
    };

    private boolean mDrawGridLines = true;
    private float mGridLineWidth = Utils.convertDpToPixel(1f);
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private boolean mCenterAxisLabels = false;
    private boolean mCustomAxisMin = false, mCustomAxisMax = false;
    private float mAxisMinimum = 0f, mAxisMaximum = 0f;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : mDefaultFormatter;
    }

    /** null restores the default formatter. */
    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    /** The formatted label of entry index, or "" if there is no such entry. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount || index >= mEntries.length) return "";
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    /** Returns pixels. */
    public float getGridLineWidth() { return mGridLineWidth; }

    /** In dp. */
    public void setGridLineWidth(float width) { mGridLineWidth = Utils.convertDpToPixel(width); }

    public int getLabelCount() { return mLabelCount; }
    public boolean isForceLabelsEnabled() { return mForceLabels; }

    /** count is clamped to 2..25; force puts exactly count labels evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public float getGranularity() { return mGranularity; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }

    /** Smallest interval between labels (not used when the label count is forced). */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }

    /** The explicit minimum if set, otherwise the one last computed from the data. */
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** Sets the range from the data's min and max, keeping explicit limits; an empty range is widened by 1 each way. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
}
