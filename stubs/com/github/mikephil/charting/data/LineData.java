// Minimal stand-in for the MPAndroidChart class LineData, written for this app; implements only what the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets shown by one chart. Ranges are taken from the data sets' own min/max. */
public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() { return mDataSets; }

    /** The data set at the index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int n = 0;
        for (LineDataSet s : mDataSets) n += s.getEntryCount();
        return n;
    }

    /** Recomputes every data set's min and max (after entries were changed in place). */
    public void notifyDataChanged() {
        for (LineDataSet s : mDataSets) s.calcMinMax();
    }

    public float getXMin() { return range(null, 0); }
    public float getXMax() { return range(null, 1); }

    /** Min y of the sets on that axis; sets on the other axis count when that axis has none. */
    public float getYMin(YAxis.AxisDependency axis) { return range(axis, 2); }
    public float getYMax(YAxis.AxisDependency axis) { return range(axis, 3); }

    // what: 0 xMin, 1 xMax, 2 yMin, 3 yMax. Empty sets are skipped; 0 when nothing is left.
    private float range(YAxis.AxisDependency axis, int what) {
        float own = Float.NaN, all = Float.NaN;
        for (LineDataSet s : mDataSets) {
            if (s.getEntryCount() == 0) continue;
            float v = what == 0 ? s.getXMin() : what == 1 ? s.getXMax() : what == 2 ? s.getYMin() : s.getYMax();
            all = pick(all, v, what);
            if (axis == null || s.getAxisDependency() == axis) own = pick(own, v, what);
        }
        return !Float.isNaN(own) ? own : !Float.isNaN(all) ? all : 0f;
    }

    private static float pick(float current, float v, int what) {
        if (Float.isNaN(current)) return v;
        return what % 2 == 0 ? Math.min(current, v) : Math.max(current, v);
    }
}
