package com.wellalin.bleapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the AVIA.ttf font from the assets.
 */
public class AviaTextView extends TextView {

	public AviaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "AVIA.ttf"));
		}
	}
}
