/*
 * Builds an alert for a numeric code given to newInstance. onCreateDialog reads the code back from
 * the arguments, and one switch picks the message, buttons and cancelability. Codes 93 and 96 take
 * their text from LocalDb and can close only through OK; they share keyListener, which swallows
 * the search key. Codes 400, 401 and 500 show fixed text.
 */
package com.ixvito.mobile.android.fragments.FAQ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;

public class FAQDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
	//Factory method
	public static FAQDialogFragment newInstance(int title) {
		FAQDialogFragment frag = new FAQDialogFragment();
		// The code goes into the arguments bundle rather than a field, so it survives when the
		// framework recreates the fragment through the public no-argument constructor.
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}
	
	public FAQDialogFragment(){
		
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = null;
        switch (title)
        {
        	case 93:
        		builder.setMessage(LocalDb.getErrorMessage());
        		builder.setCancelable(false);
        		// The fragment flag is set as well as the builder's, because DialogFragment
        		// applies its own cancelable setting to the dialog when shown, which would
        		// override the builder's.
        		setCancelable(false);
        		builder.setOnKeyListener(keyListener);
        		builder.setNeutralButton(R.string.ok, null);
        		dialog = builder.create();
        		break;
        	case 96:
            	
            	// Fault code 113 gets a fixed email-in-use message, and any other code shows
            	// LocalDb's fault message instead.
            	if(Integer.parseInt(LocalDb.getFaultCode())==113)
            		builder.setMessage("The email address supplied is already in use. Please provide a different email address");
            	else
            		builder.setMessage(LocalDb.getFaultMsg());
            	
            	builder.setCancelable(false);
            	setCancelable(false);
        		builder.setOnKeyListener(keyListener);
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
            // Unknown codes get a dialog with no message and no buttons.
            default: dialog = builder.create();
       
        }
        return dialog;
    }
    
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
    	@Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		boolean eventConsumed = false;

            // Only the first search key event (repeat count 0) is consumed by returning true; held
            // repeats and all other keys go on to default handling.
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
