package com.ixvito.mobile.android.stores;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixvito.mobile.android.TestApp;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the store and pharmacy tests share: the device's location, the menu, taps on the map. */
final class Stores {

    private Stores() {
    }

    /** Location allowed and GPS on (or off), as the user set the device. */
    static void gps(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Runs the main looper with the clock moving (animations, frames). */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the app to start a screen of the type (other starts, such as permission requests, pass by) and shows it. */
    static <A extends Activity> A next(final Class<A> type) {
        final Application app = RuntimeEnvironment.getApplication();
        Intent started = TestApp.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
            return null;
        });
        A screen = Robolectric.buildActivity(type, started).setup().get();
        TestApp.settle();
        return screen;
    }

    static GoogleMap map(SupportMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        run(100);
        return map[0];
    }

    /** A finger tap on the map view, dy pixels above the point where the place is drawn. */
    static void tap(GoogleMap map, View mapView, LatLng place, float dyDp) {
        Point p = map.getProjection().toScreenLocation(place);
        float y = p.y - dyDp * mapView.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, y, 0));
        run(100);
    }

    /** The drawn map inside a map fragment's view. */
    static View mapView(View root) {
        if (root.getClass().getSimpleName().equals("MapRenderView")) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = mapView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
