/*
 * Lets the user pick a route on the map and draws it. While enabled, the first tap is snapped to
 * the closest MapPoint and becomes the start. A second tap on a different point becomes the
 * pending finish and starts an asynchronous calculation through the MapView's Router. Taps stay
 * disabled until the result is applied on the main thread. setRoute skips the taps and starts the
 * same calculation directly. onDraw adds a start dot and a finish arrow aimed along the last
 * segment, and adjustLastPoint ends the line LINE_WIDTH short of the finish.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;

import com.lornelix.mapsdk.Log;

import java.util.List;

/**
 * Overlay where the user taps a start and a finish point and the route
 * between them is calculated and drawn with an arrow at the finish.
 */
public class CustomRouteOverlay extends PathOverlay {


    /**
     * These are the defaults returned by getBackgroundColor and getLineColor. Overriding those
     * getters recolours the route, but the start dot's halo always uses BACKGROUND_COLOR.
     */
    private static final int BACKGROUND_COLOR = 0xFFB3B3B3;
    private static final int LINE_COLOR = 0xFFFF0000;
    private static final int LINE_WIDTH = 10;
    private static final float LINE_WIDTH_HALF = (float) LINE_WIDTH / 2.0f;

    /**
     * Arrow geometry in pixels, in a frame rotated so +x points along the last segment. The tip
     * sits 7 px behind the finish point, and the base lies at x = -17, spanning y from -12 to 12.
     */
    private static final int ARROW_OFFSET = 7;
    private static final int ARROW_WIDTH_HALF = -17;
    private static final int ARROW_DEPTH = 12;

    private MapPoint start;
    private boolean enabled;

    /**
     * newFinish holds the requested finish while routing runs. finish and preFinishPoint are set
     * only from the result; preFinishPoint is the point before finish and sets the arrow's
     * direction.
     */
    private MapPoint newFinish;
    private MapPoint finish;
    private MapPoint preFinishPoint;
    /**
     * Captured on the first draw so that clear() can repaint. Before any draw, clearing repaints
     * nothing.
     */
    private MapView view;

    /**
     * The line colours come from overridable getters called inside this constructor. A subclass
     * override therefore runs before that subclass's own fields are initialised.
     */
    public CustomRouteOverlay() {
        CornerPathEffect cornerPathEffect = new CornerPathEffect(7.0f);

        Paint paint = new Paint();
        paint.setColor(getLineColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerPathEffect);
        setLineStyle(paint);

        // The background stroke is 4 px wider than the line, which leaves a 2 px border on each
        // side.
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(getBackgroundColor());
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(LINE_WIDTH + 4);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setPathEffect(cornerPathEffect);
        setBackground(backgroundPaint);

        // The start marker is a round-capped point: a 16 px grey dot over an 18 px halo.
        startPaint = new Paint();
        startPaint.setColor(0xFF808080);
        startPaint.setStyle(Paint.Style.STROKE);
        startPaint.setStrokeCap(Paint.Cap.ROUND);
        startPaint.setStrokeWidth(LINE_WIDTH + 6);
        startPaint.setAntiAlias(true);

        startPaintBackground = new Paint();
        startPaintBackground.setColor(BACKGROUND_COLOR);
        startPaintBackground.setStyle(Paint.Style.STROKE);
        startPaintBackground.setStrokeCap(Paint.Cap.ROUND);
        startPaintBackground.setStrokeWidth(LINE_WIDTH + 8);
        startPaintBackground.setAntiAlias(true);
    }

    public MapPoint getStart() {
        return start;
    }

    public MapPoint getFinish() {
        return finish;
    }

    /**
     * Snaps both geo points to the closest MapPoints on the current level, then delegates. A null
     * from a failed snap makes the other overload ignore the call.
     */
    public void setRoute(GeoPoint startGeoPoint, GeoPoint endGeoPoint, MapView mapView) {
        int level = mapView.getMapContoller().getCurrentLevel();
        MapPoint startMapPoint = MapUtils.findClosestMapPoint(mapView.getBundle(), startGeoPoint, level, true);
        MapPoint endMapPoint = MapUtils.findClosestMapPoint(mapView.getBundle(), endGeoPoint, level, true);

        setRoute(startMapPoint, endMapPoint, mapView);
    }

    /**
     * Does nothing if either point is null or the two are equal. Otherwise it drops the old route
     * and disables taps until the calculation finishes.
     */
    public void setRoute(MapPoint start, MapPoint finish, MapView mapView) {
        if (start != null && finish != null && !start.equals(finish)) {
            this.clear();
            this.start = start;
            this.newFinish = finish;
            this.enabled = false;

            this.startRouteCalculation(mapView);
        }
    }

    /**
     * Disabling wipes the whole route, including a calculation in flight. Enabling keeps whatever
     * is already set.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Log.d("CustomRouteOverlay","cro setEnabled enabled="+enabled );

        if (!enabled) {
            this.clear();
        }
    }

    private void clear() {
        this.start = null;
        this.finish = null;
        this.preFinishPoint = null;
        // This is the inherited one-argument setter for the drawn points, not one of this class's
        // three-argument overloads.
        this.setRoute(null);
        this.newFinish = null;

        if (view != null) {
            view.invalidate();
        }

    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Empty hooks for subclasses. This one and onFinishPointSelected run on the thread that
     * delivered the tap.
     */
    protected void onStartPointSelected(MapPoint point) {
    }

    protected void onFinishPointSelected(MapPoint point) {
    }

    /**
     * Called from doInBackground, so overrides run off the main thread and see the list before its
     * last point is moved into finish.
     */
    protected void onRouteCalculated(List<MapPoint> points) {
    }

    /**
     * Returns false while disabled or when findClosestMapPoint finds nothing. Otherwise it returns
     * whether the tap was consumed.
     */
    @Override
    boolean onTap(GeoPoint p, int tappedLevel, MapView mapView)
    {
        boolean res=false;
        if (enabled) {
            MapPoint mapPoint = MapUtils.findClosestMapPoint(mapView.getBundle(), p, tappedLevel, true);
            if (mapPoint != null) {
                res=onTap(mapPoint, tappedLevel, mapView);
            }
        }
        return res;
    }

	/**
	 * A second tap with the same id as start is ignored and returns false. Any other tap is
	 * consumed unless shouldPropagateTapEvent returns true.
	 */
	private boolean onTap(MapPoint mapPoint, int tappedLevel, MapView mapView) {
        boolean result = false;
        if (start == null) {
            start = mapPoint;
            onStartPointSelected(start);
            mapView.invalidate();
        } else {
            if (mapPoint.getId() == start.getId()) {
                Log.d("CustomRouteOverlay","cro finish==start return");
                return result;
            }
            enabled = false;
            Log.d("CustomRouteOverlay","cro onTap enabled=false");
            newFinish = mapPoint;
            onFinishPointSelected(newFinish);
            this.startRouteCalculation(mapView);
        }

		if (!shouldPropagateTapEvent()) {
            result = true;
		}
        return result;
	}

    /**
     * Runs the router off the main thread and writes the route fields on the main thread, only if
     * the overlay still asks for that route (not disabled, cleared or given a new route meanwhile).
     * Any exception re-enables taps and leaves finish unchanged. For example, an empty route throws
     * at remove().
     */
    private void startRouteCalculation(final MapView mapView) {
        // Captures the request so onPostExecute can tell whether it is still current.
        final MapPoint routeStart = start, routeFinish = newFinish;
        new AsyncTask<Void, Void, List<MapPoint>>() {
            @Override
            protected List<MapPoint> doInBackground(Void... params) {
                try {
                    
                    Router router = mapView.getRouter();

                    List<MapPoint> points = router.calculate(routeStart, routeFinish, null);

                    onRouteCalculated(points);
                    return points;
                } catch (Exception ex) {
                    Log.e("CustomRouteOverlay", ex.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<MapPoint> points) {
                // The check compares references, so a new request with equal but distinct points
                // still discards this result. Stale results leave enabled alone, because the newer
                // request or clear() has already set it.
                if (start == routeStart && newFinish == routeFinish) {
                    try {
                        // A null result from a router error throws here and is caught. For
                        // example, [A,B,C] gives preFinishPoint B, finish C and drawn path [A,B].
                        // A one-point result aims the arrow from start.
                        preFinishPoint = points.size() > 1 ? points.get(points.size() - 2) : start;
                        finish = points.remove(points.size() - 1);
                        setRoute(points);
                    } catch (Exception ex) {
                        Log.e("CustomRouteOverlay", ex.toString());
                    }
                    enabled = true;
                    Log.d("CustomRouteOverlay","cro routeCalculated enabled=true");
                }
                mapView.invalidate();
            }

        }.execute();
    }

    /**
     * Start-marker paints, created in the constructor.
     */
    private final Paint startPaint, startPaintBackground;

    @Override
    void onDraw(Canvas canvas, int level, MapView mapView) {
        super.onDraw(canvas, level, mapView);
        this.view = mapView;

        Projection projection = mapView.getProjection();

        Point point = new Point();
        // Each marker is drawn only on the level its point belongs to.
        if (this.start != null && this.start.getLevel() == level) {
            projection.toPixels(this.start, point);
            canvas.drawPoint(point.x, point.y, startPaintBackground);
            canvas.drawPoint(point.x, point.y, startPaint);
        }

        if (this.finish != null && this.finish.getLevel() == level && this.preFinishPoint != null) {
            projection.toPixels(this.finish, point);
            Point preFinishPoint = new Point();
            projection.toPixels(this.preFinishPoint, preFinishPoint);

            // atan yields -90° to 90°, so a leftward segment (dx < 0) is rotated a further 180°.
            // For example, dx -10 and dy 0 give 0 + 180, pointing left. When dx is 0, tan is
            // infinite and the angle is ±90°.
            float dx = (float) point.x - preFinishPoint.x;
            float dy = (float) point.y - preFinishPoint.y;
            float tan = dy / dx;

            float angle = (float) (180 * Math.atan(tan) / Math.PI);
            canvas.save();
            canvas.translate(point.x, point.y);
            if (dx >= 0) {
                canvas.rotate(angle);
            } else {
                canvas.rotate(180 + angle);
            }
            // Draws a round dot at the finish, then a filled triangle, then its outline in the
            // background paint.
            canvas.drawPoint(0, 0, getBackground());
            canvas.drawPoint(0, 0, getLine());

            Path fillTriangle = new Path();
            fillTriangle.moveTo(-ARROW_OFFSET, 0);
            fillTriangle.lineTo(ARROW_WIDTH_HALF, ARROW_DEPTH);
            fillTriangle.lineTo(ARROW_WIDTH_HALF, -ARROW_DEPTH);

            Paint arrowPaint = getArrowPaint(getLine());
            canvas.drawPath(fillTriangle, arrowPaint);

            Paint backgroundPaint = getArrowPaint(getBackground());
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(2);

            // The outline leaves the base open between y = -7 and 7. It draws the two sides plus
            // the base ends from 7 to 12 and from -7 to -12.
            Path contourTriangle = new Path();
            contourTriangle.moveTo(-ARROW_OFFSET, 0);
            contourTriangle.lineTo(ARROW_WIDTH_HALF, ARROW_DEPTH);
            contourTriangle.lineTo(ARROW_WIDTH_HALF, ARROW_OFFSET);
            contourTriangle.moveTo(ARROW_WIDTH_HALF, -ARROW_OFFSET);
            contourTriangle.lineTo(ARROW_WIDTH_HALF, -ARROW_DEPTH);
            contourTriangle.lineTo(-ARROW_OFFSET, 0);

            canvas.drawPath(contourTriangle, backgroundPaint);

            canvas.restore();
        }
    }

    @Override
	void adjustLastPoint(int level, Projection projection, Path path) {
        // Expects finish and preFinishPoint to be set. It ends the path LINE_WIDTH px short of
        // finish, in the direction from preFinishPoint; for example, a 50 px horizontal last
        // segment ends at 40 px. The path is changed only on finish's level.
        if (this.finish.getLevel() == level) {
            Point point1 = projection.toPixels(this.finish, null);
            Point point2 = projection.toPixels(this.preFinishPoint, null);
            float dx = (float) point1.x - point2.x;
            float dy = (float) point1.y - point2.y;
            float tan = dy / dx;
            double angle = Math.atan(tan);
            if (dx < 0) {
                angle += Math.PI;
            }
            float length = (float) Math.sqrt(dx * dx + dy * dy) - LINE_WIDTH;
            float newX = point2.x + (float) Math.cos(angle) * length;
            float newY = point2.y + (float) Math.sin(angle) * length;
            path.lineTo(newX, newY);
        }
    }



    /**
     * Copies the line paint as a solid fill without the corner effect, so the triangle keeps sharp
     * corners.
     */
    private Paint getArrowPaint(Paint linePaint) {
        Paint paint = new Paint(linePaint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

	/**
	 * Subclasses return true to let start and finish taps reach other handlers.
	 */
	protected boolean shouldPropagateTapEvent() {
		return false;
	}

	protected int getBackgroundColor() {
		return BACKGROUND_COLOR;
	}

	protected int getLineColor() {
		return LINE_COLOR;
	}

}
