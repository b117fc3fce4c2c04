/*
 * Contract for a callout's root view: it hands out the image, title, message, note, chevron and
 * options container for callers to fill, and also sets the callout's click listener and the
 * image's visibility.
 */
package com.lornelix.mapsdk.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Interface that all CalloutRootView implementations must support.
 **/
public interface CalloutRootView {
    public void setCalloutClickListner(View.OnClickListener onClickListener);
    public ViewGroup getOptionsView();
    public ImageView getImageView();
    public TextView getTitleView();
    public TextView getMessageView();
    public TextView getNoteView();
    public ImageView getChevronView();
    public void setImageVisibility(boolean visible);
}
