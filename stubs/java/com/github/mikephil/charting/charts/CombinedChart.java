// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.charts;

import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A bar chart view: one slot per x label, bars scaled to the left axis maximum, zoomable and
 * scrollable along x. Only bar data is drawn. Vertical zoom is not supported.
 */
public class CombinedChart extends View {

	/**
	 * The library's DrawOrder also has values for line, bubble, candle and scatter data. This stub
	 * has only BAR, and onDraw draws nothing but bar data.
	 */
	public enum DrawOrder {
		BAR
	}

	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	protected final XAxis mXAxis = new XAxis();
	protected final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
	protected final Legend mLegend = new Legend();
	protected BarChartRenderer mRenderer;
	protected XAxisRenderer mXAxisRenderer;
	protected CombinedData mData;
	protected MarkerView mMarkerView;
	protected Highlight mHighlight;
	private String mDescription = "", mNoDataText = "No chart data available.";
	private DrawOrder[] mDrawOrder = { DrawOrder.BAR };
	private boolean mDrawGridBackground = true, mDrawBarShadow, mScaleEnabled = true, mDrawValueAboveBar = true,
			mHighlightEnabled = true, mDrawBorders, mDoubleTapToZoomEnabled = true,
			mTouchEnabled = true, mDrawMarkerViews = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public CombinedChart(Context context) {
		this(context, null);
	}

	public CombinedChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRenderer = new BarChartRenderer(this, mViewPortHandler);
		mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis);
		mPaint.setTextSize(Utils.convertDpToPixel(10f));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mViewPortHandler.scrollBy(distanceX);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mHighlightEnabled && mData != null) {
					// The data set index is always 0 here, so a tap selects the slot of the first
					// data set whatever bar was hit. The library instead picks the data set
					// nearest the touch.
					Highlight h = new Highlight((int) Math.floor(mViewPortHandler.xValue(e.getX())), 0);
					boolean same = mHighlight != null && mHighlight.getXIndex() == h.getXIndex();
					mHighlight = same || h.getXIndex() < 0 || h.getXIndex() >= mViewPortHandler.getXCount() ? null : h;
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleTapToZoomEnabled && mScaleEnabled) {
					// This zooms only x, and getLowX keeps the left edge where it was, within
					// range, rather than zooming about the tapped point. The library's double tap
					// zooms both enabled axes around the touch position.
					mViewPortHandler.zoomX(1.4f);
					invalidate();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (mScaleEnabled) {
					// The pinch focus point is ignored, so the chart zooms from its current left
					// edge. The library scales around the centre of the pinch gesture.
					mViewPortHandler.zoomX(detector.getScaleFactor());
					invalidate();
				}
				return true;
			}
		});
	}

	public void setData(CombinedData data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public CombinedData getData() {
		return mData;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public boolean isDrawBarShadowEnabled() {
		return mDrawBarShadow;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	public boolean isDrawValueAboveBarEnabled() {
		return mDrawValueAboveBar;
	}

	/** Kept as given; entries here hold one value each, so there are no stacks to label. */
	public void setDrawValuesForWholeStack(boolean enabled) {
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
		if (!enabled) {
			mHighlight = null;
		}
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoomEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDrawMarkerViews(boolean enabled) {
		mDrawMarkerViews = enabled;
	}

	public void setMarkerView(MarkerView markerView) {
		mMarkerView = markerView;
	}

	public void setDrawOrder(DrawOrder[] order) {
		mDrawOrder = order;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public YAxis getAxis(YAxis.AxisDependency axis) {
		return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
	}

	/** Zooms x in so that at least 1/scaleX of the slots fill the width; y stays unzoomed. */
	public void setScaleMinima(float scaleX, float scaleY) {
		mViewPortHandler.setMinScaleX(scaleX);
		invalidate();
	}

	/** Scrolls so that x value (slot index) xIndex is at the left edge, as far as the range allows. */
	public void moveViewToX(float xIndex) {
		mViewPortHandler.moveTo(xIndex);
		invalidate();
	}

	/** Sets the content area inside the view from the labels, axes and legend that are drawn. */
	protected void calculateOffsets() {
		float yLabels = Utils.convertDpToPixel(30f);
		float bottom = mXAxis.isDrawLabelsEnabled() ? mXAxisRenderer.getLabelHeight() + Utils.convertDpToPixel(4f) : 0f;
		if (mLegend.isEnabled()) {
			bottom += Utils.convertDpToPixel(18f);
		}
		mViewPortHandler.restrainViewPort(mAxisLeft.isDrawLabelsEnabled() ? yLabels : 0f, Utils.convertDpToPixel(8f),
				mAxisRight.isDrawLabelsEnabled() ? yLabels : 0f, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || !isEnabled() || mData == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		BarData bars = mData != null ? mData.getBarData() : null;
		if (bars == null) {
			mPaint.setColor(Color.rgb(247, 189, 51));
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		mViewPortHandler.setChartDimens(getWidth(), getHeight());
		calculateOffsets();
		mViewPortHandler.setRange(mData.getXValCount(), mAxisLeft.getAxisMax(mData.getYMax()));
		RectF content = mViewPortHandler.getContentRect();
		if (mDrawGridBackground) {
			mPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, mPaint);
		}
		drawYAxis(canvas, mAxisLeft, content.left, Paint.Align.RIGHT);
		drawYAxis(canvas, mAxisRight, content.right, Paint.Align.LEFT);

		canvas.save();
		canvas.clipRect(content.left, 0f, content.right, getHeight());
		mXAxisRenderer.renderGridLines(canvas);
		if (Arrays.asList(mDrawOrder).contains(DrawOrder.BAR)) {
			mRenderer.drawData(canvas, bars);
		}
		mXAxisRenderer.renderAxisLabels(canvas, mData.getXVals());
		canvas.restore();
		mXAxisRenderer.renderAxisLine(canvas);

		if (mDrawBorders) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(content, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}
		drawMarker(canvas, bars);
		drawLegend(canvas, bars.getDataSets());
		if (mDescription != null && mDescription.length() > 0) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - Utils.convertDpToPixel(8f), getHeight() - Utils.convertDpToPixel(4f), mPaint);
		}
	}

	/** Grid lines and labels at fifths of the range, and the axis line at x. */
	private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
		RectF content = mViewPortHandler.getContentRect();
		mPaint.setColor(Color.GRAY);
		if (axis.isDrawAxisLineEnabled()) {
			canvas.drawLine(x, content.top, x, content.bottom, mPaint);
		}
		mPaint.setTextAlign(align);
		mPaint.setTypeface(axis.getTypeface());
		for (int i = 0; i <= 5; i++) {
			float value = mViewPortHandler.getYMax() * i / 5f;
			float y = mViewPortHandler.yPixel(value);
			if (axis.isDrawGridLinesEnabled()) {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawLine(content.left, y, content.right, y, mPaint);
			}
			if (axis.isDrawLabelsEnabled()) {
				mPaint.setColor(axis.getTextColor());
				float offset = Utils.convertDpToPixel(align == Paint.Align.RIGHT ? -4f : 4f);
				canvas.drawText(Utils.formatNumber(Math.round(value * 100f) / 100f), x + offset, y, mPaint);
			}
		}
		mPaint.setTypeface(null);
	}

	private void drawMarker(Canvas canvas, BarData bars) {
		if (!mDrawMarkerViews || mMarkerView == null || mHighlight == null) {
			return;
		}
		List<BarDataSet> sets = bars.getDataSets();
		int index = mHighlight.getDataSetIndex();
		BarEntry e = index < sets.size() ? sets.get(index).getEntryForXIndex(mHighlight.getXIndex()) : null;
		if (e != null) {
			RectF bar = mRenderer.getBarBounds(sets.get(index), index, sets.size(), e);
			mMarkerView.refreshContent(e, mHighlight);
			mMarkerView.draw(canvas, bar.centerX(), bar.top);
		}
	}

	/** A colour square and the label of each data set, left to right along the bottom edge. */
	private void drawLegend(Canvas canvas, List<BarDataSet> sets) {
		if (!mLegend.isEnabled()) {
			return;
		}
		float size = Utils.convertDpToPixel(8f), gap = Utils.convertDpToPixel(6f);
		float x = mViewPortHandler.getContentRect().left, y = getHeight() - Utils.convertDpToPixel(5f);
		mPaint.setTextAlign(Paint.Align.LEFT);
		for (BarDataSet set : sets) {
			mPaint.setColor(set.getColor());
			canvas.drawRect(x, y - size, x + size, y, mPaint);
			x += size + gap / 2f;
			String label = set.getLabel() != null ? set.getLabel() : "";
			mPaint.setColor(Color.BLACK);
			canvas.drawText(label, x, y, mPaint);
			x += mPaint.measureText(label) + gap;
		}
	}
}
