// Minimal stand-in for the MPAndroidChart class XAxisRenderer, written for this app; implements only what the app
// calls (the app subclasses it and overrides drawLabels).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    /** Sets up the label paint and calls drawLabels below (position BOTTOM) or above (TOP) the content area. */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        setupLabelPaint();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(c, mViewPortHandler.contentTop() - mLabelOffset, new MPPointF(0.5f, 1f));
        } else {
            drawLabels(c, mViewPortHandler.contentBottom() + mLabelOffset, new MPPointF(0.5f, 0f));
        }
    }

    /** Pixel x/y pairs of the entries (y slots are 0 before transforming). */
    protected float[] entryPixels(boolean centered) {
        float[] p = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            p[i * 2] = centered ? mXAxis.mCenteredEntries[i] : mXAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(p);
        return p;
    }

    /** Draws every entry's label at height pos; with first/last clipping avoided, labels are kept inside the chart. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] p = entryPixels(mXAxis.isCenterAxisLabelsEnabled());
        float chartWidth = mViewPortHandler.getChartWidth();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float x = p[i * 2];
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i], mXAxis);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
                x = Math.max(half, Math.min(chartWidth - half, x));
            }
            drawLabel(c, label, x, pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    /**
     * Draws text at (x, y) so that the anchor point of its box (fractions of width and height, e.g. 0.5/0 = top
     * centre) lies there, rotated about that point by angleDegrees.
     */
    protected void drawLabel(Canvas c, String text, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float dx = -mAxisLabelPaint.measureText(text) * anchor.x;
        float dy = -(fm.descent - fm.ascent) * anchor.y - fm.ascent;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, x + dx, y + dy, mAxisLabelPaint);
            c.restore();
        } else {
            c.drawText(text, x + dx, y + dy, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        float[] p = entryPixels(mXAxis.isCenterAxisLabelsEnabled());
        for (int i = 0; i < p.length; i += 2) {
            if (mViewPortHandler.isInBoundsX(p[i])) {
                c.drawLine(p[i], mViewPortHandler.contentTop(), p[i], mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }
}
