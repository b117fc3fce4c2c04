/*
 * Hosts an interactive indoor map as a stack of child views: a zoomable, rotatable map image at
 * the bottom, an overlays layer above it, and then a logo, a floor selector, optional zoom buttons
 * and at most one callout view. Pan and zoom live in one ZoomState owned by DynamicZoomControl,
 * which the image view, the multi-touch listener and this class all share; this class observes it
 * to keep the zoom buttons and ZoomListener in step. Touches go first to the non-map children,
 * then to the tap and double-tap detector, and finally to the map image's own pinch and pan
 * listener. Fitting the map to the view needs both a bundle and a laid-out size, so that work is
 * only flagged by setBundle, resetZoomState and onSizeChanged and is done on the next onDraw.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lornelix.mapsdk.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MapView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, Observer {

    /**
     * Called from onSingleTapConfirmed only when no overlay took the tap and no zoom button was
     * clicked since the last ACTION_DOWN; its return value becomes the gesture's result.
     */
    public interface OnSingleTapListener {
        public boolean onSingleTap(MotionEvent e);
    }

    /**
     * Fired on every touch event that no non-map child consumes, moves included, so one gesture
     * can call it many times.
     */
    public interface OnUserGestureListener {
        public void onUserGesture();
    }

    /**
     * Receives the current zoom after each ZoomState notification, except while a zoom reset is
     * pending.
     */
    public interface ZoomListener {
        public void onZoomChanged(float zoomLevel);
    }

    /**
     * Invoked on every global layout pass while the map is shown, so it can fire more than once.
     */
    public interface OnReadyListener {
        public void onReady();
    }

    /**
     * Notified by closeAll before callouts are closed, unless the caller asks to skip it.
     */
    interface OnCloseAllListener {
        public void onCloseAll();
    }

    /**
     * Receives the first overlay, in insertion order, whose onTap returned true.
     */
    interface OnOverlayTapListener {
        public void onOverlayTap(Overlay overlay);
    }

    /**
     * Raw pixels, not converted with dipToPixels, used for the floor selector's and callouts'
     * margins.
     */
    private static final int MAP_CONTROLS_PADDING = 10;
    /**
     * In dips; converted with dipToPixels when the logo is placed.
     */
    private static final int DEFAULT_LOGO_BOTTOM_OFFSET = 48;
    /**
     * A zoom within 0.01 of a limit counts as being at that limit when the zoom buttons are
     * enabled or disabled.
     */
    private static final float ZOOM_DELTA = 0.01f;

    private RotateZoomImageView zoomView;
    private MapController mapController;
    private View calloutView;
    private CalloutViewFactory calloutViewFactory;
    private DynamicZoomControl zoomControl;
    private CompassListener compass;
    private List<Overlay> overlays;
    private GestureDetector gestureDetector;
    private Router router;
    private OnSingleTapListener onSingleTapListener;
    private OnUserGestureListener onUserGestureListener;
    private OnOverlayTapListener overlayTapListener;
    private OnCloseAllListener onCloseAllListener;
    private OnReadyListener onReadyListener;
    private MultiTouchZoomListener zoomListener;
    private ZoomButtonsFactory.ZoomButtons zoomButtons;
    private ZoomButtonsFactory zoomButtonsFactory;
    private ZoomListener zoomLinstener;
    /**
     * Used only by doResetZoomState: 1.0 starts at the fit-to-view zoom, 2.0 starts twice as
     * close.
     */
    private float initialZoomLevelMultiplier = 1.0f;
    /**
     * Marks a reset that runs on the next onDraw; while it is true, onZoomChanged doesn't call the
     * ZoomListener.
     */
    private boolean resetZoomState = false;
    /**
     * Set on size change and by resetZoomState; cleared only once a bundle exists, so until then
     * every draw retries.
     */
    private boolean refreshMinZoom = false;
    /**
     * Filled by reflection in onSizeChanged; stays false if that lookup fails or the platform is
     * older than API 11.
     */
    private boolean isHardwareAccelerated;
    private OverlaysView overlaysView;
    private MapBundle mapBundle;
    private MapTileProvider mapTileProvider;

    /**
     * Uptime in milliseconds of the last touch event that no non-map child consumed.
     */
    private long lastTouchEventTime;

    private MultitouchGestureListener multitouchGestureListener;
    private FloorSelectorController floorSelectorController;

    private BitmapDrawable logo;
    private ImageView logoView;
    /**
     * Set by onTap and read and cleared by onSingleTapConfirmed, so the overlay just tapped keeps
     * its callout open.
     */
    private Overlay lastTappedOverlay;
    private int calloutPaddingLeft = 0;
    private int calloutPaddingTop = 0;
    private int calloutPaddingRight = 0;
    private int calloutPaddingBottom = 0;
    /**
     * Set by a zoom button click, cleared on ACTION_DOWN and after each confirmed single tap;
     * while set, the single-tap listener isn't called.
     */
    private boolean cancelSingleTap;
    /**
     * Created on the constructing thread and passed to ScaleUtils.smoothScale for the animated
     * zooms.
     */
    private Handler handler;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // FrameLayout skips onDraw by default; it must run here because the deferred zoom work
        // happens there.
        setWillNotDraw(false);
        handler = new Handler();
        overlays = new LinkedList<Overlay>();

        mapController = new MapController();
        zoomControl = new DynamicZoomControl();
        // The controller, multi-touch listener and image view all share this one zoom control, so
        // any of them changing pan or zoom is seen by the others.
        mapController.setZoomControl(zoomControl);
        mapController.setMapView(this);

        zoomListener = new MultiTouchZoomListener(context);
        zoomListener.setZoomControl(zoomControl);

        zoomView = new RotateZoomImageView(context, attrs);
        zoomView.setZoomState(zoomControl.getZoomState());
        zoomView.setOnTouchListener(zoomListener);
        zoomView.setImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        zoomListener.setZoomView(zoomView);
        mapController.setZoomView(zoomView);
        zoomControl.setAspectQuotient(zoomView.getAspectQuotient());
        // Registers update() to run on every ZoomState notifyObservers call.
        zoomControl.getZoomState().addObserver(this);

        compass = new CompassListener(zoomView);
        // Child order sets both draw order and index: the map image is child 0 and the overlays
        // view child 1; setCalloutView later inserts at index 2, between these and the controls
        // added below.
        addView(zoomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        overlaysView = new OverlaysView(context, attrs);
        addView(overlaysView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        multitouchGestureListener = new MultitouchGestureListener();
        gestureDetector = new GestureDetector(context, multitouchGestureListener);
        // Logo and floor selector are added after the map layers, so they are drawn above them.
        loadLogo();
        addFloorSelector();
    }

    /**
     * Clean up resources: stops tile loading and recycles bitmaps.
     */
    public void recycle() {
        // Tile loading is stopped before bitmaps are recycled.
        mapController.stopAbsentTilesLoading();
        if (zoomView != null) {
            zoomView.recycleBitmaps();
        }
        // The isRecycled check lets recycle() be called more than once without recycling the logo
        // twice.
        if (logo != null && !logo.getBitmap().isRecycled()) {
            logo.getBitmap().recycle();
        }
    }

    /**
     * The resource is looked up relative to this class's package; an IOException is logged and
     * leaves logo and logoView null.
     */
    private void loadLogo() {
        try {
            InputStream logoStream = getClass().getResourceAsStream("aisle411logo.png");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // BitmapFactory scales by the screen's densityDpi over 320: on a 160 dpi screen each
            // side is halved, on a 480 dpi screen it grows by 1.5.
            opts.inDensity = 320;
            opts.inScaled = true;
            opts.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
            Bitmap bmp = BitmapFactory.decodeStream(logoStream, null, opts);
            logo = new BitmapDrawable(getContext().getResources(), bmp);
            // Alpha 128 of 255 draws the logo about half transparent.
            logo.setAlpha(128);
            logoView = new ImageView(getContext());
            logoView.setImageDrawable(logo);

            FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
            // 48 dips becomes 96 pixels at density 2.0.
            params.bottomMargin = dipToPixels(DEFAULT_LOGO_BOTTOM_OFFSET);
            addView(logoView, params);

            logoStream.close();
        } catch (IOException e) {
            Log.w("Map", "logo loading error", e);
        }
    }

    /**
     * Each call builds a new set of buttons and adds its view; a caller replacing existing buttons
     * must remove the old view, as setZoomButtonsFactory does.
     */
    private void setupZoomButtons() {
        if (zoomButtonsFactory == null) {
            zoomButtonsFactory = new ZoomButtonsFactory();
        }
        zoomButtons = zoomButtonsFactory.getZoomButtons(getContext());
        zoomButtons.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the click so the same touch isn't also passed on as a map single tap.
                cancelSingleTap = true;
                // Zooms in by a factor of 2 around the view's center, animated through the
                // handler.
                ScaleUtils.smoothScale(zoomControl, zoomView, handler, 2, getWidth() / 2, getWidth(), getHeight() / 2, getHeight());
            }
        });
        zoomButtons.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSingleTap = true;
                ScaleUtils.smoothScale(zoomControl, zoomView, handler, 0.5f, getWidth() / 2, getWidth(), getHeight() / 2, getHeight());
            }
        });
        // Hidden until setBuiltInZoomControls(true) is called.
        zoomButtons.getView().setVisibility(View.GONE);

        addView(zoomButtons.getView(), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
    }

    /**
     * The tile provider is pushed into the new bundle's levels before the controller sees the
     * bundle; with invalidateMap false, the current zoom and pan are kept.
     */
    public void setBundle(MapBundle bundle, boolean invalidateMap) {
        mapBundle = bundle;
        if (mapTileProvider != null) {
            setTileProviderToMapBundle(mapTileProvider);
        }
        mapController.setMapBundle(mapBundle, invalidateMap);
        if (invalidateMap) {
            // Only flags the reset; it runs on the next draw, when the size is known.
            resetZoomState();
        }
        // A new Router is built for every bundle set, including one set again with the same
        // bundle.
        router = new Router(bundle);
    }

    public void setBundle(MapBundle bundle) {
        setBundle(bundle, true);
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
    }

    /**
     * Uses equals through indexOf, so only the first matching overlay is removed; an absent
     * overlay is ignored.
     */
    public void removeOverlay(Overlay overlay) {
        int index = overlays.indexOf(overlay);
        if (index >= 0) {
            overlays.remove(index);
        }
    }

    public int getOverlayCount() {
        return overlays.size();
    }

    public Overlay getOverlay(int index) {
        return overlays.get(index);
    }

    public long getLastTouchEventTime() {
        return lastTouchEventTime;
    }

    /**
     * The first call creates the buttons and syncs their enabled state; later calls only toggle
     * visibility.
     */
    public void setBuiltInZoomControls(boolean set) {
        if (zoomButtons == null) {
            setupZoomButtons();
            updateZoomButtonsEnabled();
        }
        zoomButtons.getView().setVisibility(set ? View.VISIBLE : View.GONE);
    }

    Projection getProjection() {
        return zoomView.getProjection();
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    public void setOnUserGestureListener(OnUserGestureListener onUserGestureListener) {
        this.onUserGestureListener = onUserGestureListener;
    }

    /**
     * Get {@link MapController} for this {@link MapView}.
     *
     * @return {@link MapController}
     */
    public MapController getMapContoller() {
        return mapController;
    }

    /**
     * Stopping the fling first keeps a running fling from moving the map after the reset; nothing
     * redraws here, so the reset waits for the next onDraw.
     */
    public void resetZoomState() {
        zoomControl.stopFling();
        resetZoomState = true;
        refreshMinZoom = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The padded minimum zoom is refreshed before any reset, so the reset runs against current
        // limits.
        if (refreshMinZoom) {
            refreshMinZoom();
        }
        if (resetZoomState) {
            doResetZoomState();
        }
        super.onDraw(canvas);
        // On a hardware-accelerated view the overlays layer is invalidated after each map draw so
        // it stays in step with the map.
        invalidateOverlays();
    }

    /**
     * Requires a bundle; without one the flag stays set and the next draw tries again.
     */
    private void refreshMinZoom() {
        if (mapBundle != null) {
            final float zoom = calculateMinZoom(true);
            zoomControl.setMinZoom(zoom);
            refreshMinZoom = false;
        }
    }

    /**
     * Centers the map with pan 0.5 on both axes and sets the unpadded fit zoom times the
     * multiplier: a fit of 0.4 with multiplier 1.5 gives 0.6. The flag is cleared only after
     * notifyObservers, so the ZoomListener isn't told about this reset.
     */
    private void doResetZoomState() {
        float zoom = calculateMinZoom(false);
        zoomControl.getZoomState().setPanX(0.5f);
        zoomControl.getZoomState().setPanY(0.5f);
        zoomControl.getZoomState().setZoom(zoom * initialZoomLevelMultiplier);
        zoomControl.getZoomState().notifyObservers();
        resetZoomState = false;
    }

    /**
     * Picks the smaller per-axis ratio so the whole map fits. With maximum zoom 4, width 1000 over
     * drawable width 2000 gives 2, and height 1500 over drawable height 1000 gives 6, so 2 is
     * returned. Needs a bundle and a current level; before layout, width and height are 0.
     */
    private float calculateMinZoom(boolean allowForPadding) {
        final MapDrawable mapDrawable = getCurrentLevel().getMapDrawable();
        int w = getWidth();
        int h = getHeight();
        if (allowForPadding) {
            w -= (zoomView.getPaddingLeft() + zoomView.getPaddingRight());
            h -= (zoomView.getPaddingTop() + zoomView.getPaddingBottom());
        }
        final float zoomx = mapDrawable.getMaximumZoomLevel() * w / mapDrawable.getWidth();
        final float zoomy = mapDrawable.getMaximumZoomLevel() * h / mapDrawable.getHeight();
        final float minzoom = Math.min(zoomx, zoomy);
        return minzoom;
    }

    public float getZoom() {
        return zoomControl.getZoomState().getZoom();
    }

    ZoomState getZoomState() {
        return zoomControl.getZoomState();
    }

    /**
     * Maximum zoom level divided by the current zoom: maximum 4 at zoom 2 gives 2.
     */
    public float getBundleZoom() {
        return getCurrentLevel().getMapDrawable().getMaximumZoomLevel() / getZoom();
    }

    public float getPanX() {
        return zoomControl.getZoomState().getPanX();
    }

    public float getPanY() {
        return zoomControl.getZoomState().getPanY();
    }

    /**
     * All three values are set before one notification, so observers see a consistent state;
     * clearing resetZoomState keeps a pending reset from overwriting them on the next draw.
     */
    public void setZoomAndPan(float zoom, float panX, float panY) {
        zoomControl.stopFling();
        zoomControl.getZoomState().setZoom(zoom);
        zoomControl.getZoomState().setPanX(panX);
        zoomControl.getZoomState().setPanY(panY);
        zoomControl.getZoomState().notifyObservers();
        resetZoomState = false;
        updateZoomButtonsEnabled();
    }

    /**
     * Non-map children get first chance in index order; if one consumes the event, no gesture
     * handling runs and lastTouchEventTime isn't updated.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == zoomView) {
                continue; // zoomView has own touch listener
            }
            if (dispatchToChildView(event, child)) {
                return true;
            }
        }
        lastTouchEventTime = SystemClock.uptimeMillis();
        if (onUserGestureListener != null) {
            onUserGestureListener.onUserGesture();
        }

        boolean result;
        // Must run before the detector, so ACTION_DOWN clears the tap flags and
        // ACTION_POINTER_DOWN blocks tap callbacks for a multi-touch gesture.
        multitouchGestureListener.prepareToProcess(event);
        if (gestureDetector.onTouchEvent(event)) {
            result = true;
        } else {
            // Reaches the map image's own touch listener for pinch and pan; events the detector
            // consumed, such as a double tap, don't get here.
            result = super.dispatchTouchEvent(event);
        }

        return result;
    }

    /**
     * Works on a copy of the event, so the caller's coordinates are never changed; the copy is
     * recycled on both paths. The hit rect is in this view's coordinates, and the copy is moved
     * into the child's: a child at left 20, top 100 gets a touch at (50, 130) as (30, 30).
     */
    public boolean dispatchToChildView(MotionEvent event, View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            MotionEvent viewEvent = MotionEvent.obtain(event);
            Rect rect = new Rect();
            view.getHitRect(rect);
            if (rect.contains((int) viewEvent.getX(), (int) viewEvent.getY())) {
                viewEvent.setLocation(viewEvent.getX() - view.getLeft(), viewEvent.getY() - view.getTop());
                if (view.dispatchTouchEvent(viewEvent)) {
                    viewEvent.recycle();
                    return true;
                }
            }
            viewEvent.recycle();
        }
        return false;
    }

    /**
     * Converts the tap pixel to a GeoPoint with the current projection and offers it to overlays
     * in insertion order; the first that accepts stops the search.
     */
    private boolean onTap(final MotionEvent e) {
        final GeoPoint p = getProjection().fromPixels((int) e.getX(), (int) e.getY());
        for (Overlay overlay : overlays) {
            if (overlay.onTap(p, getMapContoller().getCurrentLevel(), this)) {
                lastTappedOverlay = overlay;
                if (overlayTapListener != null) {
                    overlayTapListener.onOverlayTap(overlay);
                }
                return true;
            }
        }
        return false;
    }

    public MapBundle getBundle() {
        return mapBundle;
    }

    public Router getRouter() {
        return router;
    }

    /**
     * Swaps the level drawable, sets the maximum zoom to that level's, closes callouts (notifying
     * the close-all listener), then refreshes the floor selector.
     */
    void setCurrentLevel(int levelNumber) {
        final Level level = mapBundle.findByNumber(levelNumber);
        zoomView.setImageContainer(level.getMapDrawable());
        zoomControl.setMaxZoom(level.getMapDrawable().getMaximumZoomLevel());
        closeAll();
        updateStairButtonState();
        floorSelectorController.setCurrentLevel(levelNumber);
    }

    /**
     * Requires a bundle; used when fitting the map to the view and by getBundleZoom.
     */
    private Level getCurrentLevel() {
        Level level = mapBundle.findByNumber(mapController.getCurrentLevel());
        return level;
    }

    void setCompassEnabled(boolean state) {
        if (state) {
            compass.start();
        } else {
            compass.stop();
        }
    }

    boolean isCompassEnabled() {
        // Reads the state from the map image view, not from the compass listener.
        return zoomView.compassEnabled();
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        // Padding applies only to the map image and is subtracted when the padded minimum zoom is
        // next refreshed.
        zoomView.setPadding(left, top, right, bottom);
    }

    public void setCalloutPadding(int left, int top, int right, int bottom) {
        // Overwritten by updateFloorSelectorPosition whenever the floor selector is laid out
        // again.
        calloutPaddingLeft = left;
        calloutPaddingTop = top;
        calloutPaddingRight = right;
        calloutPaddingBottom = bottom;
    }

    int getCalloutPaddingTop() {
        return calloutPaddingTop;
    }

    int getCalloutPaddingLeft() {
        return calloutPaddingLeft;
    }

    int getCalloutPaddingRight() {
        return calloutPaddingRight;
    }

    int getCalloutPaddingBottom() {
        return calloutPaddingBottom;
    }

    private void closeAll() {
        closeAll(false);
    }

    /**
     * Closes the callout of every CalloutOverlay with argument 0; other overlay types are skipped.
     */
    private void closeAll(boolean ignoreListener) {
        // 'ignoreListener' skips notifying the close-all listener
        if (!ignoreListener && onCloseAllListener != null) {
            onCloseAllListener.onCloseAll();
        }
        for (int i = 0; i < getOverlayCount(); ++i) {
            Overlay overlay = getOverlay(i);
            if (overlay instanceof CalloutOverlay) {
                ((CalloutOverlay) overlay).closeCallout(0);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus closes callouts and notifies the close-all listener.
        if (!hasWindowFocus) {
            closeAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver t = getViewTreeObserver();
        if (t != null) {
            // The layout listener is added on attach and removed on detach, so onGlobalLayout only
            // runs while attached.
            t.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Compass updates stop when the view leaves the window.
        compass.stop();
        closeAll();
        ViewTreeObserver t = getViewTreeObserver();
        if (t != null) {
            t.removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs for any layout in the view tree, not only this view's.
        if (isShown()) {
            if (onReadyListener != null) {
                onReadyListener.onReady();
            }
        } else {
            // if map not shown - close all callouts
            closeAll(true);
        }
    }

    boolean hasCompass() {
        return compass.isAvailable();
    }

    public int getLogoHeight() {
        // Scales relative to density 1.5: at density 3.0 a 40 px intrinsic height gives 80.
        // Requires the logo to have loaded.
        final double scaleFactor = getResources().getDisplayMetrics().density / 1.5;
        return (int) (logo.getIntrinsicHeight() * scaleFactor);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called whenever the zoom state changes
        updateZoomButtonsEnabled();
        // Only ZoomState is registered, so this runs after every zoom or pan notification.
        onZoomChanged();
    }

    private void onZoomChanged() {
        // Suppressed while a reset is pending, so only the reset's own notification is held back.
        if (zoomLinstener != null && !resetZoomState) {
            zoomLinstener.onZoomChanged(getZoom());
        }
    }

    private void updateZoomButtonsEnabled() {
        if (zoomButtons != null) {
            final float zoom = zoomControl.getZoomState().getZoom();
            // With a maximum of 4, a zoom of 3.995 isn't below 3.99, so zoom-in is disabled.
            zoomButtons.setIsZoomInEnabled(zoom < zoomControl.getCustomMaxZoom() - ZOOM_DELTA);
            zoomButtons.setIsZoomOutEnabled(zoom > zoomControl.getZoomState().getMinZoom() + ZOOM_DELTA);
        }
    }

    public void setZoomLinstener(ZoomListener zoomListener) {
        zoomLinstener = zoomListener;
    }

    public float getInitialZoomLevelMultiplier() {
        return initialZoomLevelMultiplier;
    }

    public void setInitialZoomLevelMultiplier(float initialZoomLevelMultiplier) {
        this.initialZoomLevelMultiplier = initialZoomLevelMultiplier;
    }

    public boolean isRotationEnabled() {
        return zoomView.isRotationEnabled();
    }

    public void setRotationEnabled(boolean enabled) {
        zoomView.setRotationEnabled(enabled);
    }

    public float getRotation() {
        return zoomView.getRotation();
    }

    public void setRotation(float rotation) {
        zoomView.setRotation(rotation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The minimum zoom is recomputed from the new size on the next draw.
        refreshMinZoom = true;

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Looked up by reflection because the method exists only from API 11; on failure
                // the flag keeps its previous value.
                Method m = getClass().getMethod("isHardwareAccelerated");
                isHardwareAccelerated = (Boolean) m.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMapTileProvider(MapTileProvider mapTileProvider) {
        // Kept so a bundle set later also gets this provider through setBundle.
        this.mapTileProvider = mapTileProvider;
        setTileProviderToMapBundle(mapTileProvider);
    }

    private void setTileProviderToMapBundle(MapTileProvider mapTileProvider) {
        if (mapBundle != null) {
            for (int i = 0; i < mapBundle.getLevelCount(); i++) {
                Level level = mapBundle.getLevel(i);
                MapDrawable mapDrawable = level.getMapDrawable();
                mapDrawable.setMapTileProvider(mapTileProvider);
            }
        }
    }

    public int dipToPixels(float dips) {
        // The result is truncated: 10 dips at density 1.5 gives 15, and 7 dips at 1.5 gives 10.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getContext().getResources().getDisplayMetrics());
        return px;
    }

    void setCalloutView(View root) {
        if (calloutView != null) {
            removeView(calloutView);
        }
        calloutView = root;
        // Index 2 places the callout above the map image and the overlays view and below the later
        // controls; any previous callout view is removed first, so only one is attached.
        addView(root, 2);
    }

    View getCalloutView() {
        return calloutView;
    }

    public void setCalloutViewFactory(CalloutViewFactory factory) {
        this.calloutViewFactory = factory;
    }

    CalloutViewFactory getCalloutViewFactory() {
        return calloutViewFactory;
    }

    public void setZoomButtonsFactory(ZoomButtonsFactory zoomButtonsFactory) {
        // A new set of buttons is built with this factory; when old buttons exist, their view is
        // removed and their visibility is copied, otherwise the new ones stay hidden.
        this.zoomButtonsFactory = zoomButtonsFactory;
        ZoomButtonsFactory.ZoomButtons oldZoomButtons = zoomButtons;
        setupZoomButtons();
        if (oldZoomButtons != null) {
            removeView(oldZoomButtons.getView());
            zoomButtons.getView().setVisibility(oldZoomButtons.getView().getVisibility());
            updateZoomButtonsEnabled();
        }
    }

    /**
     * Invalidate overlays views (if {@link #isHardwareAccelerated} is
     * <code>true</code>) according to current {@link #zoomView} state.
     */
    void invalidateOverlays() {
        if (isHardwareAccelerated) {
            overlaysView.invalidate();
        }
    }

    /**
     * Gates tap callbacks: a second finger sets cancelProcessing, which blocks single taps until
     * the next ACTION_DOWN.
     */
    private class MultitouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean cancelProcessing;

        public void prepareToProcess(MotionEvent e) {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                // ACTION_UP leaves the flags alone, so a single tap confirmed after the finger
                // lifts still sees them.
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    cancelProcessing = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    cancelProcessing = false;
                    cancelSingleTap = false;
                    break;
                default:
                    break;
            }
        }

        /**
         * Written by onSingleTapUp and read by onSingleTapConfirmed for the same tap; it isn't
         * reset on ACTION_DOWN.
         */
        private boolean tapResult;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return cancelProcessing ? false : (tapResult = MapView.this.onTap(e));
        }

        /**
         * Closes every callout except the overlay just tapped, then clears that overlay; the
         * single-tap listener runs only if no overlay handled the tap and no zoom button click set
         * cancelSingleTap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (cancelProcessing) {
                return false;
            }
            Log.d("MapView", "onSingleTapConfirmed");
            boolean result = false;
            for (int i = 0; i < MapView.this.getOverlayCount(); ++i) {
                Overlay overlay = MapView.this.getOverlay(i);
                if (overlay instanceof CalloutOverlay) {
                    if (overlay != lastTappedOverlay) {
                        ((CalloutOverlay) overlay).closeCallout(0);
                    }
                }
            }
            lastTappedOverlay = null;
            Log.d("MapView", "result = " + result);
            if (result == false && tapResult == false && MapView.this.onSingleTapListener != null && cancelSingleTap == false) {
                Log.d("MapView", "call on single tap");
                result = MapView.this.onSingleTapListener.onSingleTap(e);
            }
            if (cancelSingleTap) {
                cancelSingleTap = false;
            }
            return result;
        }

        /**
         * Zooms in by 2 around the view's center rather than the tap point, and always returns
         * true, so dispatchTouchEvent doesn't pass the event on to the map image.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean cancelZoom = false;
            // When visible zoom buttons exist and the computed offsets fall inside the rectangles
            // built from their bounds, no zoom happens.
            if (zoomButtons != null && zoomButtons.getView().getVisibility() == View.VISIBLE) {
                int realX = (int) (e.getX() - zoomButtons.getView().getLeft());
                int realY = (int) (e.getY() - zoomButtons.getView().getTop());
                if (realX >= 0 && realY >= 0) {
                    Rect zoomInRect = new Rect(zoomButtons.getView().getLeft(), zoomButtons.getView().getTop(),
                                               zoomButtons.getView().getRight(), zoomButtons.getView().getBottom());
                    Rect zoomOutRect = new Rect(zoomButtons.getView().getLeft(), zoomButtons.getView().getTop(),
                                                zoomButtons.getView().getRight(), zoomButtons.getView().getBottom());
                    if (zoomInRect.contains(realX, realY) || zoomOutRect.contains(realX, realY)) {
                        cancelZoom = true;
                    }
                }
            }
            if (!cancelZoom) {
                ScaleUtils.smoothScale(zoomControl, zoomView, handler, 2, getWidth() / 2, getWidth(), getHeight() / 2, getHeight());
            }
            return true;
        }
    }

    public View getLogoView() {
        return logoView;
    }

    public View getZoomButtonsView() {
        // Requires the buttons to exist, through setBuiltInZoomControls or setZoomButtonsFactory.
        return zoomButtons.getView();
    }

    public void setOnReadyListener(OnReadyListener onReadyListener) {
        this.onReadyListener = onReadyListener;
    }

    void setOnOverlayTapListener(OnOverlayTapListener onOverlayTapListener) {
        this.overlayTapListener = onOverlayTapListener;
    }

    void setOnCloseAllListener(OnCloseAllListener onCloseAllListener) {
        this.onCloseAllListener = onCloseAllListener;
    }

    /**
     * Placed top-right and hidden until updateStairButtonState finds more than one level.
     */
    private void addFloorSelector() {
        floorSelectorController = new FloorSelectorController(this);
        View floorSelectorsView = floorSelectorController.getView();
        floorSelectorsView.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                               Gravity.RIGHT | Gravity.TOP);
        addView(floorSelectorsView, params);
    }

    public FloorSelectorController getFloorSelectorController() {
        return floorSelectorController;
    }

    /**
     * Does nothing without a bundle; the floor selector appears only when there are at least two
     * levels.
     */
    public void updateStairButtonState() {
        if (mapBundle != null) {
            floorSelectorController.setLevelInfos(mapBundle.getLevelInfos());
            showFloorSelector(getMapContoller().getLevelCount() > 1);
            // Posted so it runs after layout, when the zoom buttons' top and this view's height
            // hold real values.
            post(new Runnable() {

                @Override
                public void run() {
                    // Wait for view layout
                    updateFloorSelectorPosition();
                    floorSelectorController.setCurrentLevel(getMapContoller().getCurrentLevel());
                }
            });
        }
    }

    private void showFloorSelector(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        floorSelectorController.getView().setVisibility(visibility);
    }

    /**
     * Uses the zoom buttons' top, or the view height when no zoom buttons exist yet. Example:
     * height 800 and buttons top 700 give a bottom margin of
     * 800-700+10=110, a max height of 700-20-10=670 and a top margin of 20.
     */
    private void updateFloorSelectorPosition() {
        // Calculate place for floor selectors view
        int zoomButtonsTop = zoomButtons != null ? getZoomButtonsView().getTop() : getHeight();
        int zoomButtonsTopMargin = MAP_CONTROLS_PADDING;
        int floorSelectorsViewBottomMargin = getHeight() - zoomButtonsTop + zoomButtonsTopMargin;
        int floorSelectorMaxHeight = zoomButtonsTop - zoomButtonsTopMargin * 2;// stairButton
                                                                               // top padding
        floorSelectorMaxHeight -= MAP_CONTROLS_PADDING;// margin
        int floorSelectorsViewTopMargin = MAP_CONTROLS_PADDING * 2;
        // Callout top padding matches the floor selector's top margin, replacing any values given
        // through setCalloutPadding.
        setCalloutPadding(MAP_CONTROLS_PADDING, floorSelectorsViewTopMargin, MAP_CONTROLS_PADDING, 0);
        floorSelectorController.setMaximumHeight(floorSelectorMaxHeight);
        floorSelectorController.setMargins(MAP_CONTROLS_PADDING, floorSelectorsViewTopMargin, MAP_CONTROLS_PADDING,
                                           floorSelectorsViewBottomMargin);
    }

}
