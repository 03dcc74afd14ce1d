// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private float mAxisMax = Float.NaN;

	public void setAxisMaxValue(float max) {
		mAxisMax = max;
	}

	/** The value at the top of the chart: the set maximum, else the data's. */
	public float getAxisMax(float dataMax) {
		return Float.isNaN(mAxisMax) ? dataMax : mAxisMax;
	}
}
