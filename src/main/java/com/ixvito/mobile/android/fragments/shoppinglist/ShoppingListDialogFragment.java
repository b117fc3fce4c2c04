/*
 * Shows one of three fixed shopping-list notices, selected by an integer id that newInstance
 * stores in the fragment arguments and onCreateDialog reads back. Id 81 puts its text in the title
 * rather than the message, while ids 82 and 83 use the message. Each of the three has an OK button
 * with a null listener, so clicking only closes the dialog. Any other id, including a missing
 * argument read as 0, yields an empty AlertDialog.
 */
package com.ixvito.mobile.android.fragments.shoppinglist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.ixvito.mobile.android.R;

/**
 * 
 * 
 * It's a DialogFragment class for sending message and etc.
 * 
 */
public class ShoppingListDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    /**
     * Disables search key presses while dialog is open.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes only a first, non-repeated search key press; repeats and all
            // other keys pass through.
            return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
        }
    };

    /**
     * Create a new instance of ShoppingListDialogFragment, providing "title" as
     * an argument.
     */
    public static ShoppingListDialogFragment newInstance(int title) {
        ShoppingListDialogFragment frag = new ShoppingListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing "title" argument reads as 0 and falls to the default case.
        int title = getArguments().getInt("title");
        AlertDialog dialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (title) {
        case 81:
            // for more than one list in local db
            builder.setTitle(getResources().getString(R.string.youCanDeleteListMoreThanOne));
            // Strings are resolved through getResources(), so the fragment must be attached to an
            // activity when the dialog is built.
            builder.setNeutralButton(getResources().getString(R.string.ok), null);
            dialog = builder.create();
            break;
        case 82:
            builder.setMessage(getResources().getString(R.string.emailSent));
            builder.setNeutralButton(getResources().getString(R.string.ok), null);
            dialog = builder.create();
            break;
        case 83:
            builder.setMessage(getResources().getString(R.string.dialogInvalidEmailidMessage));
            builder.setNeutralButton(getResources().getString(R.string.ok), null);
            dialog = builder.create();
            break;
        default:
            dialog = builder.create();
        }
        return dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        // callback for custom button "onClick"
    }

}
