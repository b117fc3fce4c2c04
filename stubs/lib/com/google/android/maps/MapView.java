/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.MapView (a system library of
 * Google devices, served by no registry). The app only declares a field of this type and never
 * builds one, so the stand-in is an empty view group.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
