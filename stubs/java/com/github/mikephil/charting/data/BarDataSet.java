// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class BarDataSet {

	private final List<BarEntry> mEntries;
	private final String mLabel;
	private boolean mDrawValues = true;
	private int mColor = Color.rgb(140, 234, 255);
	private int mBarShadowColor = Color.rgb(215, 215, 215);
	/** Share of each x slot left empty, in percent (0 = bars touch). */
	private float mBarSpace = 15f;

	public BarDataSet(List<BarEntry> entries, String label) {
		mEntries = entries != null ? entries : new ArrayList<BarEntry>();
		mLabel = label;
	}

	public List<BarEntry> getEntries() {
		return mEntries;
	}

	public BarEntry getEntryForXIndex(int xIndex) {
		for (BarEntry e : mEntries) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setBarShadowColor(int color) {
		mBarShadowColor = color;
	}

	public int getBarShadowColor() {
		return mBarShadowColor;
	}

	public void setBarSpacePercent(float percent) {
		mBarSpace = percent;
	}

	public float getBarSpacePercent() {
		return mBarSpace;
	}
}
