// Minimal stand-in for the MPAndroidChart class LineChart, written for this app; implements only what the app calls:
// data and axes, drawing (grid, limit lines, lines, axis labels), a zoomable/draggable x window and gesture callbacks.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    /** Smallest visible part of the x range (as a fraction) that zooming allows. */
    private static final float MIN_WINDOW = 1e-4f;

    private LineData mData;
    /**
     * Held only for configuration: this stub never draws the description or legend and leaves no
     * room for the legend, while MPAndroidChart draws both.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftTrans = new Transformer(mViewPortHandler);
    private final Transformer mRightTrans = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTrans);
    private YAxisRenderer mRendererLeftYAxis = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftTrans);
    private final YAxisRenderer mRendererRightYAxis = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightTrans);

    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mPinchZoom = false;
    private boolean mDrawGridBackground = false;
    private float mMaxHighlightDistance;
    private OnChartGestureListener mGestureListener;

    // Visible x window as fractions of the x axis range; 0..1 shows everything.
    private float mViewLo = 0f, mViewHi = 1f;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mMeasurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mFillPath = new Path();
    private float[] mPts = new float[0], mSegs = new float[0];

    private ScaleGestureDetector mScaleDetector;
    private MotionEvent mCurrentEvent;
    private float mLastX, mLastY;
    private boolean mResetDrag;

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    // region data and components

    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getLineData() { return mData; }

    /** Recomputes the axis ranges from the data; call invalidate() to redraw. */
    public void notifyDataSetChanged() { calcMinMax(); }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightTrans : mLeftTrans;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setRendererLeftYAxis(YAxisRenderer renderer) { mRendererLeftYAxis = renderer; }

    // endregion
    // region interaction settings

    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public boolean isDragEnabled() { return mDragEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public boolean isScaleEnabled() { return mScaleEnabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    /** Pinching zooms x whenever scale or pinch zoom is on. */
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /** Stored only: this stand-in does no highlighting. */
    public void setMaxHighlightDistance(float distanceDp) { mMaxHighlightDistance = distanceDp; }

    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { mGestureListener = listener; }

    // endregion
    // region visible x window

    /** Multiplies the x zoom by scaleX, keeping the x value under pixel x in place (scaleY and y are ignored). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (!(scaleX > 0f) || Float.isInfinite(scaleX)) return;
        RectF r = mViewPortHandler.getContentRect();
        float f = r.width() > 0f ? clamp((x - r.left) / r.width(), 0f, 1f) : 0.5f;
        float anchor = mViewLo + f * (mViewHi - mViewLo);
        float width = clamp((mViewHi - mViewLo) / scaleX, MIN_WINDOW, 1f);
        mViewLo = clamp(anchor - f * width, 0f, 1f - width);
        mViewHi = mViewLo + width;
        invalidate();
    }

    /** Shows the whole x range again. */
    public void fitScreen() {
        mViewLo = 0f;
        mViewHi = 1f;
        invalidate();
    }

    public float getLowestVisibleX() {
        calcMinMax();
        return xAt(mViewLo);
    }

    public float getHighestVisibleX() {
        calcMinMax();
        return xAt(mViewHi);
    }

    public float getVisibleXRange() {
        return getHighestVisibleX() - getLowestVisibleX();
    }

    private float xAt(float fraction) {
        float min = mXAxis.getAxisMinimum();
        return min + fraction * (mXAxis.getAxisMaximum() - min);
    }

    /** Moves the window by a pixel distance (a drag to the right shows smaller x). */
    private void translate(float dxPixels) {
        float cw = mViewPortHandler.contentWidth();
        if (cw <= 0f) return;
        float shift = clamp(-dxPixels / cw * (mViewHi - mViewLo), -mViewLo, 1f - mViewHi);
        mViewLo += shift;
        mViewHi += shift;
        invalidate();
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // endregion
    // region touch

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mTouchEnabled || mData == null) return super.onTouchEvent(e);
        // Unlike MPAndroidChart, where pinch zoom scales x and y together and can otherwise scale
        // each axis separately, pinching here moves only the x window.
        if (mScaleEnabled || mPinchZoom) {
            if (mScaleDetector == null) {
                mScaleDetector = new ScaleGestureDetector(getContext(),
                        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            @Override
                            public boolean onScale(ScaleGestureDetector d) {
                                float s = d.getScaleFactor();
                                zoom(s, 1f, d.getFocusX(), d.getFocusY());
                                if (mGestureListener != null) mGestureListener.onChartScale(mCurrentEvent, s, 1f);
                                return true;
                            }
                        });
            }
            mCurrentEvent = e;
            mScaleDetector.onTouchEvent(e);
        }
        // Only onChartScale and onChartTranslate are reported; MPAndroidChart also reports gesture
        // start and end, taps and flings, zooms on double tap and highlights touched values.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = e.getX();
                mLastY = e.getY();
                mResetDrag = false;
                // Keep scrolling parents from taking the gesture while there is something to drag.
                if (mDragEnabled && mViewHi - mViewLo < 1f) disallowParentIntercept(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mScaleEnabled || mPinchZoom) disallowParentIntercept(true);
                mResetDrag = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mResetDrag = true; // the remaining finger is elsewhere; restart the drag from it
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() != 1) break;
                float dx = e.getX() - mLastX, dy = e.getY() - mLastY;
                mLastX = e.getX();
                mLastY = e.getY();
                if (mResetDrag) {
                    mResetDrag = false;
                } else if (mDragEnabled && (dx != 0f || dy != 0f)) {
                    translate(dx);
                    if (mGestureListener != null) mGestureListener.onChartTranslate(e, dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParentIntercept(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    // endregion
    // region drawing

    private void calcMinMax() {
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth(), h = getHeight();
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (mData == null || w <= 0f || h <= 0f) return;
        calcMinMax();
        float lo = xAt(mViewLo), hi = xAt(mViewHi);
        mXAxisRenderer.computeAxis(lo, hi);
        mRendererLeftYAxis.computeAxis(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRendererRightYAxis.computeAxis(mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());
        calculateOffsets(w, h);
        mLeftTrans.prepare(lo, hi - lo, mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightTrans.prepare(lo, hi - lo, mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());

        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) c.drawRect(content, mGridBackgroundPaint);
        mXAxisRenderer.renderGridLines(c);
        mRendererLeftYAxis.renderGridLines(c);
        mRendererRightYAxis.renderGridLines(c);

        int save = c.save();
        c.clipRect(content);
        // Value labels are never drawn here, while MPAndroidChart draws them for sets with drawing
        // of values enabled.
        for (LineDataSet set : mData.getDataSets()) drawDataSet(c, set);
        mRendererLeftYAxis.renderLimitLines(c);
        mRendererRightYAxis.renderLimitLines(c);
        c.restoreToCount(save);

        mXAxisRenderer.renderAxisLine(c);
        mRendererLeftYAxis.renderAxisLine(c);
        mRendererRightYAxis.renderAxisLine(c);
        mXAxisRenderer.renderAxisLabels(c);
        mRendererLeftYAxis.renderAxisLabels(c);
        mRendererRightYAxis.renderAxisLabels(c);
    }

    /** Keeps room for the enabled axes' labels around the content area (at least 10 dp on every side). */
    private void calculateOffsets(float w, float h) {
        float pad = Utils.convertDpToPixel(5f), min = Utils.convertDpToPixel(10f);
        float left = 0f, right = 0f, top = 0f, bottom = 0f;
        if (mAxisLeft.isEnabled()) left = longestLabel(mAxisLeft) + 2 * pad;
        if (mAxisRight.isEnabled()) right = longestLabel(mAxisRight) + 2 * pad;
        if (mXAxis.isEnabled()) {
            mMeasurePaint.setTextSize(mXAxis.getTextSize());
            Paint.FontMetrics fm = mMeasurePaint.getFontMetrics();
            float height = fm.descent - fm.ascent + 2 * pad;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top = height;
            else bottom = height;
        }
        mViewPortHandler.setChartDimens(w, h);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top),
                Math.max(min, right), Math.max(min, bottom));
    }

    private float longestLabel(AxisBase axis) {
        mMeasurePaint.setTextSize(axis.getTextSize());
        float max = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            max = Math.max(max, mMeasurePaint.measureText(axis.getFormattedLabel(i)));
        }
        return max;
    }

    /** Draws the set as a polyline (fill below it and circles when enabled); the caller clips to the content. */
    private void drawDataSet(Canvas c, LineDataSet set) {
        List<Entry> values = set.getValues();
        int n = values.size();
        if (n == 0) return;
        if (mPts.length < n * 2) mPts = new float[n * 2];
        float[] pts = mPts;
        for (int i = 0; i < n; i++) {
            Entry e = values.get(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        // Only the first n pairs are filled; the transformer converts the whole buffer, which is harmless.
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        RectF r = mViewPortHandler.getContentRect();

        if (set.isDrawFilledEnabled() && n > 1) {
            mFillPath.reset();
            // The fill reaches the bottom of the content area, whereas MPAndroidChart fills to the
            // level given by the set's fill formatter.
            mFillPath.moveTo(pts[0], r.bottom);
            for (int i = 0; i < n; i++) mFillPath.lineTo(pts[i * 2], pts[i * 2 + 1]);
            mFillPath.lineTo(pts[(n - 1) * 2], r.bottom);
            mFillPath.close();
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(set.getFillColor());
            mLinePaint.setAlpha(set.getFillAlpha());
            c.drawPath(mFillPath, mLinePaint);
        }

        // Points are always joined by straight segments; MPAndroidChart also draws stepped and
        // bezier lines according to the set's mode.
        if (n > 1) {
            if (mSegs.length < (n - 1) * 4) mSegs = new float[(n - 1) * 4];
            int k = 0;
            for (int i = 1; i < n; i++) {
                float x0 = pts[i * 2 - 2], x1 = pts[i * 2];
                if ((x0 < r.left && x1 < r.left) || (x0 > r.right && x1 > r.right)) continue;
                mSegs[k++] = x0;
                mSegs[k++] = pts[i * 2 - 1];
                mSegs[k++] = x1;
                mSegs[k++] = pts[i * 2 + 1];
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeCap(Paint.Cap.ROUND);
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            if (k > 0) c.drawLines(mSegs, 0, k, mLinePaint);
        }

        if (set.isDrawCirclesEnabled()) {
            // A fixed 3 dp solid dot: the set's circle radius and hole settings, which
            // MPAndroidChart uses, are ignored.
            float radius = Utils.convertDpToPixel(3f);
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(set.getCircleColor());
            for (int i = 0; i < n; i++) {
                if (mViewPortHandler.isInBoundsX(pts[i * 2])) c.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, mLinePaint);
            }
        }
    }

    // endregion
}
