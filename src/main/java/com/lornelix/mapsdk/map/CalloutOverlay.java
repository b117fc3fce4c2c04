package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An itemized overlay that supports callout popup when an itemized overlay is clicked.
 * <p/>
 * {@link #onCalloutTap(int)} is invoked when the callout view is tapped
 * while its chevron is visible.
 *
 */
public class CalloutOverlay<T extends OverlayItem> extends ItemizedOverlay<T> {
    /**
     * Set by showCallout() and by onTap(GeoPoint, ...). Positioning and centering read it, so one
     * of those must have run first.
     */
    MapView mapView;
    int checkBoxDrawable;
    private T tappedItem;
    /**
     * -1 means no callout is open. closeCallout() resets it.
     */
    private int tappedIndex = -1;
    private CalloutPopupWindow calloutPopup;
    private Drawable backgroundDrawable;
    private Drawable chevronDrawable;
    private int calloutBottomMargin;

    private static final float ZOOM = 0.5f;

    /**
     * Override this method if you would like to act on tap of the callout view.
     */
    protected void onCalloutTap(int index) {
    }


    /** {@inheritDoc} */
    @Override
    protected boolean onTap(int index) {
        super.onTap(index);

        if (isCalloutEnabled()) {
            // When centering is on, the callout skips its own pan so that only centerOnPin() moves
            // the map.
            showCallout(mapView, index, !shouldCenterOnPin());
        }

        // Runs even when callouts are disabled, and still records the tapped item.
        if (shouldCenterOnPin()) {
            centerOnPin(index);
        }

        return true;
    }

    protected boolean isCalloutEnabled() {
        return true;
    }

    /**
     * Override this method if you would like to center on the CalloutOverlay item when it is pressed
     * instead of shifting the MapView
     *
     * @return True if should be centered on CalloutOverlay item
     */
    protected boolean shouldCenterOnPin() {
        return false;
    }

    /**
     * Centers the MapView on the CalloutOverlay item's location
     *
     * @param index Index of item to center on
     */
    private void centerOnPin(final int index) {
        T item = get(index);

        GeoPoint gPoint = item.getPoint();
        Point p = mapView.getProjection().toPixels(gPoint, null);

        float width = mapView.getWidth();
        float height = mapView.getHeight();

        // Pin offset from the view centre in pixels. An 800x600 view with the pin at (500, 200)
        // gives dx 100, dy -100.
        float dx = p.x - width / 2f;
        float dy = p.y - height / 2f;

        // Determine the bounds of the receiving view. Left and top pads are
        // represented by padding on
        // the view
        // Right/bottom pads are represented by padding on the bitmap in case we
        // need it for future use.
        int[] mapViewLocation = new int[2];
        mapView.getLocationOnScreen(mapViewLocation);
        // Screen-space bounds of the map view, inset by the callout padding.
        int vLeft = (mapViewLocation[0] + mapView.getCalloutPaddingLeft());
        int vRight = (mapViewLocation[0] + mapView.getMeasuredWidth() - mapView.getCalloutPaddingRight());
        int vTop = (mapViewLocation[1] + mapView.getCalloutPaddingTop());
        int vBottom = (mapViewLocation[1] + mapView.getMeasuredHeight() - mapView.getCalloutPaddingBottom());

        RectF tViewRect = new RectF(vLeft, vTop, vRight, vBottom);

        Matrix iMatrix = mapView.getProjection().getIMatrix();
        Matrix mTranslate = new Matrix(iMatrix);
        mTranslate.preTranslate(dx, dy);

        float[] tCenter = new float[2];
        float[] pts = new float[]{tViewRect.centerX(), tViewRect.centerY()};
        // Mapping the same point through getIMatrix() with and without the dx, dy translation
        // turns the pixel offset into that matrix's coordinate space for pan().
        iMatrix.mapPoints(tCenter, pts);
        mTranslate.mapPoints(pts);

        mapView.getMapContoller().pan((int) (pts[0] - tCenter[0]),
                (int) (pts[1] - tCenter[1]), true, new DynamicZoomControl.PanListener() {

                    @Override
                    public void onPanFinished() {
                        // Zoom is applied only after the pan ends. The factor is maxZoom / (2 x
                        // current zoom), e.g. 2 for max 16 and zoom 4.
                        mapView.getMapContoller().scale(mapView.getZoomState().getMaxZoom() / (2.0f * mapView.getZoom()));
                    }

                });
        this.tappedItem = item;
        this.tappedIndex = index;
    }

    /**
     * Shows the callout popup for the specific <code>index</code>-th item.
     *
     * @param mapView     The corresponding mapView view
     * @param index       The index of the callout added
     * @param panToCenter Whether the mapView should pan the callout to center
     */
    public void showCallout(MapView mapView, int index, boolean panToCenter) {

        if (isCalloutEnabled()) {

            this.mapView = mapView;

            T item = get(index);
            // Every call builds a fresh popup. The old one is only hidden, never reused.
            if (calloutPopup != null) {
                calloutPopup.dismiss();
                calloutPopup = null;
            }

            calloutPopup = new CalloutPopupWindow(mapView, backgroundDrawable, chevronDrawable);
            calloutPopup.setCheckBoxDrawable(checkBoxDrawable);
            // Content must be filled in before showAt() measures the view, or the measured size
            // would not include it.
            setupCalloutPopup(calloutPopup, index);
            Point point = calculateCallOutPoint(item);

            if (calloutPopup.isShowing()) {
                calloutPopup.dismiss();
            }

            calloutPopup.showAt(point.x, point.y);

            if (panToCenter) {
                // pan the tapped callout to center of map if it is bumped out of
                // the view
                int[] mapViewLocation = new int[2];
                mapView.getLocationOnScreen(mapViewLocation);
                // These sizes are valid because showAt() has just measured the content.
                int cWidth = calloutPopup.getContentView().getMeasuredWidth();
                int cHeight = calloutPopup.getContentView().getMeasuredHeight();
                Rect paddingRect = makeDrawablePaddingRect(mapView.getProjection(), item);

                // Callout rect in screen coordinates: centred on point.x with its bottom at
                // point.y, extended down by the pin's drawable height. Point (300, 400), size
                // 200x100 and map at (0, 50) give left 200, top 350, right 400, and bottom 450
                // plus that height.
                int callOutLeft = point.x - cWidth / 2 + mapViewLocation[0];
                int callOutTop = point.y - cHeight + mapViewLocation[1];
                int calloutRight = callOutLeft + cWidth;
                int calloutBottom = callOutTop + cHeight + paddingRect.height();

                // Determine the bounds of the receiving view. Left and top pads
                // are represented by padding on
                // the view
                // Right/bottom pads are represented by padding on the bitmap in
                // case we need it for future use.
                int vLeft = (mapViewLocation[0] + mapView.getCalloutPaddingLeft());
                int vRight = (mapViewLocation[0] + mapView.getMeasuredWidth() - mapView.getCalloutPaddingRight());
                int vTop = (mapViewLocation[1] + mapView.getCalloutPaddingTop());
                int vBottom = (mapViewLocation[1] + mapView.getMeasuredHeight() - mapView.getCalloutPaddingBottom());

                RectF tViewRect = new RectF(vLeft, vTop, vRight, vBottom);
                RectF tCalloutRect = new RectF(callOutLeft, callOutTop, calloutRight, calloutBottom);

                float dx = 0;
                float vx = 0;
                boolean dontAdjustX = false;

                // Only one edge per axis is corrected, and if the callout is wider than the view
                // the left edge wins. The offset is callout edge minus view edge, e.g. a left of
                // 10 against 30 gives -20.
                if (tCalloutRect.left < tViewRect.left) {
                    dx = tCalloutRect.left;
                    vx = tViewRect.left;
                } else if (tCalloutRect.right > tViewRect.right) {
                    dx = tCalloutRect.right;
                    vx = tViewRect.right;
                } else {
                    dontAdjustX = true;
                }

                float dy = 0;
                float vy = 0;
                boolean dontAdjustY = false;
                if (tCalloutRect.top < tViewRect.top) {
                    dy = tCalloutRect.top;
                    vy = tViewRect.top;
                } else if (tCalloutRect.bottom > tViewRect.bottom) {
                    dy = tCalloutRect.bottom;
                    vy = tViewRect.bottom;
                } else {
                    dontAdjustY = true;
                }

                int offsetX = 0;
                int offsetY = 0;

                // An axis that already fits contributes no movement.
                if (!dontAdjustX)
                    offsetX = (int) (dx - vx);

                if (!dontAdjustY)
                    offsetY = (int) (dy - vy);

                // Same matrix conversion as in centerOnPin(), but with no zoom afterwards.
                Matrix iMatrix = mapView.getProjection().getIMatrix();
                Matrix mTranslate = new Matrix(iMatrix);
                mTranslate.preTranslate(offsetX, offsetY);

                float[] tCenter = new float[2];
                float[] pts = new float[]{tViewRect.centerX(), tViewRect.centerY()};
                iMatrix.mapPoints(tCenter, pts);
                mTranslate.mapPoints(pts);

                mapView.getMapContoller().pan((int) (pts[0] - tCenter[0]), (int) (pts[1] - tCenter[1]), true);
            }

            // Tapped state is recorded only when callouts are enabled.
            this.tappedItem = item;
            this.tappedIndex = index;
        }
    }


    /**
     * Calculates the callout popup window location with the pointing arrow targeting the specified item in the itemized overlay
     *
     * @param item The itemized overlay item to target with the callout popup
     */
    private Point calculateCallOutPoint(T item) {
        Projection projection = mapView.getProjection();
        Rect paddingRect = makeDrawablePaddingRect(projection, item);
        // Anchor is the horizontal centre of the pin's drawable rect and its vertical centre
        // raised by calloutBottomMargin. Top 100, bottom 140 and margin 10 give y 110.
        int x = (paddingRect.left + paddingRect.right) / 2;
        int y = (paddingRect.top + paddingRect.bottom) / 2 - calloutBottomMargin;
        Point point = new Point(x, y);
        return point;
    }

    /** {@inheritDoc} */
    @Override
    boolean onTap(GeoPoint p, int zoomLevel, MapView mapView) {
        // Stored before delegating, so callout positioning uses the view the tap came from.
        this.mapView = mapView;
        return super.onTap(p, zoomLevel, mapView);
    }

    /** {@inheritDoc} */
    @Override
    void onDraw(Canvas c, int zoomLevel, MapView mapView) {
        super.onDraw(c, zoomLevel, mapView);

        // Repositioned on every draw so the callout follows its item while the map pans or zooms.
        if (calloutPopup != null && calloutPopup.isShowing()) {
            T item = tappedItem;

            Point point = calculateCallOutPoint(item);
            calloutPopup.update(point.x, point.y);
        }
    }

    /**
     * Closes the callout popup
     *
     * @param animationStyleId The animation for closing callout popup
     */
    public boolean closeCallout(int animationStyleId) {
        boolean dismissed = false;

        // Returns true only if the callout was visible. The animation id is passed on but not
        // applied by CalloutPopupWindow.
        if (calloutPopup != null) {
            dismissed = calloutPopup.isShowing();
            calloutPopup.dismiss(animationStyleId);
            tappedItem = null;
            tappedIndex = -1;
        }

        return dismissed;
    }

    /**
     * Getter of the last tapped index.
     *
     * @return the index of last tapped item; -1 if callout is closed.
     */
    public int getTappedIndex() {
        return tappedIndex;
    }

    /**
     * Creates the layout for the callout popup, given the callout index.
     *
     * @param popup The popup to set up
     * @param index Index of the selected item
     */
    void setupCalloutPopup(CalloutPopupWindow popup, final int index) {
        T item = get(index);

        popup.setTitle(item.getTitle());

        // Chevron visibility is checked at click time, so taps reach onCalloutTap() only while the
        // chevron is visible.
        popup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isChevronVisible(index)) {
                    onCalloutTap(index);
                }
            }
        });

        Drawable imageDrawable = getImageDrawable(index);
        // A null image or note hides that field.
        if (imageDrawable != null) {
            popup.setImage(imageDrawable);
        } else {
            popup.hideImage();
        }

        CharSequence charSequence = getNote(index);
        if (charSequence != null) {
            popup.setNote(charSequence);
        } else {
            popup.hideNote();
        }

        boolean visible = isChevronVisible(index);
        popup.setChevronVisibility(visible);
    }

    /**
     * Set background drawable for the callout popup
     *
     * @param drawable Background drawable
     */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }


    /**
     * Set chevron drawable for the callout popup
     *
     * @param drawable Chevron drawable
     */
    public void setChevronDrawable(Drawable drawable) {
        chevronDrawable = drawable;
    }

    /**
     * Returns the visibility of callout
     *
     * @return Callout visibility
     */
    public boolean isCalloutShowing() {
        return calloutPopup != null && calloutPopup.isShowing();
    }

    /**
     * Getter of the drawable displayed in the image field
     *
     * @param index index of selected item
     */
    protected Drawable getImageDrawable(int index) {
        return null;
    }

    /**
     * Getter of the string displayed in the note field
     *
     * @param index index of selected item
     */
    protected CharSequence getNote(int index) {
        return null;
    }

    /**
     * Getter of whether the chevron in the bottom is visible
     *
     * @param index index of selected item
     */
    protected boolean isChevronVisible(int index) {
        return true;
    }

    /**
     * Sets the callout bottom margin offset when the callout is shown. The callout popup window will be moved upwards in the y axis.
     *
     * @param bottomMargin The callout margin offset.
     */
    public void setCalloutBottomMargin(int bottomMargin) {
        this.calloutBottomMargin = bottomMargin;
    }
}
