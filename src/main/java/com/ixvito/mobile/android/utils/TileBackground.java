package com.ixvito.mobile.android.utils;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import android.view.View;

/**
 * Makes a view's tiled bitmap background repeat in both directions; some platform versions lose
 * the XML tileMode when the drawable is shared between views.
 */
public class TileBackground {

	private TileBackground() {
	}

	public static void fixBackgroundRepeat(View view) {
		if (view != null) {
			fixRepeat(view.getBackground());
		}
	}

	private static void fixRepeat(Drawable background) {
		if (background instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) background.mutate();
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		} else if (background instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) background;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				fixRepeat(layers.getDrawable(i));
			}
		}
	}
}
