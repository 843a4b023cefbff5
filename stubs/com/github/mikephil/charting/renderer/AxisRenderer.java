// Minimal stand-in for the MPAndroidChart class AxisRenderer, written for this app; implements only what the app
// calls (the common base of XAxisRenderer and YAxisRenderer: fields, paints and the label entry computation).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mTrans;
    protected AxisBase mAxis;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mGridPaint = new Paint();
    protected Paint mAxisLinePaint = new Paint();
    /** Gap between the content area and the labels, in pixels. */
    protected final float mLabelOffset = Utils.convertDpToPixel(5f);

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        mViewPortHandler = viewPortHandler;
        mTrans = trans;
        mAxis = axis;
        mGridPaint.setColor(Color.rgb(190, 190, 190));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setColor(Color.GRAY);
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Computes the axis label entries (mEntries, mCenteredEntries, mEntryCount, mDecimals) for the range shown. */
    public void computeAxis(float min, float max) {
        computeAxisValues(min, max);
    }

    protected void computeAxisValues(float min, float max) {
        AxisBase a = mAxis;
        double range = (double) max - min;
        int n = 0;
        double first = min, interval = 0;
        if (range > 0 && !Double.isInfinite(range)) {
            if (a.isForceLabelsEnabled()) {
                n = a.getLabelCount();
                interval = range / (n - 1);
            } else {
                interval = niceStep(range / a.getLabelCount());
                if (a.isGranularityEnabled() && interval < a.getGranularity()) interval = a.getGranularity();
                first = Math.ceil(min / interval) * interval;
                double last = Math.floor(max / interval + 1e-6) * interval;
                n = Math.max(0, (int) Math.round((last - first) / interval) + 1);
            }
        }
        a.mEntryCount = n;
        a.mEntries = new float[n];
        a.mCenteredEntries = new float[n];
        for (int i = 0; i < n; i++) {
            double v = first + i * interval;
            if (Math.abs(v) < interval * 1e-6) v = 0; // no -0.0000001 labels
            a.mEntries[i] = (float) v;
            a.mCenteredEntries[i] = (float) (v + interval / 2);
        }
        // Enough decimals to show the interval: 0 for 1, 5, 20 ...; 1 for 0.5 or 2.5; 2 for 0.25.
        int d = 0;
        if (interval > 0) {
            d = interval < 1 ? (int) Math.ceil(-Math.log10(interval) - 1e-9) : 0;
            double scaled = interval * Math.pow(10, d);
            if (Math.abs(scaled - Math.rint(scaled)) > 1e-3 * scaled) d++;
        }
        a.mDecimals = Math.min(d, 6);
    }

    /** Rounds a raw interval up to 1, 2 or 5 times a power of ten. */
    private static double niceStep(double raw) {
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
    }

    protected void setupLabelPaint() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);
}
