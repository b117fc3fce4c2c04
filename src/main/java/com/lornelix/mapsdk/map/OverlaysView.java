/*
 * Draws every overlay of the parent MapView onto this view in index order, passing the map's
 * current level to each.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

class OverlaysView extends View {

    public OverlaysView(Context context) {
        this(context, null, 0);
    }
    public OverlaysView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Marked not clickable. The parent must be a MapView, since onDraw casts it.
     */
    public OverlaysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MapView map = ((MapView)this.getParent());
        for (int i=0;i<map.getOverlayCount();i++){
            Overlay overlay = map.getOverlay(i);
            overlay.onDraw(canvas, map.getMapContoller().getCurrentLevel(), map);
        }
    }
}
