/*
 * Draws an anti-aliased 2-pixel outline of a rounded rectangle filling the view's bounds, with
 * corner radius half the height so both ends are fully round.
 */
package com.ixvito.mobile.android.customviews.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressBarOutline extends View {

	private Paint paint = new Paint();

	public ProgressBarOutline(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// setARGB replaces the white set above, so the stroke ends up opaque light grey (230, 230,
		// 230).
		paint.setARGB(255, 230, 230, 230);
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(r, getHeight()/2.0F, getHeight()/2.0F, paint);
	}
}
