// Minimal stand-in for the MPAndroidChart class Transformer, written for this app; implements only what the app
// calls (and the set-up the chart does before drawing).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Maps chart values to pixels inside the view port's content rectangle. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mXMin = 0f, mXRange = 1f, mYMin = 0f, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value window that maps onto the content rectangle (x from left to right, y from bottom to top). */
    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange > 0f ? xRange : 1f;
        mYMin = yMin;
        mYRange = yRange > 0f ? yRange : 1f;
    }

    /** Converts x/y value pairs to pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        float sx = r.width() / mXRange, sy = r.height() / mYRange;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mXMin) * sx;
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) * sy;
        }
    }
}
