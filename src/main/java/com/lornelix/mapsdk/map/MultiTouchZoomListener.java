/*
 * Turns raw touches on the map view into pan, fling, pinch-zoom, rotation and two-finger-tap
 * actions. onTouch feeds every event to the pan detector first. Inside a try, it then feeds the
 * tap detector, the rotate detector and the scale detector, and these call back into this class.
 * The rotate detector is fed only when the device reports distinct or full multitouch. A bit-flag
 * mode shared by the callbacks records which gestures have begun (ZOOM, ROTATE) and which have
 * passed their dead zone (ZOOMING, ROTATING), so a small pinch or twist is absorbed and a fling is
 * dropped while zooming or rotating. Pan, fling and zoom move the map through the zoom control in
 * fractions of the view size, while rotation is applied to the zoom view directly.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class MultiTouchZoomListener implements
        View.OnTouchListener,
        ScaleGestureDetector.OnScaleGestureListener,
        RotateGestureDetector.OnRotateGestureListener,
        PanGestureDetector.PanGestureListener,
        TwoFingerSingleTapGestureDetector.TwoFingerListener {

    /**
     * Bit flags OR-ed together in mode. ZOOM and ROTATE mark a gesture that has begun, and ZOOMING
     * and ROTATING mark one that has passed its threshold and is being applied.
     */
    private static final int MODE_UNDEFINED = 0;
    private static final int MODE_PAN = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ZOOMING = 4;
    private static final int MODE_ROTATE = 8;
    private static final int MODE_ROTATING = 16;

    /**
     * Size of the touched view, refreshed on each onTouch. Callbacks divide by these to turn pixel
     * deltas into fractions of the view.
     */
    private int viewWidth;
    private int viewHeight;
    private int mode = MODE_UNDEFINED;

    //  limits for scale update processing (trying to increase precision of gestures)
    private float cumulativeScaleFactor = Float.NaN;

    //  limits for angle update processing (trying to increase precision of gestures)
    private float cumulativeAngle = Float.NaN;

    private final ScaleGestureDetector scaleGestureDetector;
    private final RotateGestureDetector rotateGestureDetector;
    private final PanGestureDetector panGestureDetector;
    private final TwoFingerSingleTapGestureDetector twoFingerSingleTapGestureDetector;

    /**
     * Both can be replaced through the setters. onPan, onRotate, onFling and onTwoFingerSingleTap
     * read the zoomView field, not the view passed to onTouch.
     */
    private DynamicZoomControl zoomControl;
    private RotateZoomImageView zoomView;
    private final Handler handler;

    // enable/disable rotation  based on availability of that option in the device
    private boolean rotationEnabled;

    /**
     * Builds a default zoom control and zoom view, which the setters can replace, and decides once
     * whether touch events are fed to the rotate detector.
     */
    public MultiTouchZoomListener(Context context) {
        this.scaleGestureDetector = new ScaleGestureDetector(context, this);
        this.rotateGestureDetector = new RotateGestureDetector(context, this);
        this.panGestureDetector = new PanGestureDetector(context, this);
        this.twoFingerSingleTapGestureDetector = new TwoFingerSingleTapGestureDetector(this);
        this.zoomControl = new DynamicZoomControl();
        this.zoomView = new RotateZoomImageView(context);
        this.handler = new Handler();
        checkMultitouchSupport(context);
    }

    public void setZoomControl(DynamicZoomControl zoomControl) {
        this.zoomControl = zoomControl;
    }

    public void setZoomView(RotateZoomImageView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored before the detectors run, since their callbacks read these sizes.
        viewWidth = v.getWidth();
        viewHeight = v.getHeight();
        // The cast requires this listener to be attached to a RotateZoomImageView. The pan
        // detector gets that view's projection so it can map touches into map space.
        panGestureDetector.onTouchEvent(event, ((RotateZoomImageView) v).getProjection());

        // An IllegalArgumentException from a detector is swallowed, so the tap-blocking and mode
        // handling below still run. Detectors later in the block are skipped for that event.
        try
        {
            twoFingerSingleTapGestureDetector.onTouchEvent(event);
            if (rotationEnabled) {
                rotateGestureDetector.onTouchEvent(event);
            }
            scaleGestureDetector.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
        }

        // Any event with two or more pointers sets the view's block-next-tap flag. It stays set
        // until an ACTION_UP with a single pointer clears it.
        if (event.getPointerCount() > 1) {
            ((RotateZoomImageView)v).setBlockNextTap(true);
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    ((RotateZoomImageView) v).setBlockNextTap(false);
                }
                // Last finger up clears every mode bit at once, including any zoom or rotate state
                // that the detectors did not end.
                mode = MODE_UNDEFINED;
                break;
            case MotionEvent.ACTION_DOWN:
                // A new first touch halts any fling still running from the previous gesture.
                zoomControl.stopFling();
                break;
        }
        // Consumes every event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private boolean isPanning() {
        return (mode & MODE_PAN) == MODE_PAN;
    }

    private boolean isZoom() {
        return (mode & MODE_ZOOM) == MODE_ZOOM;
    }

    private boolean isZooming() {
        return (mode & MODE_ZOOMING) == MODE_ZOOMING;
    }

    /**
     * Returns false when no scale gesture has begun. The first call after onScaleBegin only seeds
     * cumulativeScaleFactor, and later calls multiply into it. Once the product leaves the dead
     * band, each call zooms by its own factor, so the change absorbed inside the band is never
     * applied. Example: a seed of 1.05 followed by 1.1 gives 1.155 and no zoom. A further 1.05
     * gives about 1.213, which sets ZOOMING and runs zoom(1.05, ...), and every later call zooms.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean result = true;
        if (isZoom()) {
            if (!Float.isNaN(cumulativeScaleFactor)) {
                float currScaleFactor = detector.getScaleFactor();
                cumulativeScaleFactor *= currScaleFactor;

                // start zooming only once the accumulated scale leaves the (0.9, 1.2) band
                if (isZooming() ||
                    (!(cumulativeScaleFactor < 1.2 && cumulativeScaleFactor > 1.0f)
                        &&
                     !(cumulativeScaleFactor < 1.0f && cumulativeScaleFactor > 0.9))) {
                    mode |= MODE_ZOOMING;
                    // Focus is passed as a fraction of the view, e.g. focus x 300 in a 600-wide
                    // view gives 0.5.
                    zoomControl.zoom(
                            detector.getScaleFactor(),
                            detector.getFocusX() / viewWidth,
                            detector.getFocusY() / viewHeight);
                }
            } else {
                cumulativeScaleFactor = detector.getScaleFactor();
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Marks a new pinch, clears ZOOMING and resets the accumulator so the next onScale seeds
        // it afresh.
        mode |= MODE_ZOOM;
        mode &= ~MODE_ZOOMING;
        cumulativeScaleFactor = Float.NaN;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clears both zoom bits, so onFling may run again and a later pinch starts inside its dead
        // zone.
        mode &= ~MODE_ZOOM;
        mode &= ~MODE_ZOOMING;
        cumulativeScaleFactor = Float.NaN;
    }

    /**
     * Does nothing unless onRotateBegin set ROTATE. The first call seeds cumulativeAngle, and
     * later calls add each delta in degrees. Once the running total exceeds 8 in either direction,
     * every call rotates the zoom view by that call's own delta, starting with the call that
     * crossed. Example: a seed of 3, then 4 (total 7), then 2 (total 9) rotates by 2.
     */
    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        if (isRotate()) {
            if (!Float.isNaN(cumulativeAngle)) {
                cumulativeAngle += detector.getAngle();
                if (isRotating() || (Math.abs(cumulativeAngle) > 8.0f)) {
                    mode |= MODE_ROTATING;

                    float currentAngle = zoomView.getRotation();
                    float angle = detector.getAngle();
                    zoomView.setRotation(currentAngle + angle);
                }
            } else {
                cumulativeAngle = detector.getAngle();
            }
        }
        return true;
    }

    private boolean isRotate() {
        return (mode & MODE_ROTATE) == MODE_ROTATE;
    }

    private boolean isRotating() {
        return (mode & MODE_ROTATING) == MODE_ROTATING;
    }

    @Override
    public boolean onRotateBegin() {
        boolean result;
        // Rotation begins only when the zoom view allows it. Otherwise ROTATE stays clear and
        // onRotate ignores this gesture.
        if (zoomView.isRotationEnabled()) {
            mode |= MODE_ROTATE;
            mode &= ~MODE_ROTATING;
            cumulativeAngle = Float.NaN;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onRotateEnd() {
        // Resets the rotation state. The rotate detector also calls this on every ACTION_UP, even
        // if no rotation began.
        mode &= ~MODE_ROTATE;
        mode &= ~MODE_ROTATING;
        cumulativeAngle = Float.NaN;
        return true;
    }

    @Override
    public void onPan(float dx, float dy) {
        // Pan is skipped while the zoom view reports a scale in progress. Deltas arrive in map
        // space, and dividing by the view size and negating gives a fraction. For example, dx 100
        // in a 1000-wide view under an identity projection becomes pan(-0.1, 0).
        if (!zoomView.isScaleInProgress()) {
            mode |= MODE_PAN;
            final float relX = dx / (float) viewWidth;
            final float relY = dy / (float) viewHeight;
            zoomControl.pan(-relX, -relY);
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Flings are dropped if this gesture zoomed or rotated past its threshold, or while a
        // scale is in progress.
        if (!isRotating() && !isZooming() && (!zoomView.isScaleInProgress())) {
            Matrix iMatrix = zoomView.getProjection().getIMatrix();
            float[] tStart = new float[2];
            float[] tFinish = new float[2];
            float[] start = {0, 0};
            float[] finish = {velocityX, velocityY};
            // Mapping both the origin and the velocity point and subtracting cancels the inverse
            // matrix's translation. Only its scale and rotation are left applied to the velocity
            // vector.
            iMatrix.mapPoints(tStart, start);
            iMatrix.mapPoints(tFinish, finish);

            float dx = tFinish[0] - tStart[0];
            float dy = tFinish[1] - tStart[1];
            // Velocities are in pixels per second from the pan detector's tracker. They are handed
            // over as negated fractions of the view size.
            zoomControl.startFling(-dx / viewWidth, -dy / viewHeight);
        }
    }

    @Override
    public void onTwoFingerSingleTap(float cx, float cy) {
        // Ignored while a pinch is being applied. Otherwise it scales by a step of 0.5 about the
        // view centre, computed from integer halves of the width and height.
        if (!isZooming()) {
            float scaleStep = 0.5f;
            ScaleUtils.smoothScale(
                zoomControl,
                zoomView,
                handler,
                scaleStep,
                viewWidth / 2,
                viewWidth,
                viewHeight / 2,
                viewHeight);
        }
    }

    /**
     * Reads the two multitouch feature names from PackageManager by reflection. Any lookup failure
     * leaves a name null, which counts as not available. Rotation is enabled if the device reports
     * either feature.
     */
    private void checkMultitouchSupport(Context context) {
        PackageManager pm = context.getPackageManager();

        String FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT = null;
        String FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND = null;

        try {
            FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT =
                    (String) PackageManager.class.getDeclaredField("FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT").get(null);
            FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND =
                    (String) PackageManager.class.getDeclaredField("FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND").get(null);
        } catch (IllegalArgumentException e) {

        } catch (SecurityException e) {

        } catch (IllegalAccessException e) {

        } catch (NoSuchFieldException e) {

        }


        boolean multipleTouchAvailable = FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT != null &&
                pm.hasSystemFeature(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);

        boolean jazzHandTouchAvailable = FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND != null &&
                pm.hasSystemFeature(FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);


        rotationEnabled = multipleTouchAvailable || jazzHandTouchAvailable;
    }
}
