/*
 * Each constructor runs applyTypeface after the superclass, which sets Roboto Medium from the
 * app's assets on the button. The typeface is loaded once into a static field shared by all
 * instances, and in the layout editor's preview nothing is loaded.
 */
package com.ixvito.roboto.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

/**
 * A Button drawn in Roboto Medium (assets/fonts/Roboto-Medium.ttf); without the font it keeps the
 * system face.
 */
public class RobotoButton extends Button {

	private static final String FONT = "fonts/Roboto-Medium.ttf";
	private static Typeface robotoMedium;

	public RobotoButton(Context context) {
		super(context);
		applyTypeface(context);
	}

	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context);
	}

	private void applyTypeface(Context context) {
		if (isInEditMode()) {
			return;
		}
		try {
			// A failed load throws before the field is set, so it stays null and the next button
			// tries again while this one keeps its face.
			if (robotoMedium == null) {
				robotoMedium = Typeface.createFromAsset(context.getAssets(), FONT);
			}
			setTypeface(robotoMedium);
		} catch (RuntimeException e) {
			Log.w("RobotoButton", "no " + FONT + ": " + e);
		}
	}
}
