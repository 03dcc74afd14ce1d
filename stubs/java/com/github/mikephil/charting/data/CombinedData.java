// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The x labels of a chart and the bar data drawn over them. */
public class CombinedData extends BarData {

	private BarData mBarData;

	public CombinedData(List<String> xVals) {
		super(xVals, new ArrayList<BarDataSet>());
	}

	public CombinedData(String[] xVals) {
		this(Arrays.asList(xVals));
	}

	public void setData(BarData data) {
		mBarData = data;
		getDataSets().clear();
		getDataSets().addAll(data.getDataSets());
	}

	public BarData getBarData() {
		return mBarData;
	}
}
