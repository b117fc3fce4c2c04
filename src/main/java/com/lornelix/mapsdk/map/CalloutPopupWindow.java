/*
 * Builds a callout from a view factory, attaches its root view to the map view and shows it as a
 * child placed by layout margins. The constructor takes the root from the map view's factory, or
 * from a new default factory, hides the image and note, and leaves the root GONE. Callers then
 * fill in the title, image, note, message, chevron and option rows. setCheckBoxDrawable must come
 * before setOptions, since the rows are built there. showAt measures the root and puts its bottom
 * centre at the given point, update moves it using the size measured then, and dismiss only hides
 * it.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.lornelix.mapsdk.util.WordUtils;

import java.util.List;

/**
 * Callout popup window for customized callout info rendering,
 * shown as a view inside the map view.
 *
 */
/* package */class CalloutPopupWindow {

    private final MapView anchor;
    private final Context context;
    private ViewGroup root;
    private final ViewGroup optionsView;
    private AdapterView.OnItemClickListener onOptionClickListener;
    private CalloutViewFactory calloutViewFactory;
    private int checkBoxDrawable;

    static final int MAX_TEXT_WIDTH = 198;
    private CalloutRootView rootView;

    public CalloutPopupWindow(MapView mapView, Drawable backgroundDrawable,Drawable chevronDrawable) {

        // With no factory on the map view a default one is made; either way its root view must be
        // a CalloutRootView, or the cast below throws.
        if (mapView.getCalloutViewFactory() == null) {
            calloutViewFactory = new CalloutViewFactory(mapView.getContext());
        } else {
            calloutViewFactory = mapView.getCalloutViewFactory();
        }

        anchor = mapView;
        context = anchor.getContext();
        root = (ViewGroup) calloutViewFactory.getCalloutRootView();
        root.setBackgroundDrawable(backgroundDrawable);
        rootView = (CalloutRootView) root;
        rootView.getChevronView().setImageDrawable(chevronDrawable);

        optionsView = rootView.getOptionsView();
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideImage();
        hideNote();
        root.setVisibility(View.GONE);

        // Hands root to the map view; showAt and update later cast its layout params to
        // FrameLayout.LayoutParams, so params of another type throw ClassCastException.
        anchor.setCalloutView(root);
    }

    public void setCheckBoxDrawable(int checkBoxDrawable) {
        this.checkBoxDrawable = checkBoxDrawable;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setCalloutClickListner(listener);
    }

    public void setTitle(CharSequence title) {
        rootView.getTitleView().setText(
                (WordUtils.capitalizeFully
                        (title != null ? title.toString() : null)));
    }

    void setImage(Drawable drawable) {
        rootView.getImageView().setImageDrawable(drawable);
        rootView.setImageVisibility(true);
    }

    void hideImage() {
        rootView.setImageVisibility(false);
    }

    public void setMessage(CharSequence msg) {
        rootView.getMessageView().setText(msg);
        rootView.getMessageView().setVisibility(View.VISIBLE);
    }

    void hideMessage() {
        rootView.getMessageView().setVisibility(View.GONE);
    }

    void setNote(CharSequence note) {
        rootView.getNoteView().setText(note);
        rootView.getNoteView().setVisibility(View.VISIBLE);
    }

    void hideNote() {
        rootView.getNoteView().setVisibility(View.GONE);
    }

    /**
     * Earlier rows are removed first, so a null or empty list leaves no rows. Each row comes from
     * the adapter with no view to reuse and is added straight to optionsView; only checkable rows
     * get a click handler.
     */
    void setOptions(List<CalloutOption> options) {
        optionsView.removeAllViews();
        if (options != null && options.size() > 0) {

            CalloutOptionAdapter optionAdapter = new CalloutOptionAdapter(context,
                    options);

            for (int i = 0; i < optionAdapter.getCount(); i++) {
                View view = optionAdapter.getView(i, null, optionsView);
                optionsView.addView(view);
                // Final copy of the loop index for the click handler to capture.
                final int temp = i;
                if (options.get(i).isCheckable()) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onOptionClickListener != null) {
                                // The rows are not in an AdapterView, so the parent is null and
                                // the position also serves as the id; tapping the third row
                                // reports 2 and 2.
                                onOptionClickListener.onItemClick(null, v, temp,
                                        temp);
                            }
                        }
                    });
                }
            }
        }
    }

    void setOnOptionClickListener(AdapterView.OnItemClickListener listener) {
        onOptionClickListener = listener;
    }

    /**
     * Return the content view associated with this callout window
     */
    View getContentView() {
        return root;
    }

    /**
     * Display the popup window at the given (x, y) offset, relative to the map view
     * this window is attached to.
     */
    void showAt(int xOffset, int yOffset) {
        preShow();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root
                .getLayoutParams();
        root.setLayoutParams(layoutParams);
        // Measures with no size limit to get the popup's natural width and height.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(unspecified, unspecified);
        int mWidth = root.getMeasuredWidth();
        int mHeight = root.getMeasuredHeight();
        // Puts the bottom centre at the point: with xOffset 300, yOffset 500 and a 200 by 120
        // popup, leftMargin is 200 and topMargin is 380.
        layoutParams.leftMargin = xOffset - mWidth / 2;
        layoutParams.topMargin = yOffset - mHeight;
        layoutParams.rightMargin = -context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.bottomMargin = -context.getResources().getDisplayMetrics().heightPixels;
        root.setLayoutParams(layoutParams);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Prepare the view prior to showing.
     */
    private void preShow() {
        if (root == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
    }

    void setChevronVisibility(boolean visible) {
        if (visible) {
            rootView.getChevronView().setVisibility(View.VISIBLE);
        } else {
            rootView.getChevronView().setVisibility(View.GONE);
        }
    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        root.setVisibility(View.GONE);
    }

    /**
     * Dismiss the popup; the animation is not applied
     *
     * @param animationStyleId The animation to use when the popup is dismissed
     */
    void dismiss(int animationStyleId) {
        // The style id is ignored; this only hides the view.
        dismiss();
    }

    /** Check if the popup is visible */
    boolean isShowing() {
        // Visibility alone decides this, so a popup hidden by dismiss reports false while its root
        // stays on the map view.
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * Reuses the last measured size rather than measuring again, so content changed after showAt
     * is placed using the old width and height.
     */
    void update(int xOffset, int yOffset) {
        int mHeight = root.getMeasuredHeight();
        int mWidth = root.getMeasuredWidth();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();

        layoutParams.leftMargin = xOffset - mWidth / 2;
        layoutParams.topMargin = yOffset - mHeight;
        layoutParams.rightMargin = -context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.bottomMargin = -context.getResources().getDisplayMetrics().heightPixels;
        root.setLayoutParams(layoutParams);
    }

    /**
     * Serves only as a view builder for setOptions; each position yields either a checkable view
     * from the factory, using the checkbox drawable set at that moment, or a plain item view.
     */
    private class CalloutOptionAdapter extends ArrayAdapter<CalloutOption> {
        List<CalloutOption> optionList = null;

        public CalloutOptionAdapter(Context context, List<CalloutOption> objects) {
            super(context, 0, objects);
            this.optionList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CalloutOption option = optionList.get(position);
            return option.isCheckable() ? (View) calloutViewFactory.getCalloutCheckableView(option, convertView, checkBoxDrawable)
                    : calloutViewFactory.getCalloutItemView(option, convertView);
        }

    }

}
