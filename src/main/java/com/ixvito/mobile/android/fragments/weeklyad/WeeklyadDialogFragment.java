/*
 * Builds the weekly-ad dialogs, chosen by an integer id passed through newInstance and read back
 * in onCreateDialog. Id 11 blocks the user until they pick a store, and may send them to the store
 * list. Id 12 suggests the store held in LocalDb and routes Yes and No to this fragment's onClick.
 * Yes saves that store as the selected one, and No opens the map store locator. Ids 10 and 18 show
 * plain notices, and any other id gives an empty dialog.
 */
package com.ixvito.mobile.android.fragments.weeklyad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.HomeFragmentActivity;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorGoogleMapActivity;

/**
 * 
 * 
 * It's a DialogFragment class for sending message and etc.
 * 
 */
public class WeeklyadDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    /**
     * Disables search key presses while dialog is open.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first, non-repeated search key press; repeats and every other key
            // keep their normal handling.
            return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
        }
    };

    /**
     * Create a new instance of WeeklyadDialogFragment, providing "title" as an
     * argument.
     */
    public static WeeklyadDialogFragment newInstance(int title) {
        WeeklyadDialogFragment frag = new WeeklyadDialogFragment();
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
        // A missing "title" argument reads as 0 and reaches the default case.
        int title = getArguments().getInt("title");
        AlertDialog alertDialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (title) {
            case 11:
                // Records an analytics event through Flurry before the dialog is shown.
                FlurryAgent.onEvent("Store haven't set, requesting user to set store");
                builder.setTitle(R.string.dialog_no_store_id_title);
                builder.setMessage(R.string.dialog_no_store_id_message);
                builder.setCancelable(false);
                // Both flags are set because DialogFragment pushes its own cancelable value onto
                // the dialog after creation, which would override the builder's setting alone.
                setCancelable(false);
                builder.setOnKeyListener(keyListener);
                builder.setNeutralButton(R.string.dialog_no_store_id_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation happens only when Utils.hasSupport reports the map class;
                        // otherwise the click just closes the dialog and no store is chosen here.
                        if (Utils.hasSupport("com.google.android.maps.MapActivity")) {
                            Intent intent = new Intent(WeeklyadDialogFragment.this.getActivity(), HomeFragmentActivity.class);
                            intent.putExtra("fragment", "storeslist");
                            // CLEAR_TOP reuses an existing HomeFragmentActivity in the task and
                            // finishes any activities above it; "storeslist" is passed under the
                            // "fragment" extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
                builder.setOnKeyListener(keyListener);
                alertDialog = builder.create();
                break;
            case 12:
                FlurryAgent.onEvent("Store haven't set, suggest nearest store");
                // Built directly rather than from builder, because the body is a custom TextView
                // and the buttons are set on the dialog itself.
                alertDialog = new AlertDialog.Builder(getActivity()).create();
                TextView text = new TextView(getActivity());
                text.setTextColor(Color.WHITE);
                // When no store is held, the break inside this block is never reached. Control
                // then falls into default, which replaces this dialog with an empty one from
                // builder.
                if (LocalDb.getHoldedMyStore() != null) {
                    Message store = LocalDb.getHoldedMyStore();
                    String storeName = store.getString("name");
                    String address1 = store.getString("address1");
                    String city = store.getString("city");
                    String state = store.getString("state");
                    String zipcode = store.getString("zipCode");
                    String app_name = getResources().getString(R.string.app_name);
                    // The format string receives six values in order: app name, store name,
                    // address1, city, state and zipCode. The result is rendered as HTML.
                    text.setText(Html.fromHtml(String.format(getResources().getString(R.string.dialog_msg_location_awareness), app_name,
                            storeName, address1, city, state, zipcode)));
                    alertDialog.setView(text);
                    text.setGravity(Gravity.CENTER);
                    // Both buttons pass this fragment as listener, so onClick below tells them
                    // apart by the which value.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", this);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", this);
                    break;
                }
            // Case labels may sit in any order in a switch; default is placed right after case 12
            // so that case 12 can fall through into it.
            default:
                alertDialog = builder.create();
                break;
            case 10:
                builder.setMessage(R.string.weekly_ad_search_no_results);
                builder.setNeutralButton(R.string.ok, null);
                alertDialog = builder.create();
                break;
            case 18:
                builder.setMessage("List View is unavailable for this circular. Tap OK to switch to the Print View.");
                builder.setCancelable(false);
                setCancelable(false);
                builder.setOnKeyListener(keyListener);
                // AlertDialog closes itself after any button click, so the empty OK handler still
                // dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, onClickOk);
                builder.setNegativeButton(android.R.string.cancel, onClickNo);
                alertDialog = builder.create();
                break;
        }
        return alertDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Yes copies the held store into LocalDb as the selected store. The "id" field must be a
        // numeric string, since it is parsed both for LocalDb and for the log call. The name and
        // the "lat" and "lon" strings are stored as given. If no store is held, Yes only closes
        // the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (LocalDb.getHoldedMyStore() != null) {
                Message store = LocalDb.getHoldedMyStore();

                LocalDb.setStoreId(Integer.parseInt(store.getString("id")));
                Utils.addLogToFlurry("WeeklyAdDialogFrag", "onClick", "BUTTON_POSITIVE",
                        Integer.parseInt(store.getString("id")));
                LocalDb.setMyStoreName(store.getString("name"));
                LocalDb.setValStoreLat(store.getString("lat"));
                LocalDb.setValStoreLng(store.getString("lon"));
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // No opens the map store locator, but only when the map class is supported; otherwise
            // the click just closes the dialog.
            if (Utils.hasSupport("com.google.android.maps.MapActivity")) {
                Intent i = new Intent(getActivity().getApplicationContext(), StoreLocatorGoogleMapActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

    /**
     * OK button of the print view dialog (no action).
     */
    DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
    };

    /**
     * Cancels the dialog (callback)
     */
    DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // cancel, unlike a plain dismiss, also runs the dialog's cancel path, so the
            // DialogFragment's onCancel is called.
            dialog.cancel();
        }
    };
}
