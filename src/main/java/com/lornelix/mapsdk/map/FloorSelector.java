package com.lornelix.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Radio group of floors that also reports its new size to one optional listener.
 */
class FloorSelector extends RadioGroup {

    /**
     * Create new FloorSelector View, a radio group of selectable floors
     * @param context Context that would be used as a parent of new view
     */
    public FloorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloorSelector(Context context) {
        super(context);
    }

    // API
    /*
     * Listener for size changed events.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        // Replaces any previous listener; null stops notifications.
        this.listener = listener;
    }

    /*
     *  Notified with the new width and height whenever the view size changes.
     */
    public interface OnSizeChangedListener {

        void onSizeChanged(int width, int height);


    }

    // Inherited
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // Super runs first. The listener gets only the new width and height, and nothing is sent
        // without one.
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        if (listener != null) {
            listener.onSizeChanged(xNew, yNew);
        }
    }

    // Internal
    private OnSizeChangedListener listener;
}
