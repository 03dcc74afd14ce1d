package com.wellalin.bleapp.Chart;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.Utils;

/**
 * The bar chart of the steps, calories, miles and sleep screens: rounded bars, x labels that can
 * be moved down and coloured per column, and extra room (in dp) above and below the bars.
 */
public class CustomCombinedChart extends CombinedChart {

	private float offset_top;
	private float offset_bottom;

	public CustomCombinedChart(Context context) {
		this(context, null);
	}

	public CustomCombinedChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomCombinedChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRenderer = new CustomBarChartRenderer(this, mViewPortHandler);
		mXAxisRenderer = new CustomXAxisRenderer(mViewPortHandler, mXAxis);
	}

	public void setOffset_top(float offset_top) {
		this.offset_top = offset_top;
		invalidate();
	}

	public void setOffset_bottom(float offset_bottom) {
		this.offset_bottom = offset_bottom;
		invalidate();
	}

	public CustomXAxisRenderer getRendererXAxis() {
		return (CustomXAxisRenderer) mXAxisRenderer;
	}

	@Override
	protected void calculateOffsets() {
		super.calculateOffsets();
		RectF content = mViewPortHandler.getContentRect();
		mViewPortHandler.restrainViewPort(content.left, content.top + Utils.convertDpToPixel(offset_top),
				mViewPortHandler.getChartWidth() - content.right,
				mViewPortHandler.getChartHeight() - content.bottom + Utils.convertDpToPixel(offset_bottom));
	}
}
