/*
 * Stand-in for FlyerKit's FlyerView (com.wishabi.flyerkit, served by no registry): the view that
 * shows a weekly-ad flyer. setFlyerId loads the flyer's items from the flyer API
 * (<host>/flyerkit/v2.0/publication/<id>/products, where host is the app's flyer-API setting: the
 * Java system property ixvito.flippUrl, else ixvito.url, read at each load) and the view draws
 * each item's area plainly, as a labelled box, with the app's highlights and badges over them.
 * The flyer is first shown with its full height in the view; it can be panned (drag) and zoomed
 * (pinch, zoomToRect). Taps, double taps and long presses go to the app's listener with the tap
 * annotation under the finger (or null) and the point in flyer coordinates.
 */
package com.wishabi.flyerkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlyerView extends View {

    public interface TapAnnotation {
        RectF getTapRect();
    }

    public interface BadgeAnnotation {
        RectF getBadgeRect();

        Drawable getBadgeDrawable();
    }

    public interface FlyerViewListener {
        void onSingleTap(FlyerView flyerView, TapAnnotation annotation, int x, int y);

        void onDoubleTap(FlyerView flyerView, TapAnnotation annotation, int x, int y);

        void onLongPress(FlyerView flyerView, TapAnnotation annotation, int x, int y);

        void onScroll(FlyerView flyerView);

        void onFlyerLoading(FlyerView flyerView);

        void onFlyerLoaded(FlyerView flyerView);

        void onFlyerLoadError(FlyerView flyerView, Exception e);
    }

    /** One item of the flyer as the flyer API gives it: its area and its name. */
    private static final class Item {
        final RectF area;
        final String name;

        Item(RectF area, String name) {
            this.area = area;
            this.name = name;
        }
    }

    private static final float MAX_ZOOM = 8f;

    private FlyerViewListener listener;
    private List<Item> items = Collections.emptyList();
    private List<TapAnnotation> tapAnnotations = Collections.emptyList();
    private List<BadgeAnnotation> badgeAnnotations = Collections.emptyList();
    private List<RectF> highlights = Collections.emptyList();
    private int loadNumber;

    /** Flyer coordinates of the view's top-left corner, and view pixels per flyer unit. */
    private float left;
    private float top;
    private float scale = 1f;

    private final Paint page = new Paint();
    private final Paint areaFill = new Paint();
    private final Paint areaLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightFill = new Paint();
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public FlyerView(Context context) {
        this(context, null);
    }

    public FlyerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        page.setColor(Color.WHITE);
        areaFill.setColor(0xFFF1F1F1);
        areaLine.setStyle(Paint.Style.STROKE);
        areaLine.setColor(Color.GRAY);
        highlightFill.setColor(0x66FFD600);
        label.setColor(Color.BLACK);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    PointF p = toFlyer(e.getX(), e.getY());
                    listener.onSingleTap(FlyerView.this, annotationAt(p), (int) p.x, (int) p.y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    PointF p = toFlyer(e.getX(), e.getY());
                    listener.onDoubleTap(FlyerView.this, annotationAt(p), (int) p.x, (int) p.y);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    PointF p = toFlyer(e.getX(), e.getY());
                    listener.onLongPress(FlyerView.this, annotationAt(p), (int) p.x, (int) p.y);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                left += dx / scale;
                top += dy / scale;
                keepInBounds();
                invalidate();
                if (listener != null) {
                    listener.onScroll(FlyerView.this);
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PointF focus = toFlyer(detector.getFocusX(), detector.getFocusY());
                scale = clampScale(scale * detector.getScaleFactor());
                left = focus.x - detector.getFocusX() / scale;
                top = focus.y - detector.getFocusY() / scale;
                keepInBounds();
                invalidate();
                return true;
            }
        });
    }

    public void setFlyerViewListener(FlyerViewListener listener) {
        this.listener = listener;
    }

    /** Loads the flyer's items in the background; the listener hears when loading starts and ends. */
    public void setFlyerId(int flyerId, String postalCode, String accessToken) {
        final int load = ++loadNumber;
        if (listener != null) {
            listener.onFlyerLoading(this);
        }
        String host = System.getProperty("ixvito.flippUrl", System.getProperty("ixvito.url", "http://localhost:8480"));
        Uri.Builder uri = Uri.parse(host).buildUpon()
                .appendEncodedPath("flyerkit/v2.0/publication/" + flyerId + "/products");
        if (accessToken != null) {
            uri.appendQueryParameter("access_token", accessToken);
        }
        if (postalCode != null) {
            uri.appendQueryParameter("postal_code", postalCode);
        }
        final String url = uri.build().toString();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return fetchItems(url);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (load != loadNumber) {
                    return; // a later setFlyerId replaced this flyer
                }
                if (result instanceof Exception) {
                    if (listener != null) {
                        listener.onFlyerLoadError(FlyerView.this, (Exception) result);
                    }
                    return;
                }
                items = (List<Item>) result;
                showFullHeight();
                if (listener != null) {
                    listener.onFlyerLoaded(FlyerView.this);
                }
            }
        }.execute();
    }

    private static List<Item> fetchItems(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", "application/json");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("flyer API answered " + code + " for " + url);
            }
            JSONArray array = new JSONArray(read(connection.getInputStream()));
            List<Item> items = new ArrayList<Item>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                float x = (float) item.getDouble("left");
                float y = (float) item.getDouble("top");
                items.add(new Item(new RectF(x, y, x + (float) item.getDouble("width"),
                        y + (float) item.getDouble("height")), item.optString("name", "")));
            }
            return items;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void setTapAnnotations(List<TapAnnotation> annotations) {
        tapAnnotations = annotations != null ? new ArrayList<TapAnnotation>(annotations)
                : Collections.<TapAnnotation>emptyList();
        invalidate();
    }

    public void setBadgeAnnotations(List<BadgeAnnotation> annotations) {
        badgeAnnotations = annotations != null ? new ArrayList<BadgeAnnotation>(annotations)
                : Collections.<BadgeAnnotation>emptyList();
        invalidate();
    }

    /** Areas to mark out (for example items above a discount); null clears them. */
    public void setHighlightAnnotations(List<RectF> areas) {
        highlights = areas != null ? new ArrayList<RectF>(areas) : Collections.<RectF>emptyList();
        invalidate();
    }

    /** The flyer's size in flyer units: the extent of its items' areas. */
    public PointF getContentSize() {
        float width = 0;
        float height = 0;
        for (Item item : items) {
            width = Math.max(width, item.area.right);
            height = Math.max(height, item.area.bottom);
        }
        for (TapAnnotation annotation : tapAnnotations) {
            width = Math.max(width, annotation.getTapRect().right);
            height = Math.max(height, annotation.getTapRect().bottom);
        }
        return new PointF(width, height);
    }

    /** The part of the flyer the view shows, in flyer units. */
    public RectF getVisibleRect() {
        RectF visible = new RectF(left, top, left + getWidth() / scale, top + getHeight() / scale);
        PointF size = getContentSize();
        if (size.x > 0 && size.y > 0) {
            visible.intersect(0, 0, size.x, size.y);
        }
        return visible;
    }

    /** Shows rect (flyer units) as large as the view and the zoom limits allow, centred. */
    public void zoomToRect(RectF rect, boolean animated) {
        if (getWidth() == 0 || getHeight() == 0 || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        scale = clampScale(Math.min(getWidth() / rect.width(), getHeight() / rect.height()));
        left = rect.centerX() - getWidth() / scale / 2;
        top = rect.centerY() - getHeight() / scale / 2;
        keepInBounds();
        invalidate();
    }

    private void showFullHeight() {
        scale = fullHeightScale();
        left = 0;
        top = 0;
        keepInBounds();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showFullHeight();
    }

    private float fullHeightScale() {
        PointF size = getContentSize();
        if (size.y <= 0 || getHeight() == 0) {
            return 1f;
        }
        return getHeight() / size.y;
    }

    private float clampScale(float wanted) {
        float fit = fullHeightScale();
        return Math.max(fit, Math.min(fit * MAX_ZOOM, wanted));
    }

    /** Keeps the flyer on screen; a flyer narrower (or lower) than the view is centred. */
    private void keepInBounds() {
        PointF size = getContentSize();
        float shownWidth = getWidth() / scale;
        float shownHeight = getHeight() / scale;
        left = size.x <= shownWidth ? (size.x - shownWidth) / 2 : Math.max(0, Math.min(size.x - shownWidth, left));
        top = size.y <= shownHeight ? (size.y - shownHeight) / 2 : Math.max(0, Math.min(size.y - shownHeight, top));
    }

    private PointF toFlyer(float x, float y) {
        return new PointF(left + x / scale, top + y / scale);
    }

    /** The top-most tap annotation whose area holds p, or null. */
    private TapAnnotation annotationAt(PointF p) {
        for (int i = tapAnnotations.size() - 1; i >= 0; i--) {
            TapAnnotation annotation = tapAnnotations.get(i);
            if (annotation.getTapRect() != null && annotation.getTapRect().contains(p.x, p.y)) {
                return annotation;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-left, -top);
        PointF size = getContentSize();
        canvas.drawRect(0, 0, size.x, size.y, page);
        areaLine.setStrokeWidth(1 / scale);
        for (Item item : items) {
            canvas.drawRect(item.area, areaFill);
            canvas.drawRect(item.area, areaLine);
            label.setTextSize(Math.max(1f, Math.min(item.area.height() / 5, 24f)));
            canvas.drawText(item.name, item.area.left + 4, item.area.top + label.getTextSize() + 4, label);
        }
        for (RectF area : highlights) {
            canvas.drawRect(area, highlightFill);
        }
        for (BadgeAnnotation badge : badgeAnnotations) {
            Drawable drawable = badge.getBadgeDrawable();
            RectF area = badge.getBadgeRect();
            if (drawable == null || area == null) {
                continue;
            }
            // the badge sits in the area's top-right corner, a third of its shorter side
            float side = Math.min(area.width(), area.height()) / 3;
            drawable.setBounds(new Rect(Math.round(area.right - side), Math.round(area.top),
                    Math.round(area.right), Math.round(area.top + side)));
            drawable.draw(canvas);
        }
        canvas.restore();
    }
}
