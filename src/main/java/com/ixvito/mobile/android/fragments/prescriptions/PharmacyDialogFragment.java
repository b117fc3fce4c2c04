/*
 * Builds an alert for a numeric code stored in the fragment arguments by newInstance and read back
 * in onCreateDialog. Code 97 shows LocalDb's fault message and is blocking: only OK closes it, and
 * keyListener swallows the search key. Codes 95 and 50 share one order-failure text, and 400, 401
 * and 500 show short fixed messages.
 */
package com.ixvito.mobile.android.fragments.prescriptions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;

public class PharmacyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
	//Factory method
	public static PharmacyDialogFragment newInstance(int title){
		PharmacyDialogFragment frag = new PharmacyDialogFragment();
		Bundle args = new Bundle();
		// The code is stored in arguments so it survives recreation through the no-argument
		// constructor.
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}
	
	public PharmacyDialogFragment(){
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = null;
		
		switch(title){
		
		case 97:
			
			builder.setMessage(LocalDb.getFaultMsg());	
			builder.setCancelable(false);
			// The fragment's flag must also be false, since DialogFragment applies its own
			// cancelable value to the dialog and would override the builder's.
			setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		
		case 95:
			builder.setMessage("We are unable to submit your pharmacy order at this time.");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
			
		case 50: builder.setMessage("We are unable to submit your pharmacy order at this time.");
					builder.setNeutralButton(R.string.ok, null);
					dialog = builder.create();
				break;
				
		case 400: builder.setMessage("Bad Request");
					builder.setNeutralButton(R.string.ok, null);
					dialog = builder.create();
				break;
				
		case 401:
				builder.setMessage("Unauthorized");
				builder.setNeutralButton(R.string.ok, null);
				dialog = builder.create();
			break;
			
		case 500: 
				builder.setMessage("Unexpeted Error");
				builder.setNeutralButton(R.string.ok, null);
				dialog = builder.create();
			break;
			
		// An unknown code produces a dialog with no message and no buttons.
		default: dialog = builder.create();
		}
		return dialog;
	}
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
    	@Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		boolean eventConsumed = false;

            // Consumes only the initial search key press; repeats and all other keys are left for
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                eventConsumed = true;
            	return eventConsumed;
            }
          return eventConsumed;
        }
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
