/*
 * The label settings are plain fields that are read on each drawLabel call, so the chart uses new
 * values on its next redraw.
 */
package com.wellalin.bleapp.Chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X labels of CustomCombinedChart: moved down by -bottom_label dp, and drawn in the goal colour
 * in the columns flagged in label_max_goal.
 */
public class CustomXAxisRenderer extends XAxisRenderer {

	private float bottom_label;
	private int color_label_goal;
	private boolean[] label_max_goal;

	public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis) {
		super(viewPortHandler, xAxis);
	}

	public void setBottom_label(float bottom_label) {
		this.bottom_label = bottom_label;
	}

	public void setColor_label_goal(int color_label_goal) {
		this.color_label_goal = color_label_goal;
	}

	public void setLabel_max_goal(boolean[] label_max_goal) {
		this.label_max_goal = label_max_goal;
	}

	@Override
	protected void drawLabel(Canvas c, String label, int index, float x, float y) {
		// A null array, or an index past the array's end, counts as a normal column.
		boolean goal = label_max_goal != null && index < label_max_goal.length && label_max_goal[index];
		// One label paint is shared by all labels, so the colour is set on every call. Otherwise a
		// goal colour would carry over to the labels drawn after it.
		mLabelPaint.setColor(goal ? color_label_goal : mXAxis.getTextColor());
		// Example: bottom_label -4 moves the label down by 4 dp, which is 8 px at a density of 2.
		super.drawLabel(c, label, index, x, y - Utils.convertDpToPixel(bottom_label));
	}
}
