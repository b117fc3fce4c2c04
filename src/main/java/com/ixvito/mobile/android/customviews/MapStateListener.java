package com.ixvito.mobile.android.customviews;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Tells whether the map is being touched and whether it is still moving. A camera change makes
 * the map unsettled; once the finger is up and the camera has not changed for SETTLE_DELAY_MS,
 * the map is settled again. It takes over the map's camera-change listener.
 */
public abstract class MapStateListener
{

	private static final long SETTLE_DELAY_MS = 500;

	private final Handler handler;
	private boolean touched;
	private boolean settled = true;

	private final Runnable settleCheck = new Runnable()
	{
		@Override
		public void run()
		{
			if (!touched && !settled)
			{
				settled = true;
				onMapSettled();
			}
		}
	};

	public MapStateListener(GoogleMap map, TouchableMapFragment mapFragment, Activity activity)
	{
		handler = new Handler(activity.getMainLooper());
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				if (settled)
				{
					settled = false;
					onMapUnsettled();
				}
				scheduleSettleCheck();
			}
		});
		mapFragment.setTouchListener(new TouchableWrapperNew.OnTouchListener()
		{
			@Override
			public void onTouch()
			{
				touched = true;
				handler.removeCallbacks(settleCheck);
				onMapTouched();
			}

			@Override
			public void onRelease()
			{
				touched = false;
				onMapReleased();
				scheduleSettleCheck();
			}
		});
	}

	private void scheduleSettleCheck()
	{
		handler.removeCallbacks(settleCheck);
		handler.postDelayed(settleCheck, SETTLE_DELAY_MS);
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();
}
