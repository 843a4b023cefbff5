// Minimal stand-in for the MPAndroidChart class YAxisRenderer, written for this app; implements only what the app
// calls (the app subclasses it and overrides drawYLabels).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;
    protected Paint mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    /** Pixel x/y pairs of the entries (x slots are 0 before transforming). */
    protected float[] getTransformedPositions() {
        float[] p = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) p[i * 2 + 1] = mYAxis.mEntries[i];
        mTrans.pointValuesToPixel(p);
        return p;
    }

    /** Sets up the label paint and calls drawYLabels left of (LEFT axis) or right of (RIGHT) the content area. */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled()) return;
        setupLabelPaint();
        float x;
        if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            x = mViewPortHandler.contentLeft() - mLabelOffset;
        } else {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            x = mViewPortHandler.contentRight() + mLabelOffset;
        }
        // Half the cap height moves the baseline so the text is centred on the entry's line.
        float offset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f;
        drawYLabels(c, x, getTransformedPositions(), offset);
    }

    /** Draws the entries' labels at x = fixedPosition, baseline y = positions[i * 2 + 1] + offset. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : mYAxis.mEntryCount - 1;
        for (int i = from; i < to; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        float[] p = getTransformedPositions();
        for (int i = 1; i < p.length; i += 2) {
            c.drawLine(mViewPortHandler.contentLeft(), p[i], mViewPortHandler.contentRight(), p[i], mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled()) return;
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /** Draws the axis' enabled limit lines across the content area, each with its label at its label position. */
    public void renderLimitLines(Canvas c) {
        RectF r = mViewPortHandler.getContentRect();
        float[] pt = new float[2];
        for (LimitLine l : mYAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            pt[0] = 0f;
            pt[1] = l.getLimit();
            mTrans.pointValuesToPixel(pt);
            float y = pt[1];
            if (y < r.top - 1f || y > r.bottom + 1f) continue;
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            c.drawLine(r.left, y, r.right, y, mLimitLinePaint);

            String label = l.getLabel();
            if (label == null || label.isEmpty()) continue;
            mLimitLinePaint.setStyle(Paint.Style.FILL);
            mLimitLinePaint.setColor(l.getTextColor());
            mLimitLinePaint.setTextSize(l.getTextSize());
            float gap = l.getLineWidth() / 2f + mLabelOffset / 2f;
            float h = Utils.calcTextHeight(mLimitLinePaint, label);
            LimitLine.LimitLabelPosition pos = l.getLabelPosition();
            boolean right = pos == LimitLine.LimitLabelPosition.RIGHT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
            mLimitLinePaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            c.drawText(label, right ? r.right - mLabelOffset : r.left + mLabelOffset,
                    top ? y - gap : y + gap + h, mLimitLinePaint);
        }
    }
}
