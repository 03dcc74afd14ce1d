// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
