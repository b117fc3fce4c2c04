package com.lornelix.mapsdk.map;

import java.util.LinkedList;
import java.util.List;

/**
 * An itemized overlay with a list of options featured in the callout popup window.
 * <p/>
 * The options are displayed using {@link #getOptionText(int, int)}.
 * <p/>
 * If the number of options are over certain limit, an overflow indicator is displayed in the callout.
 * The message can be customized by overriding {@link #getMoreOptionLabel(int, int, int)}.
 * <p/>
 */
public abstract class CalloutOptionOverlay<T extends OverlayItem> extends CalloutOverlay<T> {

    /**
     * Defaults to no limit, so the overflow message appears only after setMaxOptionCount().
     */
    private int maxCount = Integer.MAX_VALUE;

    /**
     * Getter of option count on the index-th item
     *
     * @param index index of the selected item
     */
    protected abstract int getOptionCount(int index);

    /**
     * Getter of the option string on the index-th item
     *
     * @param index  index of the selected item
     * @param option index of the option
     */
    protected abstract CharSequence getOptionText(int index, int option);

    /**
     * Getter of the overflow message when the number of options exceeds the max count.
     *
     * @param index          index of the selected item
     * @param optionCount    number of options on the index-th item
     * @param maxOptionCount maximum number of options to display
     */
    protected String getMoreOptionLabel(int index, int optionCount, int maxOptionCount) {
        // Called only when optionCount exceeds the limit. 12 options with a limit of 5 give "... 7
        // others".
        return String.format("... %d others", optionCount - maxOptionCount);
    }

    /** {@inheritDoc} */
    @Override
    void setupCalloutPopup(CalloutPopupWindow popup, int index) {
        super.setupCalloutPopup(popup, index);
        List<CalloutOption> options = new LinkedList<CalloutOption>();
        int count = getOptionCount(index);
        // With 12 options and a limit of 5, options 0-4 are shown. A limit of 0 shows none, and
        // the label then counts all 12.
        int presentedOptionsCount = (count > maxCount ? maxCount : count);

        for (int j = 0; j < presentedOptionsCount; j++) {
            options.add(getOption(index, j));
        }
        popup.setOptions(options);

        if (count > maxCount) {
            popup.setMessage(getMoreOptionLabel(index, count, maxCount));
        } else {
            popup.hideMessage();
        }
    }

    /**
     * Builds a plain, non-checkable option. CalloutCheckableOptionOverlay overrides this to add
     * check state.
     */
    CalloutOption getOption(final int index, int option) {
        CalloutOption calloutOption = new CalloutOption();
        calloutOption.setCheckable(false);
        calloutOption.setText(getOptionText(index, option));
        return calloutOption;
    }

    /**
     * Sets the max number of options for the callout. Default value is {@link Integer#MAX_VALUE}.
     */
    public void setMaxOptionCount(int value) {
        this.maxCount = value;
    }

}
