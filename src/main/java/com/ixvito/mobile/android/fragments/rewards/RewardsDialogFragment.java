/*
 * Builds an alert for a numeric code stored in the arguments by newInstance and read back in
 * onCreateDialog. Code 94 is blocking: it shows either the email-in-use text or LocalDb's fault
 * message, can close only through OK, and swallows the search key through keyListener. Codes 60,
 * 400, 401 and 500 show fixed text with one OK button, whose null listener leaves the default
 * dismiss.
 */
package com.ixvito.mobile.android.fragments.rewards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;

public class RewardsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	//Factory method
	public static RewardsDialogFragment newInstance(int title) {
		RewardsDialogFragment frag = new RewardsDialogFragment();
		Bundle args = new Bundle();
		// The code is held in arguments so the value survives recreation through the no-argument
		// constructor.
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	public RewardsDialogFragment(){

	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = null;
        switch (title)
        {
        	case 94:
        		// When LocalDb's fault code is 113, a fixed email message replaces LocalDb's fault
        		// message.
        		if(Integer.parseInt(LocalDb.getFaultCode())==113)
            		builder.setMessage("The email address supplied is already in use. Please provide a different email address");
            	else
            		builder.setMessage(LocalDb.getFaultMsg());

            	builder.setCancelable(false);
            	// This is set on the fragment too, because DialogFragment overwrites the dialog's
            	// cancelable flag with its own when shown.
            	setCancelable(false);
        		builder.setOnKeyListener(keyListener);
        		builder.setNeutralButton(R.string.ok, null);
        		dialog = builder.create();
        		break;
        	case 60:
        		builder.setMessage("No Rewards");
        		builder.setNeutralButton(R.string.ok, null);
        		dialog = builder.create();
        		break;
        	
        		case 400: builder.setMessage("Bad request");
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
        	
            // Unknown codes give an empty dialog with no message or buttons.
            default: dialog = builder.create();

        }
        return dialog;
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
    	@Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		boolean eventConsumed = false;

            // Returning true consumes only the first search key press; repeats and all other keys
            // fall through.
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
