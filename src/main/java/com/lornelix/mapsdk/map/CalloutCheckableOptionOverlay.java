package com.lornelix.mapsdk.map;

import android.view.View;
import android.widget.AdapterView;

/**
 * An itemized overlay that uses callout options to listen to items for option clicks.
 * {@link #onOptionChanged(int, int, boolean)} is called when the selection is changed.
 * <p/>
 * The options are displayed using {@link #getOptionText(int, int)}.
 * <p/>
 */
public abstract class CalloutCheckableOptionOverlay<T extends OverlayItem> extends CalloutOptionOverlay<T> {

    /**
     * Indicates whether the option-th option of the index-th item is checked
     */
    protected abstract boolean isOptionChecked(int index, int option);

    /**
     * This method is called when a callout option is checked or unchecked,
     * thereby switching it between the checked and unchecked states
     */
    protected void onOptionChanged(int index, int option, boolean checked) {
    }

    /**
     * Each option is marked checkable and seeded from isOptionChecked() every time the popup is
     * built.
     */
    CalloutOption getOption(final int index, int option) {
        CalloutOption price = super.getOption(index, option);
        price.setCheckable(true);
        price.setChecked(isOptionChecked(index, option));
        return price;
    }

    @Override
    void setupCalloutPopup(CalloutPopupWindow popup, final int index) {
        // CalloutPopupWindow calls this only for checkable option rows, with a null parent and pos
        // equal to the option index.
        popup.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
            // within option list
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Reports the checked state the clicked view holds at click time.
                onOptionChanged(index, pos, ((CheckableView) view).isChecked());
                view.invalidate();
                // Redraws the whole map as well as the option row.
                mapView.invalidate();
            }
        });
        super.setupCalloutPopup(popup, index);
    }

    /**
     * Sets the checkbox to a specific drawable resource; this has to be on res/drawable folder
     *
     * @param checkBox Resource id of a checkbox.
     */
    public void setCheckBoxDrawable (int checkBox){
        this.checkBoxDrawable=checkBox;
    }

}
