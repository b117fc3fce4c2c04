/*
 * Draws a zoomable map view turned by a user rotation. When the compass is enabled, the turn also
 * includes the current level's north orientation and the display orientation. The view also
 * converts between map coordinates and screen pixels under that rotation. onDraw rotates the
 * canvas around a pivot, refreshes the projection matrices, lets the parent class draw, and then
 * asks the parent MapView to redraw its overlays. Between startScale and stopScale a snapshot
 * bitmap is scaled instead of redrawing, so those calls must be paired, and the view must sit
 * inside a MapView because getParent() is cast to it.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

/**
 * Extends ImageZoomView, inserting a rotation into the rendering of the underlying
 * ImageZoomView.
 */
class RotateZoomImageView extends ImageZoomView {
    /**
     * Zoom captured by startScale; onDraw divides the live zoom by it to scale the snapshot.
     */
    private float currentZoom;
    private boolean blockNextTap = false;
    private Paint paint;
    private boolean rotationEnabled = false;
    /**
     * Rotation pivot in view pixels; it stays 0,0 until a setRotation call sets it.
     */
    private float pivotX, pivotY;
    /**
     * User rotation in degrees; the view is drawn turned by the negative of this value plus the
     * offset angle.
     */
    protected float rotation;
    private boolean compassEnabled;

    /**
     * Snapshot of the last frame, non-null only while a scale runs and the snapshot was taken; its
     * presence selects the snapshot branch in onDraw.
     */
    private Bitmap drawingCacheBitmap;

    private Matrix localMatrix;

    private class MapProjection implements Projection {
        private Matrix matrix;
        private Matrix imatrix;

        MapProjection() {
            matrix = new Matrix();
            imatrix = new Matrix();
        }

        public void setMatrix(Matrix matrix) {
            this.matrix.reset();
            imatrix.reset();
            // Builds the rotation from the current rotation and pivot rather than from the passed
            // matrix, giving the same angle onDraw gives the canvas, and keeps the inverse so
            // fromPixels can undo it.
            this.matrix.setRotate(-rotation - getOffsetAngle(), pivotX, pivotY);
            this.matrix.invert(imatrix);
        }

        public Matrix getMatrix() {
            return matrix;
        }

        public Matrix getIMatrix() {
            return imatrix;
        }

        /**
         * Places the point's fractional x and y inside a virtual board of zoom times view size,
         * shifted so that pan 0.5 centres it, then rotates the result. Example: width 1000, zoomX
         * 2, pan 0.5 and x 0.5 give vbWidth 2000, Pcx 1000, PpanX 0 and x = 500 + 1000 - 1000 + 0
         * = 500, the view centre.
         */
        public Point toPixels(GeoPoint in, Point reuse) {
            final float angleDegrees = -rotation - getOffsetAngle();
            int w = getWidth();
            int h = getHeight();
            float zoomX = mState.getZoomX(mAspectQuotient);
            float zoomY = mState.getZoomY(mAspectQuotient);
            float vbWidth = zoomX*w;
            float vbHeight = zoomY*h;
            float Pcx = 0.5f*vbWidth;
            float Pcy = 0.5f*vbHeight;
            float PpanX = (0.5f - mState.getPanX()) * vbWidth;
            float PpanY = (0.5f - mState.getPanY()) * vbHeight;

            float x = (float)(w/2 + in.getX()*vbWidth - Pcx + PpanX);
            float y = (float)(h/2 + in.getY()*vbHeight - Pcy + PpanY);
            localMatrix.reset();
            localMatrix.setRotate(angleDegrees, pivotX, pivotY);

            // Transform point pair via the projection matrix.
            float[] pts = new float[]{x, y};
            // Uses the matrix last built by setMatrix, so results follow the rotation of the
            // latest draw.
            matrix.mapPoints(pts);

            Point point = reuse != null ? reuse : new Point();
            // Coordinates are truncated toward zero; a caller-supplied Point is filled and
            // returned instead of allocating one.
            point.set((int)pts[0], (int)pts[1]);
            return point;
        }

        /**
         * Reverses toPixels: undoes the rotation with the inverse matrix, then solves the same
         * linear placement for the two fractions returned in the GeoPoint.
         */
        public GeoPoint fromPixels(int x, int y) {
            final float angleDegrees = rotation + getOffsetAngle();
            int w = getWidth();
            int h = getHeight();
            float zoomX = mState.getZoomX(mAspectQuotient);
            float zoomY = mState.getZoomY(mAspectQuotient);
            float vbWidth = zoomX*w;
            float vbHeight = zoomY*h;
            float PpanX = (0.5f - mState.getPanX()) * vbWidth;
            float PpanY = (0.5f - mState.getPanY()) * vbHeight;

            float Pcx = 0.5f*vbWidth;
            float Pcy = 0.5f*vbHeight;
            localMatrix.reset();
            localMatrix.setRotate(angleDegrees, pivotX, pivotY);

            // Transform point pair via the inverse projection matrix.
            float[] pts = new float[]{x, y};
            imatrix.mapPoints(pts);

            float xi = pts[0];
            float yi = pts[1];
            float lat = (xi - w/2 + Pcx - PpanX)/vbWidth;
            float lon = (yi - h/2 + Pcy - PpanY)/vbHeight;

            return new GeoPoint(lat, lon);
        }

    }

    private Projection projection;

    public RotateZoomImageView(Context context) {
        this(context, null);
    }

    public RotateZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        localMatrix = new Matrix();
        paint = new Paint();
    }

    public void setCompassEnabled(boolean enable){
        // Turning the compass off also resets the user rotation to zero and recentres the pivot.
        if (!enable)
            this.setRotation(0);
        this.compassEnabled = enable;
    }
    
    public boolean compassEnabled(){
        return compassEnabled;
    }

    @Override
    public void setRotation( float rotation ) {
        this.rotation = rotation;
        // Integer division puts the pivot at the view centre; before layout the size is zero, so
        // the pivot becomes 0,0.
        this.pivotX = getWidth()/2;
        this.pivotY = getHeight()/2;
        invalidate();
    }

    public void setRotation( float rotation, float pivotX, float pivotY ) {
        this.rotation = rotation;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        invalidate();
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * This method returns offset angle in degrees between current screen view and real North(N).
     * It adds an offset based on the display's orientation to the north orientation
     * of the current level, when the compass is enabled.
     * 
     * @return angle is azimuth degrees.
     * 0 -> portrait, 90 -> landscape left
     */
    private float getOffsetAngle() {
        MapView map = (MapView) getParent();
        float angle = 0.0f;
        if(compassEnabled){
            angle = map.getBundle().findByNumber( map.getMapContoller().getCurrentLevel() ).getNorthOrientation();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int offsetangle = 0;
            // Example: north orientation 30 with display orientation 3 gives 30 - 90 = -60
            // degrees; with the compass off the result is 0 whatever the display.
            if (display.getOrientation() == 1) { // landscape left
                offsetangle = 90;
            } else if (display.getOrientation() == 2) { // portrait upside down
                offsetangle = 180;
            } else if (display.getOrientation() == 3) { // landscape right
                offsetangle = -90;
            }
            angle = angle + (float)offsetangle;
        }
        return angle;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        if(drawingCacheBitmap != null) {
            // while scaling, draw the cached bitmap scaled relative to the zoom at scale start
            float zoomRatio = mState.getZoom() / currentZoom;
            canvas.save();
            canvas.scale(zoomRatio, zoomRatio, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(drawingCacheBitmap, 0, 0, paint);
            canvas.restore();
        } else {
            canvas.save();
            float offsetAngle = getOffsetAngle();
            canvas.rotate(-rotation-offsetAngle, pivotX, pivotY);
            // Refreshes the projection before the parent draws, so toPixels and fromPixels match
            // this frame's rotation.
            getProjection().setMatrix(canvas.getMatrix());
            super.onDraw(canvas);
            canvas.restore();
        }

        ((MapView) getParent()).invalidateOverlays();
    }

    public Projection getProjection() {
        if (this.projection == null) {
            this.projection = new MapProjection();
        }
        return projection;
    }

    public void startScale() {
        currentZoom = mState.getZoom();
        scaleInProgress = true;
        try {
            this.setDrawingCacheEnabled(true);
            // Keeps a bitmap made from the cache before the cache is disabled; with no cache the
            // field stays null and onDraw keeps rendering live.
            Bitmap bm = this.getDrawingCache(true);
            if (bm != null){
                drawingCacheBitmap = Bitmap.createBitmap(bm);
            }
            this.setDrawingCacheEnabled(false);
        } catch (OutOfMemoryError e) {
            if (drawingCacheBitmap != null) {
                drawingCacheBitmap.recycle();
                drawingCacheBitmap = null;
            }
        }
    }

    public void stopScale() {
        scaleInProgress = false;
        if(drawingCacheBitmap != null) {
            drawingCacheBitmap.recycle();
        }
        drawingCacheBitmap = null;
        // postInvalidate may be called from any thread; the next frame renders live again.
        postInvalidate();
    }

    public void setBlockNextTap(boolean block) {
        blockNextTap = block;
    }

    /**
     * 
     * @return -- checks, if rotation mode is enabled
     */
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * 
     * @param rotationEnabled -- enables/disables rotation mode
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

}
