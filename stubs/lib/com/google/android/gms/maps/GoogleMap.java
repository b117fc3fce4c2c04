/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps for support-library fragments is not
 * served: maps 17+ is AndroidX-only). A plain map renderer's model: it keeps the markers, the
 * camera and the listeners the app sets, has them drawn by the fragment's map view, and calls the
 * listeners back on the main thread as a map does: camera changes after each move (once per
 * move, after it is done), marker and info-window taps, taps on the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is handled; false lets the map show the info window and centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private MapRenderView view;
    boolean myLocationEnabled;

    OnCameraChangeListener cameraChangeListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;
    private boolean cameraChangePosted;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void setView(MapRenderView view) {
        this.view = view;
        invalidate();
    }

    boolean hasView() {
        return view != null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, redraw);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** Removes every marker (and so every info window). */
    public void clear() {
        markers.clear();
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.applyTo(camera), true);
    }

    /**
     * Moves the camera over durationMs: the camera reaches the new position when the time is up,
     * then the camera listener and the callback (if any) are told.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition end = update.applyTo(camera);
        pendingCallback = callback;
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                pendingAnimation = null;
                CancelableCallback done = pendingCallback;
                pendingCallback = null;
                setCamera(end, true);
                if (done != null) {
                    done.onFinish();
                }
            }
        };
        handler.postDelayed(pendingAnimation, Math.max(0, durationMs));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        return new Projection(camera, width, height, context.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Draws the device's last known position as a dot. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Sets the camera, zoom kept in range; notifyChange is false while a drag or pinch goes on. */
    void setCamera(CameraPosition position, boolean notifyChange) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = CameraPosition.fromLatLngZoom(position.target, zoom);
        invalidate();
        if (notifyChange) {
            postCameraChange();
        }
    }

    /** A gesture stopped a running animation, as a touch does on a map. */
    void cancelAnimation() {
        if (pendingAnimation != null) {
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            CancelableCallback cancelled = pendingCallback;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    /** The camera listener hears once about the moves made before the main thread gets to it. */
    void postCameraChange() {
        if (cameraChangePosted) {
            return;
        }
        cameraChangePosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePosted = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    void hideInfoWindows() {
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
