/*
 * Turns an int code into an alert dialog. newInstance stores the code in the fragment's arguments,
 * and onCreateDialog reads it back and picks the message. Codes 400, 401 and 500 show fixed text
 * with an OK button. The coupon error code shows stored text and cannot be cancelled.
 */
package com.ixvito.mobile.android.fragments.ecoupons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.DialogFragmentConstants;
import com.ixvito.mobile.android.db.LocalDb;

/**
 * Builds an alert dialog from the int given to newInstance, like the other dialog fragments that
 * MenuActivity shows. Each listed value picks a message.
 */
public class EcouponDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	//Factory method
	public static EcouponDialogFragment newInstance(int title) {
		EcouponDialogFragment frag = new EcouponDialogFragment();
		Bundle args = new Bundle();
		// The code goes into the arguments rather than a field because a re-created fragment keeps
		// its arguments but not its fields.
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * A re-created fragment is built through this public no-argument constructor.
	 */
	public EcouponDialogFragment() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = null;
		switch (title) {
		case DialogFragmentConstants.ECOUPON_ERROR_MSG:
			// The message ConnectionHelper stored for the last failed coupon request.
			builder.setMessage(LocalDb.getErrorMessage());
			builder.setCancelable(false);
			// DialogFragment applies its own cancelable flag to the dialog, overriding the
			// builder's, so both must be false.
			setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 400:
			builder.setMessage("Bad request");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 401:
			builder.setMessage("Unauthorized");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 500:
			builder.setMessage("Unexpected Error");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		default:
			// An unlisted code gives a dialog with no message and no button.
			dialog = builder.create();
		}
		return dialog;
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the first press of the search key; repeats and other keys
			// are not consumed.
			return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
		}
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
