package com.ixvito.stubs.beacon;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services being installed on the device the app runs on (Robolectric):
 * a shadow of GoogleApiAvailability that reports Play services as available. Use with
 * instrumentedPackages "com.google.android.gms.common" (robolectric.properties or @Config).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
