// Minimal stand-in for the MPAndroidChart class XAxis, written for this app; implements only what the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle = 0f;
    private boolean mAvoidFirstLastClipping = false;

    public XAxisPosition getPosition() { return mPosition; }
    public void setPosition(XAxisPosition position) { mPosition = position; }

    public float getLabelRotationAngle() { return mLabelRotationAngle; }
    public void setLabelRotationAngle(float degrees) { mLabelRotationAngle = degrees; }

    /** When on, the first and last labels are kept inside the chart. */
    public boolean isAvoidFirstLastClippingEnabled() { return mAvoidFirstLastClipping; }
    public void setAvoidFirstLastClipping(boolean enabled) { mAvoidFirstLastClipping = enabled; }
}
