package com.lornelix.mapsdk.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A view that draws a {@link MapDrawable} zoomed and panned according to a
 * {@link ZoomState}. It redraws whenever the zoom state or the aspect
 * quotient notifies its observers.
 */
class ImageZoomView extends View implements Observer {

	protected MapDrawable mMapContainer;
	private MapBundle mapBundle;

	protected Bitmap mBitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	protected ZoomState mState;
	// AspectQuotient knows if we have to scale the incoming objects.
	protected final AspectQuotient mAspectQuotient = new AspectQuotient();
	protected boolean scaleInProgress;

	private final RectF mRectSrc = new RectF();
	private final RectF mRectDst = new RectF();
	private MapDrawable.BitmapLoadedListener bitmapLoadedListener = new MapDrawable.BitmapLoadedListener() {
		// Redraws on any loaded tile; the tile position is not used.
		public void onBitmapLoaded(final int horPos, final int vertPos) {
			invalidate();
		}
	};
	
	/**
	 * Pixels per 160 dpi unit. For example, 320 dpi gives 2.0.
	 */
	private float densityMultiplier = getContext().getResources().getDisplayMetrics().densityDpi / 160f;


	public ImageZoomView(final Context context) {
		this(context, null);
	}

	public ImageZoomView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final Bitmap bitmap) {
		mBitmap = bitmap;
		// There is a good chance that the size of the incoming bitmap has
		// changed. So, compute a new scale factor for both x- and y-axis.
		mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(),
				mBitmap.getWidth(), mBitmap.getHeight());

		// AspectQuotient has changed its state. So, Let's broadcast this
		// information to our observers.
		mAspectQuotient.notifyObservers();
		invalidate();
	}
	
	void recycleBitmaps() 
	{
		if (mMapContainer != null) 
		{
			mMapContainer.recycleBitmaps(true);
		}
	}

	void setImageContainer(final MapDrawable slContainer) 
	{
		// Passing the same container does nothing. The old one has its bitmaps recycled and its
		// listener removed before it is replaced. slContainer must not be null.
		if (slContainer != mMapContainer) 
		{
			if (mMapContainer != null) 
			{
				mMapContainer.recycleBitmaps(true);
				mMapContainer.setBitmapLoadedListener(null);
			}
			mMapContainer = slContainer;
			mMapContainer.setBitmapLoadedListener(bitmapLoadedListener);
			if (mMapContainer instanceof SlicedMapContainer) 
			{
				((SlicedMapContainer)mMapContainer).densityMultiplier = densityMultiplier;
			}
			mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(),
					mMapContainer.getWidth(), mMapContainer.getHeight());

			// AspectQuotient has changed its state. So, Let's broadcast this
			// information to our observers.
			mAspectQuotient.notifyObservers();
			invalidate();
		}
	}
	
	/**
	 * state must not be null. The view stops observing the previous state, so only the new one
	 * triggers redraws.
	 */
	public void setZoomState(final ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	ZoomState getZoomState()
	{
		return mState;
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	@Override
	protected void onDraw(final Canvas canvas) {


		// Nothing is drawn until both the container and the zoom state are set.
		if (mMapContainer != null &&
			mState != null)
		{
			prepareRects(mRectSrc, mRectDst);
			mMapContainer.draw(canvas, mRectSrc, mRectDst, mState.getZoom(), paint);
		}
	}

	private void prepareRects(final RectF sparseRectSrc,
			final RectF sparseRectDst) {

		// Determine if we should rotate the bitmap or not.
		final boolean rotate = getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// bw and bh are the view extents allowing for rotation.
		final int h = getHeight();
		final int w = getWidth();
		final int bw = rotate ? getHeight() : getWidth();
		final int bh = rotate ? getHeight() : getWidth();
		final int bmpWidth = mMapContainer.getWidth();
		final int bmpHeight = mMapContainer.getHeight();

		// Get the pan values from the ZoomState.
		final float panX = mState.getPanX();
		final float panY = mState.getPanY();

		// Get the current zoom factor, adjusted to the size of this view.
		final float zoomX = mState.getZoomX(mAspectQuotient) * w / bmpWidth;
		final float zoomY = mState.getZoomY(mAspectQuotient) * h / bmpHeight;

		// Determine the clip rect that we want to display.
		sparseRectSrc.left = bmpWidth * panX - (bw / (2 * zoomX));
		sparseRectSrc.top = bmpHeight * panY - (bh / (2 * zoomY));
		sparseRectSrc.right = sparseRectSrc.left + bw / zoomX;
		sparseRectSrc.bottom = sparseRectSrc.top + bh / zoomY;

		// Now scale the clip rect to the real pixels.
		sparseRectDst.left = this.getLeft() - (bw - w) / 2;
		sparseRectDst.top = this.getTop() - (bh - h) / 2;
		sparseRectDst.right = sparseRectDst.left + bw;
		sparseRectDst.bottom = sparseRectDst.top + bh;

		// Is the clip rect visible at all? That is, are not we taking a
		// portion of the screen which is outside of the original bitmap's
		// size? This can happen when the bitmap does not entirely occupy
		// the visible screen.
		if (sparseRectSrc.left < 0) {
			sparseRectDst.left += -sparseRectSrc.left * zoomX;
			sparseRectSrc.left = 0;

		}
		if (sparseRectSrc.right > bmpWidth) {
			sparseRectDst.right -= (sparseRectSrc.right - bmpWidth) * zoomX;
			sparseRectSrc.right = bmpWidth;
		}
		if (sparseRectSrc.top < 0) {
			sparseRectDst.top += -sparseRectSrc.top * zoomY;
			sparseRectSrc.top = 0;
		}
		if (sparseRectSrc.bottom > bmpHeight) {
			sparseRectDst.bottom -= (sparseRectSrc.bottom - bmpHeight) * zoomY;
			sparseRectSrc.bottom = bmpHeight;
		}
	}


	/*
	 * Recomputes the aspect quotient for the new view size.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mAspectQuotient != null) {
			if (mMapContainer != null) {
				final int bw = mMapContainer.getWidth();
				final int bh = mMapContainer.getHeight();
				mAspectQuotient.updateAspectQuotient(right - left, bottom - top,
						bw, bh);
				mAspectQuotient.notifyObservers();
			}
			mAspectQuotient.notifyObservers();
		}
	}

	/*
	 * This method is called when notifyObservers() is called by either
	 * mAspectQuotient or by mState. Simply invalidate means: The View should
	 * redraw.
	 */
	public void update(final Observable observable, final Object data) {
		invalidate();
	}

	void setBundle(final MapBundle metaData)
	{
		mapBundle = metaData;
		invalidate();
	}
	
	MapBundle getBundle()
	{
		return mapBundle;
	}

	boolean isScaleInProgress()
	{
		return scaleInProgress;
	}

}
