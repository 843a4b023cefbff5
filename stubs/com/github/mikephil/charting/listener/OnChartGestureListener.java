// Minimal stand-in for the MPAndroidChart interface OnChartGestureListener, written for this app; implements only
// what the app calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    /** Called after a pinch changed the x zoom by scaleX (scaleY is always 1). */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** Called for every step of a one-finger drag, with the pixel movement since the previous step. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
