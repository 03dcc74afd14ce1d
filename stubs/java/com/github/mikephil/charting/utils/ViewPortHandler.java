// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Content area of a chart and the mapping of x slots and y values to pixels (x may be zoomed and panned). */
public class ViewPortHandler {

	protected final RectF mContentRect = new RectF();
	protected float mChartWidth, mChartHeight;
	private int mXCount = 1;
	private float mYMax = 1f, mScaleX = 1f, mMinScaleX = 1f, mLowX;

	public void setChartDimens(float width, float height) {
		mChartWidth = width;
		mChartHeight = height;
	}

	/** Offsets in pixels from the left, top, right and bottom edge of the chart. */
	public void restrainViewPort(float left, float top, float right, float bottom) {
		mContentRect.set(left, top, mChartWidth - right, mChartHeight - bottom);
	}

	public void setRange(int xCount, float yMax) {
		mXCount = Math.max(1, xCount);
		mYMax = yMax > 0f ? yMax : 1f;
	}

	public void setMinScaleX(float minScaleX) {
		mMinScaleX = Math.max(1f, minScaleX);
		mScaleX = Math.max(mScaleX, mMinScaleX);
	}

	public void zoomX(float factor) {
		mScaleX = Math.max(mMinScaleX, mScaleX * factor);
		mLowX = getLowX();
	}

	/** Puts x value (slot index) lowX at the left edge; kept in range when drawn. */
	public void moveTo(float lowX) {
		mLowX = lowX;
	}

	public void scrollBy(float dxPixels) {
		mLowX = getLowX() + dxPixels / getSlotWidth();
		mLowX = getLowX(); // kept in range, so scrolling past an end does not pile up
	}

	public float getLowX() {
		return Math.max(0f, Math.min(mLowX, mXCount - mXCount / mScaleX));
	}

	public float getSlotWidth() {
		return mContentRect.width() * mScaleX / mXCount;
	}

	public float xPixel(float xValue) {
		return mContentRect.left + (xValue - getLowX()) * getSlotWidth();
	}

	public float xValue(float xPixel) {
		return getLowX() + (xPixel - mContentRect.left) / getSlotWidth();
	}

	public float yPixel(float yValue) {
		return mContentRect.bottom - yValue / mYMax * mContentRect.height();
	}

	public int getXCount() {
		return mXCount;
	}

	public float getYMax() {
		return mYMax;
	}

	public RectF getContentRect() {
		return mContentRect;
	}

	public float getChartWidth() {
		return mChartWidth;
	}

	public float getChartHeight() {
		return mChartHeight;
	}
}
