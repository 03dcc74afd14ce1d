package com.wellalin.bleapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the AbelRegular.ttf font from the assets.
 */
public class AbelEditText extends EditText {

	public AbelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "AbelRegular.ttf"));
		}
	}
}
