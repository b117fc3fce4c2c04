/*
 * Holds a list of map items and draws each one's drawable centered on its projected position, for
 * items on the level being drawn. A tap picks the item on that level whose padded drawable center
 * is nearest the touch. It reports the item through onTap(int) only when the touch falls inside
 * that padded rectangle, and the index is kept so getLastTappedItem can return the item. Each item
 * uses its own drawable or falls back to the overlay's default. TransitionDrawable items are
 * started by startTransition, and drawing keeps the view invalidating until their transition ends.
 * The list is created lazily, and accessors treat a null list as empty.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;

import com.lornelix.mapsdk.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay implements Iterable<T> {

    private List<T> items;
    private Drawable drawable;
    /**
     * Scratch objects shared by the drawing and hit-test helpers; a Rect returned by
     * makeDrawableRect or makeDrawablePaddingRect is overwritten by the next call.
     */
    private Rect reuse = new Rect();
    private Rect paddingReuse = new Rect();
    private Point reusePoint = new Point();
    /**
     * Index into items of the last accepted tap, or -1 when there is none; remove and clear keep
     * it in step with the list.
     */
    private int lastTappedItemIndex = -1;
    private boolean clickable = true;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void add(T item) {
        if (items == null)
            items = new ArrayList<T>();
        items.add(item);
    }

    /**
     * Returns null while no item has ever been added; otherwise the index goes straight to
     * List.get.
     */
    public T get(int index) {
        T item = null;
        if (items != null)
            item = items.get(index);
        return item;
    }

    public void remove(T item) {
        if (items != null) {
            int index = items.indexOf(item);
            // Shifts the saved index when an item at or before it is removed. Example: if the last
            // tapped index is 3, removing index 1 makes it 2, removing index 3 makes it -1, and
            // removing index 5 or an absent item leaves it at 3.
            if (items.remove(item) && index <= lastTappedItemIndex)
                lastTappedItemIndex = index == lastTappedItemIndex ? -1 : lastTappedItemIndex - 1;
        }
    }

    public void clear() {
        if (items != null)
            items.clear();
        lastTappedItemIndex = -1;
    }

    public int size() {
        int size = 0;
        if (items != null)
            size = items.size();
        return size;
    }

    /**
     * User tap callback
     *
     * @param index index of the tapped item in the list
     * @return status
     */
    protected boolean onTap(int index) {
        // Subclasses overriding this must call super, or getLastTappedItem stops tracking taps;
        // the return value becomes the result of onTap(GeoPoint, int, MapView).
        lastTappedItemIndex = index;
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        // An empty iterator is used while no list exists yet.
        Iterator<T> iterator = new ArrayList<T>().iterator();
        if (items != null)
            iterator = items.iterator();
        return iterator;
    }

    @Override
    void onDraw(Canvas canvas, int level, MapView view) {
        if (items != null) {
            Projection projection = view.getProjection();
            for (T item : items) {
                if (item.getPoint().getLevel() == level) {
                    Drawable drawable = getDrawable(item);
                    if (drawable != null) {
                        Rect rect = makeDrawableRect(projection, item, reuse);

                        drawable.setBounds(rect);
                        if (drawable instanceof TransitionDrawable) {
                            drawable.draw(canvas);
                            // Keeps requesting redraws until the transition reports done, so the
                            // animation advances frame by frame.
                            if (!isTransitionDone((TransitionDrawable) drawable))
                                view.postInvalidate();
                        } else {
                            drawable.draw(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads TransitionDrawable's private fields by reflection. State 0 counts as not done, any
     * state other than 0 and 1 counts as done, and state 1 counts as done once the elapsed time
     * reaches the duration. Example: started at 1000 ms with a 600 ms duration, at 1300 ms the
     * ratio is 0.5, so it is not done. Any reflection failure is logged and treated as done, which
     * ends the redraw loop.
     */
    private boolean isTransitionDone(TransitionDrawable drawable) {
        try {
            Field field = TransitionDrawable.class.getDeclaredField("mTransitionState");
            field.setAccessible(true);
            int state = field.getInt(drawable);

            if (state == 0)
                return false;

            if (state != 1)
                return true;

            field = TransitionDrawable.class.getDeclaredField("mStartTimeMillis");
            field.setAccessible(true);
            long startTimeMillis = field.getLong(drawable);
            field = TransitionDrawable.class.getDeclaredField("mDuration");
            field.setAccessible(true);
            int duration = field.getInt(drawable);
            float normalized = (float)(SystemClock.uptimeMillis() - startTimeMillis) / duration;

            return normalized >= 1f;
        } catch (SecurityException e) {
            Log.w("ItemizedOverlay", e.toString());
        } catch (NoSuchFieldException e) {
            Log.w("ItemizedOverlay", e.toString());
        } catch (IllegalArgumentException e) {
            Log.w("ItemizedOverlay", e.toString());
        } catch (IllegalAccessException e) {
            Log.w("ItemizedOverlay", e.toString());
        }

        return true;
    }

    private Rect makeDrawableRect(Projection projection, OverlayItem item, Rect reuse) {
        Drawable drawable = getDrawable(item);
        Point itemPoint = projection.toPixels(item.getPoint(), reusePoint);
        // Halves round down, so a 25-pixel-wide drawable gets a 24-pixel rect centered on the
        // point.
        int drawableHalfWidth = drawable.getIntrinsicWidth() / 2;
        int drawableHalfHeight = drawable.getIntrinsicHeight() / 2;
        Rect rect;
        if (reuse == null)
            rect = new Rect();
        else
            rect = reuse;
        rect.left = itemPoint.x - drawableHalfWidth;
        rect.top = itemPoint.y - drawableHalfHeight;
        rect.right = itemPoint.x + drawableHalfWidth;
        rect.bottom = itemPoint.y + drawableHalfHeight;

        return rect;
    }

    private Drawable getDrawable(OverlayItem item) {
        return (item.getDrawable() != null ? item.getDrawable() : this.drawable);
    }

    /**
     * Shrinks the drawable rect by the drawable's padding to get the tappable area; if getPadding
     * reports no padding, the full rect is used.
     */
    Rect makeDrawablePaddingRect(Projection projection, OverlayItem item) {
        Rect drawableRect = makeDrawableRect(projection, item, reuse);
        Drawable drawable = getDrawable(item);
        Rect paddingRect = paddingReuse;

        if (drawable.getPadding(paddingRect)) {
            drawableRect.left += paddingRect.left;
            drawableRect.right -= paddingRect.right;
            drawableRect.top += paddingRect.top;
            drawableRect.bottom -= paddingRect.bottom;
        } else {
            Log.w("Map", "Cleint code does not use insets padding in provided drawable, we use original Rect from drawable");
        }
        return drawableRect;
    }

    @Override
    boolean onTap(GeoPoint p, int level, MapView mapView) {
        boolean touched = false;
        if (clickable) {
            Projection projection = mapView.getProjection();
            T item = getNearItem(p, projection, level);
            if (item != null) {
                Rect clickableRect = makeDrawablePaddingRect(projection, item);
                Point point = projection.toPixels(p, null);
                if (clickableRect.contains(point.x, point.y)) {
                    // indexOf finds the first equal item, so duplicate items report the first
                    // one's index.
                    int index = items.indexOf(item);
                    touched = onTap(index);
                }
            }
        }
        return touched;
    }

    static float getDistance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt((float)Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Returns null when there are no items. For each item on the level that has a drawable, it
     * measures from the center of the padded rect to the touch, since itemPoint minus the gap
     * equals that center. Example: a center at (100,200) and a touch at (103,204) give a distance
     * of 5. On a tie, the earlier item is kept.
     */
    private T getNearItem(GeoPoint p, Projection projection, int currentLevel) {
        T retItem = null;
        float min_distance = Float.POSITIVE_INFINITY;

        if (items == null || items.isEmpty())
            return null;

        // The first item only seeds a Point object, which each pass of the loop refills.
        T randomItem = items.get(0);
        Point itemPoint = projection.toPixels(randomItem.getPoint(), null);
        Point touchPoint = projection.toPixels(p, null);
        for (T item : items) {
            if (item.getPoint().getLevel() == currentLevel && getDrawable(item) != null) {
                Rect clickableRect = makeDrawablePaddingRect(projection, item);
                int clickableRectCenterX = (clickableRect.left + clickableRect.right) / 2;
                int clickableRectCenterY = (clickableRect.top + clickableRect.bottom) / 2;
                projection.toPixels(item.getPoint(), itemPoint);

                int gapX = itemPoint.x - clickableRectCenterX;
                int gapY = itemPoint.y - clickableRectCenterY;
                float distance = getDistance(itemPoint.x - gapX, itemPoint.y - gapY, touchPoint.x, touchPoint.y);
                if (distance < min_distance) {
                    min_distance = distance;
                    retItem = item;
                }
            }
        }
        return retItem;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void startTransition(int level, int durationMillis) {
        if (items != null) {
            for (T item : items) {
                if (item.getPoint().getLevel() == level) {
                    Drawable drawable = getDrawable(item);
                    // Only TransitionDrawables on the given level are started; other drawables are
                    // left as they are.
                    if (drawable != null && drawable instanceof TransitionDrawable) {
                        ((TransitionDrawable) drawable).startTransition(durationMillis);
                    }
                }
            }
        }
    }

    /**
     * An index of -1 yields null.
     */
    public T getLastTappedItem() {
        return lastTappedItemIndex < 0 ? null : get(lastTappedItemIndex);
    }
}
