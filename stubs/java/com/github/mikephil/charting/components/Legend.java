// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.components;

/** Whether the chart draws a colour key of its data sets below the x labels. */
public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
