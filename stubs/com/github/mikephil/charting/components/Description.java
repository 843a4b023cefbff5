// Minimal stand-in for the MPAndroidChart class Description, written for this app; implements only what the app
// calls. The app only disables it, so nothing is drawn for it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
