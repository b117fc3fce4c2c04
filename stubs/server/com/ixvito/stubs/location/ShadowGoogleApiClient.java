package com.ixvito.stubs.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.GmsClientEventManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Play services connection of a GoogleApiClient (Robolectric): a shadow of the client
 * that GoogleApiClient.Builder.build() makes, which connects at once and calls its ConnectionCallbacks'
 * onConnected, as the client does once Play services answer. Use with instrumentedPackages
 * "com.google.android.gms.common" (robolectric.properties or @Config).
 */
@Implements(zaaw.class)
public class ShadowGoogleApiClient {

    @RealObject
    private GoogleApiClient client;
    private boolean connected;

    @Implementation
    protected void connect() {
        if (!connected) {
            connected = true;
            GmsClientEventManager callbacks = ReflectionHelpers.getField(client, "zagr");
            callbacks.enableCallbacks();
            callbacks.onConnectionSuccess(null);
        }
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }
}
