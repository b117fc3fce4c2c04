/*
 * Holds the text and check state of one callout option; the option overlays fill these objects and
 * the popup window reads them to build each option row.
 */
package com.lornelix.mapsdk.map;

/**
 * A callout option defined by the callout overlay
 *
 */
public class CalloutOption {

	private CharSequence text;
	private boolean isCheckable;
	private boolean checked;

	public void setText(CharSequence text) {
		this.text = text;
	}

	public CharSequence getText() {
		return text;
	}

	public void setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
	}

	public boolean isCheckable() {
		return isCheckable;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

}
