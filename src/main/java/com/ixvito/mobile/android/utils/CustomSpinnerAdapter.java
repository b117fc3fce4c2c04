package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The state spinner's adapter: the R.array.states names in the app's own row layouts (the item
 * layout given here and the drop-down layout set with setDropDownViewResource), each a TextView.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
	}
}
