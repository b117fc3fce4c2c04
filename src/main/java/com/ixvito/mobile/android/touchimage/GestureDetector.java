/*
 * Contract for a touch gesture source: it takes a listener, consumes MotionEvents and reports
 * whether it is scaling.
 */
package com.ixvito.mobile.android.touchimage;

import android.view.MotionEvent;

public interface GestureDetector {

	public void setOnGestureListener(final OnGestureListener listener);

	public boolean onTouchEvent(MotionEvent event);

	public boolean isScaling();

}
