// Minimal stand-in for the MPAndroidChart class LineDataSet, written for this app; implements only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** A list of entries drawn as one line, with its look. Keeps the min and max of its values. */
public class LineDataSet {
    private List<Entry> mValues;
    private final String mLabel;
    private float mXMin, mXMax, mYMin, mYMax;

    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = Color.rgb(140, 234, 255);
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;
    private boolean mDrawFilled = false;

    public LineDataSet(List<Entry> values, String label) {
        mLabel = label;
        setValues(values);
    }

    public String getLabel() { return mLabel; }

    public List<Entry> getValues() { return mValues; }

    public void setValues(List<Entry> values) {
        mValues = values != null ? values : new ArrayList<Entry>();
        calcMinMax();
    }

    public int getEntryCount() { return mValues.size(); }

    /** Recomputes min and max after the value list was changed in place. */
    public void notifyDataSetChanged() { calcMinMax(); }

    /** Min and max of x and y over all entries (NaN values skipped); all 0 when there are none. */
    public void calcMinMax() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            if (Float.isNaN(e.getX()) || Float.isNaN(e.getY())) continue;
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        boolean none = xMin > xMax;
        mXMin = none ? 0f : xMin;
        mXMax = none ? 0f : xMax;
        mYMin = none ? 0f : yMin;
        mYMax = none ? 0f : yMax;
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }

    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }

    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }

    public int getCircleColor() { return mCircleColor; }
    public void setCircleColor(int color) { mCircleColor = color; }

    public int getFillColor() { return mFillColor; }
    public void setFillColor(int color) { mFillColor = color; }

    public int getFillAlpha() { return mFillAlpha; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }

    /** Stored only: this stand-in does no highlighting. */
    public int getHighLightColor() { return mHighLightColor; }
    public void setHighLightColor(int color) { mHighLightColor = color; }

    /** Stored only: this stand-in does not draw value texts. */
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }

    /** In dp when set; returns pixels. Stored only. */
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextSize(float size) { mValueTextSize = Utils.convertDpToPixel(size); }

    /** In dp when set (clamped to 0.2..10); returns pixels. */
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }
}
