package com.ixvito.mobile.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Registers this device for push. SplashScreenActivity starts it while no GCM registration id is
 * stored; the REGISTER task gets the token, posts the device to the server and stops this service
 * when it is done, whatever the outcome.
 */
public class PushService extends Service {

    /**
     * Set while a registration task runs, so a second start does not register twice.
     */
    private boolean registering;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registering) {
            registering = true;
            new PushRegistration(this, PushRegistration.Operation.REGISTER).execute();
        }
        // Nothing is redelivered: the next launch starts the service again if no id was stored.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
