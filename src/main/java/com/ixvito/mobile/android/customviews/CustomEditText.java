package com.ixvito.mobile.android.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvito.mobile.android.customviews.DrawableClickListener.DrawablePosition;

/**
 * An EditText whose compound drawables (the clear, valid and error icons) can be tapped: a touch
 * released on one is reported to the DrawableClickListener instead of moving the cursor.
 */
public class CustomEditText extends EditText {

	private DrawableClickListener clickListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
			if (target != null) {
				clickListener.onClick(target);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The drawable under the point (view coordinates), right and left before top and bottom; the
	 * hit area is the drawable's size within the padding.
	 */
	private DrawablePosition drawableAt(int x, int y) {
		Drawable[] drawables = getCompoundDrawables();
		if (hit(drawables[2], x >= getWidth() - getPaddingRight() - width(drawables[2]) && x <= getWidth())) {
			return DrawablePosition.RIGHT;
		}
		if (hit(drawables[0], x >= 0 && x <= getPaddingLeft() + width(drawables[0]))) {
			return DrawablePosition.LEFT;
		}
		if (hit(drawables[1], y >= 0 && y <= getPaddingTop() + height(drawables[1]))) {
			return DrawablePosition.TOP;
		}
		if (hit(drawables[3], y >= getHeight() - getPaddingBottom() - height(drawables[3]) && y <= getHeight())) {
			return DrawablePosition.BOTTOM;
		}
		return null;
	}

	private static boolean hit(Drawable drawable, boolean inside) {
		return drawable != null && inside;
	}

	private static int width(Drawable drawable) {
		Rect bounds = drawable == null ? null : drawable.getBounds();
		return bounds == null ? 0 : Math.max(bounds.width(), drawable.getIntrinsicWidth());
	}

	private static int height(Drawable drawable) {
		Rect bounds = drawable == null ? null : drawable.getBounds();
		return bounds == null ? 0 : Math.max(bounds.height(), drawable.getIntrinsicHeight());
	}
}
