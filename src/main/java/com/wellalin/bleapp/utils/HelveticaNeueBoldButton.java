/*
 * Sets the HelveticaNeueBold.ttf asset as the font of a Button built from a layout.
 */
package com.wellalin.bleapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the HelveticaNeueBold.ttf font from the assets.
 */
public class HelveticaNeueBoldButton extends Button {

	public HelveticaNeueBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor's preview skips loading the asset; each button built elsewhere loads
		// its own Typeface.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "HelveticaNeueBold.ttf"));
		}
	}
}
