/*
 * Hands out zoom-in and zoom-out buttons behind the ZoomButtons interface. The default
 * implementation wraps the platform ZoomControls widget, forwards listener and enable calls to it,
 * and returns that widget from getView for placing in a layout.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.view.View;
import android.widget.ZoomControls;

public class ZoomButtonsFactory {

    /**
     * Inner, non-static class, so each instance also holds a reference to the factory that built
     * it.
     */
    private class DefaultZoomButtons implements ZoomButtons {
        private final ZoomControls zoomControls;

        public DefaultZoomButtons(Context context) {
            zoomControls = new ZoomControls(context);
        }

        @Override
        public void setOnZoomInClickListener(View.OnClickListener listener) {
            zoomControls.setOnZoomInClickListener(listener);
        }

        @Override
        public void setOnZoomOutClickListener(View.OnClickListener listener) {
            zoomControls.setOnZoomOutClickListener(listener);
        }

        @Override
        public void setIsZoomInEnabled(boolean isEnabled) {
            zoomControls.setIsZoomInEnabled(isEnabled);
        }

        @Override
        public void setIsZoomOutEnabled(boolean isEnabled) {
            zoomControls.setIsZoomOutEnabled(isEnabled);
        }

        @Override
        public View getView() {
            return zoomControls;
        }

    }

    /**
     * Builds a new wrapper and widget on every call, so listeners and enable flags set on an
     * earlier result do not carry over.
     */
    public ZoomButtons getZoomButtons(Context context) {
        return new DefaultZoomButtons(context);
    }

    /**
     * Separate listeners and enable flags for the in and out buttons, plus the single view that
     * displays both.
     */
    public interface ZoomButtons {
        void setOnZoomInClickListener(View.OnClickListener listener);

        void setOnZoomOutClickListener(View.OnClickListener listener);

        void setIsZoomInEnabled(boolean isEnabled);

        void setIsZoomOutEnabled(boolean isEnabled);

        View getView();
    }

}
