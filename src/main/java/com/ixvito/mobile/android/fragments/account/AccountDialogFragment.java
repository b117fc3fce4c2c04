/*
 * Shows an alert chosen by a numeric code passed to newInstance and read back from the arguments
 * in onCreateDialog. Code 41 alone is blocking: it offers OK and Cancel, and OK opens
 * HomeFragmentActivity asking for the stores list. Codes 47, 49 and 92 show messages with a single
 * OK, and 47 picks its text from LocalDb's fault code.
 */
package com.ixvito.mobile.android.fragments.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.viewcontrollers.HomeFragmentActivity;

public class AccountDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	//Factory method
	public static AccountDialogFragment newInstance(int title) {
		AccountDialogFragment frag = new AccountDialogFragment();
		// The code is kept in arguments, not in a field, so the value survives framework
		// recreation through the public no-argument constructor.
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	public AccountDialogFragment(){

	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = null;
        switch (title)
        {
        		case 41:
            	builder.setMessage("Please select a store before adding a card");
        		builder.setCancelable(false);
        		// This is needed besides the builder call, because DialogFragment pushes its own
        		// cancelable flag onto the dialog when shown, overriding the builder.
        		setCancelable(false);
        		builder.setOnKeyListener(keyListener);
        		builder.setPositiveButton(android.R.string.ok,onClickOK);
                builder.setNegativeButton(android.R.string.cancel, onClickCancel);
                dialog = builder.create();
         	    break;

        		case 47:
        			// Fault code 113 maps to the email-in-use text, and every other code gets a
        			// generic try-again-later message.
        			if(Integer.parseInt(LocalDb.getFaultCode())==113)
                		builder.setMessage("The email address supplied is already in use. Please provide a different email address");
                	else
                		builder.setMessage("We are unable to process your request at this time. Please try again later");

                	builder.setNeutralButton(R.string.ok, null);
                    dialog = builder.create();
                    break;

        		case 49:
    				builder.setMessage("Given card not associated with this account");
    				builder.setNeutralButton(R.string.ok, null);
    				dialog = builder.create();
                break;

        		case 92:
        			builder.setTitle("Invalid Email");
    	            builder.setMessage("Please enter appropriate email.");
    	            builder.setNeutralButton(android.R.string.ok, null);
    	            dialog = builder.create();
        		break;

            // Unknown codes yield an empty dialog with no message or buttons.
            default: dialog = builder.create();

        }
        return dialog;
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
    	@Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		boolean eventConsumed = false;

            // Returns true only for the first search key press, so that event is not handled
            // further; repeats and all other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                eventConsumed = true;
            	return eventConsumed;
            }
          return eventConsumed;
        }
	};

	DialogInterface.OnClickListener onClickOK = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	Intent intentOK = new Intent(getActivity(), HomeFragmentActivity.class);
        	// The "fragment" extra carries "storeslist" for HomeFragmentActivity to read.
        	// CLEAR_TOP finishes any activities stacked above an existing instance in the task
        	// instead of adding another copy on top.
        	intentOK.putExtra("fragment", "storeslist");
        	intentOK.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intentOK);
        }
    };

    DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg1) {
           // cancel() still works here, because setCancelable(false) only blocks back-key and
           // outside-touch cancelling, not explicit calls.
           dialog.cancel();

        }
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
