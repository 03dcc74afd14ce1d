// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

	private final List<String> mXVals;
	private final List<BarDataSet> mDataSets = new ArrayList<BarDataSet>();

	public BarData() {
		mXVals = new ArrayList<String>();
	}

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = xVals;
		mDataSets.addAll(dataSets);
	}

	public void addDataSet(BarDataSet set) {
		mDataSets.add(set);
	}

	public List<BarDataSet> getDataSets() {
		return mDataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	/** Number of x slots: the labels, or the highest x index + 1 when there are none. */
	public int getXValCount() {
		int count = mXVals.size();
		for (BarDataSet set : mDataSets) {
			for (BarEntry e : set.getEntries()) {
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		return count;
	}

	public float getYMax() {
		float max = 0f;
		for (BarDataSet set : mDataSets) {
			for (BarEntry e : set.getEntries()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max;
	}
}
