package com.lornelix.mapsdk.map;

/**
 * Callout overlay with a message field, for error or info purpose
 *
 */
public abstract class CalloutMessageOverlay<T extends OverlayItem> extends CalloutOverlay<T> {

    /**
     * Getter of the message of index-th item
     *
     * @param index Index of the selected item
     */
    protected abstract CharSequence getMessage(int index);

    /** {@inheritDoc} */
    @Override
    void setupCalloutPopup(CalloutPopupWindow popup, int index) {
        super.setupCalloutPopup(popup, index);
        // The message field is always made visible, even when getMessage() returns null.
        popup.setMessage(getMessage(index));
    }
}
