package com.ixvito.mobile.android.customviews;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shows the device's current position on a map until disableMyLocation is called.
 */
public class MyCurrentLocationOverlay
{

	private final GoogleMap map;

	public MyCurrentLocationOverlay(GoogleMap map)
	{
		this.map = map;
		map.setMyLocationEnabled(true);
	}

	public void disableMyLocation()
	{
		map.setMyLocationEnabled(false);
	}
}
