package com.ixvito.mobile.android.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports touch start and end to a listener without consuming events, so the wrapped children
 * still receive every touch.
 */
public class TouchableWrapperNew extends FrameLayout
{

	public interface OnTouchListener
	{
		
		void onTouch();

		void onRelease();
	}
	

	private OnTouchListener onTouchListener;

	public TouchableWrapperNew(Context context)
	{
		super(context);
	}

	public void setTouchListener(OnTouchListener onTouchListener)
	{
		this.onTouchListener = onTouchListener;
	}
	
	/**
	 * Callbacks run before the children see the event, and super is always called, so the listener
	 * cannot block or change touch handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// getAction() is not masked, so secondary-pointer actions carry index bits and match
		// neither case. ACTION_CANCEL is reported as a release.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (null != onTouchListener)
				onTouchListener.onTouch();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (null != onTouchListener)
				onTouchListener.onRelease();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

}
