package com.ixvito.mobile.android.customviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells the screen holding it once it is in place, so that the screen can ask
 * for the map (getMapAsync) from its onMapReady. The screen is the parent fragment when the map is
 * added through a child fragment manager, otherwise the activity.
 */
public class CustomMapFragment extends SupportMapFragment
{

	public interface OnMapReadyListener
	{
		void onMapReady();
	}

	public static CustomMapFragment newInstance()
	{
		return new CustomMapFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Fragment parent = getParentFragment();
		if (parent instanceof OnMapReadyListener)
		{
			((OnMapReadyListener) parent).onMapReady();
		}
		else if (getActivity() instanceof OnMapReadyListener)
		{
			((OnMapReadyListener) getActivity()).onMapReady();
		}
	}
}
