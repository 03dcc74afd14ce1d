package com.wellalin.bleapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the AbelRegular.ttf font from the assets.
 */
public class AbelRegularTextView extends TextView {

	public AbelRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "AbelRegular.ttf"));
		}
	}
}
