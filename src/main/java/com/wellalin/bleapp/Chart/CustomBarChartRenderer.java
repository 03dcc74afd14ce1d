package com.wellalin.bleapp.Chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws bars with rounded corners, each widened by left_right pixels on both sides. */
public class CustomBarChartRenderer extends BarChartRenderer {

	/** Corner radius in pixels, at most half the bar's width or height. */
	public static float corner_round_chart_main;
	/** Pixels added on each side of a bar; a negative value narrows it. */
	public static float left_right;

	public CustomBarChartRenderer(CombinedChart chart, ViewPortHandler viewPortHandler) {
		super(chart, viewPortHandler);
	}

	@Override
	protected void drawBar(Canvas c, RectF bar, Paint paint) {
		RectF rect = new RectF(bar.left - left_right, bar.top, bar.right + left_right, bar.bottom);
		float radius = Math.max(0f, Math.min(corner_round_chart_main, Math.min(rect.width(), rect.height()) / 2f));
		c.drawRoundRect(rect, radius, radius, paint);
	}
}
