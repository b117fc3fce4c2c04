package com.ixvito.mobile.android.viewcontrollers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvito.mobile.android.R;

/**
 * Tells the user that the location permission was refused, so stores are found by search instead
 * of by distance. The store screens show it and then carry on without a location.
 */
public class LocationErrorDialog extends AlertDialog {

	public LocationErrorDialog(Context context) {
		super(context);
		setTitle(context.getString(R.string.location_error_title));
		setMessage(context.getString(R.string.location_error_message));
		// A null listener only dismisses the dialog.
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.ok),
				(DialogInterface.OnClickListener) null);
	}
}
