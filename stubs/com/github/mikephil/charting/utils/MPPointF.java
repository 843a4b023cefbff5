// Minimal stand-in for the MPAndroidChart class MPPointF, written for this app; implements only what the app calls.
package com.github.mikephil.charting.utils;

/** A point; used by the x axis renderer as a label anchor (fractions of the label's width and height). */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {}

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
