/*
 * Draws a route as a wide backing line with white arrows stamped along it, plus optional start and
 * end markers. onDraw projects the route's points on the current level to pixels. Each run of
 * consecutive same-level points is drawn separately, so the route breaks wherever it leaves that
 * level. Package subclasses can restyle the route through the paint setters or adjust the final
 * run through adjustLastPoint.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PathOverlay extends Overlay {
    private static final int ROUTE_LINE_COLOR = 0xc0388cc3;
    private static final float ROUTE_LINE_WIDTH = 3;
    static final float CORNER_RADIUS = 7f;
    private static final float BACKING_LINE_WIDTH = 11f;
    private static final float ARROW_SPACING = 80;
    private static final float ARROW_FIRST_OFFSET = 40;
    private static final float ARROW_WIDTH = 1;
    private static final float ARROW_HEAD_WIDTH = 4f;
    private static final float ARROW_HEAD_LENGTH = 4f;
    private static final float ARROW_LENGTH = 12f;
    private static final int ARROW_COLOR = Color.WHITE;

    private Drawable startPointDrawable;
    private Drawable endPointDrawable;

    /**
     * Line style paint
     */
    private Paint line;
    private Paint background;

    private List<MapPoint> route;

    /**
     * Reused on every draw so no Point or Path is allocated per frame.
     */
    private Point pointReuse = new Point();
    private Path pathReuse = new Path();

    public PathOverlay() {
        // The arrow paint stamps the arrow shape every 80 pixels, first at 40, and bends it along
        // the path (MORPH). The corner effect is composed as the inner effect, so corners are
        // rounded before arrows are placed. The backing paint uses the same corner effect with
        // round caps and an 11-pixel stroke.
        CornerPathEffect cornerEffect = new CornerPathEffect(CORNER_RADIUS);
        PathDashPathEffect arrowEffect;
        ComposePathEffect composedEffect;
        arrowEffect = new PathDashPathEffect(makeArrowShape(), ARROW_SPACING, ARROW_FIRST_OFFSET, PathDashPathEffect.Style.MORPH);
        composedEffect = new ComposePathEffect(arrowEffect, cornerEffect);
        line = new Paint();
        line.setColor(ARROW_COLOR);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(ROUTE_LINE_WIDTH);
        line.setAntiAlias(true);
        line.setPathEffect(composedEffect);

        background = new Paint();
        background.setColor(ROUTE_LINE_COLOR);
        background.setStyle(Paint.Style.STROKE);
        background.setStrokeWidth(BACKING_LINE_WIDTH);
        background.setAntiAlias(true);
        background.setPathEffect(cornerEffect);
        background.setStrokeCap(Paint.Cap.ROUND);
    }

    void setLineStyle(Paint line) {
        this.line = line;
    }

    void setBackground(Paint background) {
        this.background = background;
    }

    /**
     * Arrow pointing along +x and centred on y = 0: a 1-wide shaft from x 0 to 8, then a 4-wide
     * head tapering to a point at x 12.
     */
    private Path makeArrowShape() {
        Path p = new Path();
        p.moveTo(0, ARROW_WIDTH / 2);
        p.lineTo(ARROW_LENGTH - ARROW_HEAD_LENGTH, ARROW_WIDTH / 2);
        p.lineTo(ARROW_LENGTH - ARROW_HEAD_LENGTH, ARROW_HEAD_WIDTH / 2);
        p.lineTo(ARROW_LENGTH, 0);
        p.lineTo(ARROW_LENGTH - ARROW_HEAD_LENGTH, -ARROW_HEAD_WIDTH / 2);
        p.lineTo(ARROW_LENGTH - ARROW_HEAD_LENGTH, -ARROW_WIDTH / 2);
        p.lineTo(0, -ARROW_WIDTH / 2);
        return p;
    }

    public void setRoute(List<MapPoint> route) {
        this.route = route;
    }

    @Override
    void onDraw(Canvas canvas, int level, MapView view) {
        if (route != null) {

            Point pts = pointReuse;
            Path path = pathReuse;
            Projection projection;

            path.reset();

            projection = view.getProjection();

            // A point on another level ends the current run, which is drawn and then cleared. The
            // backing is drawn first so the arrows sit on top. Example: levels 1,1,2,1,1 drawn at
            // level 1 give two separate two-point runs.
            for (int i = 0; i< route.size(); i++) {
                MapPoint p = route.get(i);

                if (p.getLevel() == level) {
                    projection.toPixels(p, pts);

                    // The first point of a run needs moveTo, and the lineTo that follows adds a
                    // zero-length segment to the same point.
                    if (path.isEmpty()) {
                        path.moveTo(pts.x, pts.y);
                    }
                    path.lineTo(pts.x, pts.y);
                } else {
                    if (!path.isEmpty()) {
                        canvas.drawPath(path, background);
                        canvas.drawPath(path, line);
                        path.reset();
                    }
                }
            }

            // Only the final run goes through adjustLastPoint before drawing. Runs ended by a
            // level change do not.
            if (!path.isEmpty()) {
                adjustLastPoint(level, projection, path);
                canvas.drawPath(path, background);
                canvas.drawPath(path, line);
            }

            // Markers are drawn after the lines so they sit on top, and only when that endpoint is
            // on this level. An empty route draws no markers.
            if (startPointDrawable != null && !route.isEmpty()) {
                MapPoint startPoint = route.get(0);
                drawDrawableInPointIfNecessary(canvas, level, projection, startPointDrawable, startPoint);
            }

            if (endPointDrawable != null && !route.isEmpty()) {
                MapPoint endPoint = route.get(route.size() - 1);
                drawDrawableInPointIfNecessary(canvas, level, projection, endPointDrawable, endPoint);
            }
        }
    }

    /**
     * Centres the drawable on the projected point using half its intrinsic size, rounded down. An
     * odd width of 25 gives an offset of 12 and bounds 24 pixels wide.
     */
    private void drawDrawableInPointIfNecessary(Canvas canvas, int level, Projection projection, Drawable drawable, MapPoint mapPoint) {
        if (mapPoint.getLevel() == level) {
            int offsetX = drawable.getIntrinsicWidth() / 2;
            int offsetY = drawable.getIntrinsicHeight() / 2;
            Point point = projection.toPixels(mapPoint, null);
            int pX = point.x;
            int pY = point.y;
            int pX0 = pX - offsetX;
            int pY0 = pY - offsetY;
            int pX1 = pX + offsetX;
            int pY1 = pY + offsetY;
            drawable.setBounds(pX0, pY0, pX1, pY1);
            drawable.draw(canvas);
        }
    }

    /**
     * Does nothing here. A package subclass may override it to change the end of the final run.
     */
    void adjustLastPoint(int level, Projection projection, Path path) {

    }

    public void setStartPointDrawable(Drawable startPointDrawable) {
        this.startPointDrawable = startPointDrawable;
    }

    public void setEndPointDrawable(Drawable endPointDrawable) {
        this.endPointDrawable = endPointDrawable;
    }

    Paint getLine() {
        return line;
    }

    Paint getBackground() {
        return background;
    }
}
