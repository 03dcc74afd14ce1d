// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.renderer;

import java.util.List;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x labels under the middle of their slots, the x grid lines and the axis line. */
public class XAxisRenderer {

	protected final ViewPortHandler mViewPortHandler;
	protected final XAxis mXAxis;
	protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mLinePaint = new Paint();

	public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis) {
		mViewPortHandler = viewPortHandler;
		mXAxis = xAxis;
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
	}

	/** Room the labels take below the content area. */
	public float getLabelHeight() {
		return mLabelPaint.getTextSize() + Utils.convertDpToPixel(4f);
	}

	public void renderAxisLabels(Canvas c, List<String> labels) {
		if (!mXAxis.isDrawLabelsEnabled()) {
			return;
		}
		mLabelPaint.setColor(mXAxis.getTextColor());
		mLabelPaint.setTypeface(mXAxis.getTypeface());
		float y = mViewPortHandler.getContentRect().bottom + getLabelHeight();
		for (int i = 0; i < labels.size(); i++) {
			drawLabel(c, labels.get(i), i, mViewPortHandler.xPixel(i + 0.5f), y);
		}
	}

	/** Draws one label; x is the middle of its slot, y the baseline. */
	protected void drawLabel(Canvas c, String label, int index, float x, float y) {
		c.drawText(label, x, y, mLabelPaint);
	}

	public void renderGridLines(Canvas c) {
		if (!mXAxis.isDrawGridLinesEnabled()) {
			return;
		}
		RectF content = mViewPortHandler.getContentRect();
		for (int i = 0; i < mViewPortHandler.getXCount(); i++) {
			float x = mViewPortHandler.xPixel(i + 0.5f);
			c.drawLine(x, content.top, x, content.bottom, mLinePaint);
		}
	}

	public void renderAxisLine(Canvas c) {
		if (mXAxis.isDrawAxisLineEnabled()) {
			RectF content = mViewPortHandler.getContentRect();
			c.drawLine(content.left, content.bottom, content.right, content.bottom, mLinePaint);
		}
	}
}
