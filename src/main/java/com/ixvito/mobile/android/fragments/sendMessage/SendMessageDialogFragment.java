/*
 * Builds simple alert dialogs chosen by an integer id, which newInstance stores in the fragment
 * arguments and onCreateDialog reads back. Most ids show a fixed message. Id 94 shows a fault text
 * taken from LocalDb. Any other id yields an empty AlertDialog.
 */
package com.ixvito.mobile.android.fragments.sendMessage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;

/**
 * 
 * It's a DialogFragment class for sending message and etc.
 * 
 */

public class SendMessageDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    
    /**
     * Disables search key presses while dialog is open.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the event, so only a first, non-repeated search key press is
            // swallowed; repeats and every other key go on to the dialog's normal handling.
            return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
        }
    };

    /**
     * Create a new instance of SendMessageDialogFragment, providing "title" as
     * an argument.
     */
    public static SendMessageDialogFragment newInstance(int title) {
        SendMessageDialogFragment frag = new SendMessageDialogFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments Bundle so that it survives the system re-creating the
        // fragment; onCreateDialog reads it back under the same "title" key.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, which lands in the default case and gives a
        // dialog with no message or buttons.
        int title = getArguments().getInt("title");
        AlertDialog dialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (title) {
            case 60:
                builder.setMessage("No Rewards");
                // A null listener on a neutral button still closes the dialog on click, so no
                // handler is needed.
                builder.setNeutralButton(R.string.ok, null);
                dialog = builder.create();
                break;
            case 94:
                String tmp = LocalDb.getFaultCode();
                // The stored fault code must be a numeric string, since it is parsed here; code
                // 113 gets a fixed email-in-use text and any other code shows the stored fault
                // message.
                if (Integer.parseInt(tmp) == 113) {
                    builder.setMessage("The email address supplied is already in use. Please provide a different email address");
                } else {
                    builder.setMessage(LocalDb.getFaultMsg());
                }
                builder.setCancelable(false);
                // Both calls are needed: DialogFragment applies its own cancelable flag to the
                // dialog after creating it, so setting only the builder would be overridden.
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
                dialog = builder.create();
        }
        return dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Do nothing, just close a dialog.
    }

}
