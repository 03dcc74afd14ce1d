/*
 * MPAndroidChart marker that puts the highlighted entry's value into its tvContent text each time
 * the chart refreshes it.
 */
package com.wellalin.bleapp.Chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.wellalin.bleapp.R;

/** Shows the value of the selected bar above it, unless notShowValue is set. */
public class CustomMarkerView extends MarkerView {

	/**
	 * Read on every refresh, so a change takes effect from the next highlight.
	 */
	public boolean notShowValue;
	private TextView tvContent;

	public CustomMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// INVISIBLE, not GONE, keeps the text's space, so the marker keeps its size while the
		// value is hidden.
		tvContent.setVisibility(notShowValue ? View.INVISIBLE : View.VISIBLE);
		tvContent.setText(Utils.formatNumber(e.getVal()));
	}
}
