package com.ixvito.mobile.android.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose map view sits in a TouchableWrapperNew, so that a listener hears when the
 * map is touched and released while the map still gets every touch.
 */
public class TouchableMapFragment extends SupportMapFragment
{

	private TouchableWrapperNew touchView;
	private TouchableWrapperNew.OnTouchListener touchListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		touchView = new TouchableWrapperNew(inflater.getContext());
		touchView.addView(mapView);
		touchView.setTouchListener(touchListener);
		return touchView;
	}

	public void setTouchListener(TouchableWrapperNew.OnTouchListener listener)
	{
		touchListener = listener;
		if (touchView != null)
		{
			touchView.setTouchListener(listener);
		}
	}
}
