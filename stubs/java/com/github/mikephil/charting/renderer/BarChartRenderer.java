// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.renderer;

import java.util.List;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each bar data set: bars side by side in their x slot, optional shadows and values. */
public class BarChartRenderer {

	protected final CombinedChart mChart;
	protected final ViewPortHandler mViewPortHandler;
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChartRenderer(CombinedChart chart, ViewPortHandler viewPortHandler) {
		mChart = chart;
		mViewPortHandler = viewPortHandler;
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
		mValuePaint.setColor(Color.DKGRAY);
	}

	public void drawData(Canvas c, BarData data) {
		List<BarDataSet> sets = data.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			drawDataSet(c, sets.get(i), i, sets.size());
		}
	}

	protected void drawDataSet(Canvas c, BarDataSet set, int index, int setCount) {
		RectF content = mViewPortHandler.getContentRect();
		mRenderPaint.setColor(set.getColor());
		mShadowPaint.setColor(set.getBarShadowColor());
		for (BarEntry e : set.getEntries()) {
			RectF bar = getBarBounds(set, index, setCount, e);
			if (bar.right < content.left || bar.left > content.right) {
				continue;
			}
			if (mChart.isDrawBarShadowEnabled()) {
				drawBar(c, new RectF(bar.left, content.top, bar.right, content.bottom), mShadowPaint);
			}
			drawBar(c, bar, mRenderPaint);
			if (set.isDrawValuesEnabled()) {
				float y = mChart.isDrawValueAboveBarEnabled() ? bar.top - Utils.convertDpToPixel(4f)
						: bar.top + mValuePaint.getTextSize() + Utils.convertDpToPixel(2f);
				c.drawText(Utils.formatNumber(e.getVal()), bar.centerX(), y, mValuePaint);
			}
		}
	}

	/** Pixel bounds of entry e of data set index (of setCount sets): its share of the slot, less the bar space. */
	public RectF getBarBounds(BarDataSet set, int index, int setCount, BarEntry e) {
		float share = 1f / setCount;
		float width = share * (1f - set.getBarSpacePercent() / 100f);
		float left = mViewPortHandler.xPixel(e.getXIndex() + index * share + (share - width) / 2f);
		float top = mViewPortHandler.yPixel(e.getVal());
		float bottom = mViewPortHandler.yPixel(0f);
		return new RectF(left, Math.min(top, bottom), left + width * mViewPortHandler.getSlotWidth(),
				Math.max(top, bottom));
	}

	protected void drawBar(Canvas c, RectF bar, Paint paint) {
		c.drawRect(bar, paint);
	}
}
