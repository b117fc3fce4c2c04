/*
 * Spinner whose getSelectedItem returns the StateNameAbbreviator code for the selected item's text
 * instead of the item itself.
 */
package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class StateSpinner extends Spinner {

	public StateSpinner(Context context) {
		super(context);
	}
	
	public StateSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public StateSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public Object getSelectedItem(){
		// With nothing selected, the superclass returns null and toString throws a
		// NullPointerException.
		return StateNameAbbreviator.getStateCode(super.getSelectedItem().toString());
	}
}
