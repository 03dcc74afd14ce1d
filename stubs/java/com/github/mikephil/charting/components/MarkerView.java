// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** A view from a layout that the chart draws over the selected bar, centred above its top. */
public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Fills the views for the selected entry before the marker is drawn. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	public float getXOffset() {
		return -getWidth() / 2f;
	}

	public float getYOffset() {
		return -getHeight();
	}

	public void draw(Canvas canvas, float posX, float posY) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.save();
		canvas.translate(posX + getXOffset(), posY + getYOffset());
		draw(canvas);
		canvas.restore();
	}
}
