package com.ixvito.mobile.android.weeklyad;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the weekly-ad ViewPager (its child in the layout) so the neighbouring pages show at its
 * sides: children are not clipped, and a touch on the visible edges is passed on to the pager as
 * if it were on the pager.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private final Point mCenter = new Point();
	private final Point mInitialTouch = new Point();
	private boolean mNeedsRedraw;

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClipChildren(false);
		// Drawing the side pages needs software layering on some GPUs.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findPager();
	}

	private void findPager() {
		for (int i = 0; i < getChildCount() && mPager == null; i++) {
			if (getChildAt(i) instanceof ViewPager) {
				mPager = (ViewPager) getChildAt(i);
			}
		}
		if (mPager.getId() == View.NO_ID) {
			mPager.setId(View.generateViewId()); // a pager of fragments needs an id
		}
		mPager.addOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches outside the pager's own bounds are moved to its centre line, so a swipe on a
		// side page still turns the pager.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
			// fall through
		default:
			ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
			break;
		}
		return mPager != null && mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The side pages lie outside the pager, so they are redrawn while it scrolls.
		if (mNeedsRedraw) {
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}
}
