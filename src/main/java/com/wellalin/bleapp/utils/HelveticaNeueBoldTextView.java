/*
 * Sets the HelveticaNeueBold.ttf asset as the font of a TextView built from a layout.
 */
package com.wellalin.bleapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the HelveticaNeueBold.ttf font from the assets.
 */
public class HelveticaNeueBoldTextView extends TextView {

	public HelveticaNeueBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor's preview skips loading the asset; each view built elsewhere loads its
		// own Typeface.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "HelveticaNeueBold.ttf"));
		}
	}
}
