/*
 * Lets the user choose between requesting a new card and adding a card they already have, reusing
 * the parent's card-preference screen with relabeled radio options. Picking the new-card option
 * pops a warning dialog whose phone number goes through a call-permission check, and
 * onRequestPermissionsResult places the call or shows a toast. The continue button then routes by
 * the inherited navigateFromSignUp and navigatedFrom values, either to a contact-information
 * screen or, for an existing card, to the card confirmation screen.
 */
package com.ixvito.mobile.android.myaccount;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.contactInformation.ContactInformationSignUpActivity;
import com.ixvito.mobile.android.contactInformation.MyAccountContactInformationReskin;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.PermissionHandler;

/**
 * Request Card Activity Class
 * Derives from SignUpCardPref class
 * 
 */
public class RequestCardActivity extends SignUpCardPrefActivity {

    private String          TAG                     = getClass().getSimpleName();
    private boolean         newCardWarningHasShown  = false;

    /**
     * The request flag is set before calling the parent's onCreate, so it is already true while
     * the parent builds the screen; the parent's three-option group is then cut to two by hiding
     * radio_dont.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRequestCardActivity = true;
        super.onCreate(savedInstanceState);

        // overwrite main layout RadioGroup values
        ((RadioButton) findViewById(R.id.radio_yes)).setText("Request a new card");
        RadioButton secondOption = ((RadioButton) findViewById(R.id.radio_no));
        secondOption.setText("I have a card - I want to add it\n to my account");
        secondOption.setVisibility(View.VISIBLE);
        ((RadioButton) findViewById(R.id.radio_dont)).setVisibility(View.GONE);

        // A RadioGroup holds one change listener, so this replaces any listener the parent put on
        // the same group.
        radioGroupCardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The callback fires only when the checked button changes, so the warning
                // reappears each time the user switches back to radio_yes but not on a repeat tap
                // of an already checked button.
                int selected = group.getCheckedRadioButtonId();
                if (selected == R.id.radio_yes) {
                    // New card selected
                    showCardHelp();
                }
            }
        });
    }

    /**
     * The parent's click handling runs first; only btn_continue gets extra routing here, and other
     * ids do nothing more.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int Id = v.getId();
        switch (Id) {

            case R.id.btn_continue:

                // With neither option checked this is -1, which falls to the default case and
                // nothing happens.
                int selected = radioGroupCardType.getCheckedRadioButtonId();
                switch (selected) {
                    case R.id.radio_yes:
                        initiateNewCardSequence();
                        FlurryTrackerHelper.onMyAccntRequestCardTap();
                        break;
                    case R.id.radio_no:
                        // Already have card
                        Intent intent = new Intent(this, SignUpConfrimRewardsCardActivity.class);
                        // The origin flags are forwarded unchanged so the confirmation screen
                        // receives the same context this screen got.
                        intent.putExtra("fromSignUp", navigateFromSignUp);
                        intent.putExtra("navigatedFrom", navigatedFrom);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    default:
                        break;
                }

        }
    }

    /**
     * Display help warning if user selects Request a new card
     */
    private void showCardHelp() {
        // Builds a dialog that cannot be cancelled, so only the close button dismisses it; tapping
        // the number does not close it.
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.new_card_warning, null);
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.trans_rqst_number)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
             // The contact number is handed to PermissionHandler; when a permission request comes
             // back, onRequestPermissionsResult below completes the call.
             PermissionHandler.checkCallPermission(RequestCardActivity.this,getResources().getString(R.string.contactUsNo));

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Navigate to MyAccountContactInformation as appropriate
     */
    private void initiateNewCardSequence() {
        // New card selected
        if (navigateFromSignUp && navigatedFrom == null) {
            // Routing order: sign-up with no origin goes to the sign-up contact form without a
            // navigatedFrom extra; origins "WeeklyAd", "Coupons" and "home" (case-insensitive)
            // also go there with navigatedFrom, and only "home" sets homeScreen true; anything
            // else, such as navigateFromSignUp false with a null origin, goes to the account
            // contact screen.
            Intent intent = new Intent(this, ContactInformationSignUpActivity.class);
            intent.putExtra("homeScreen", false);
            intent.putExtra("fromSignUp", navigateFromSignUp);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("WeeklyAd")) {  //user request a new card from weekly Ad section
            // Example: navigatedFrom "weeklyad" with navigateFromSignUp false skips the first
            // branch, since it needs sign-up and a null origin, and lands here.
            Intent intent = new Intent(this, ContactInformationSignUpActivity.class);
            intent.putExtra("homeScreen", false);
            intent.putExtra("fromSignUp", navigateFromSignUp);
            intent.putExtra("navigatedFrom", navigatedFrom);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")) { //user request a new card from Coupons
            Intent intent = new Intent(this, ContactInformationSignUpActivity.class);
            intent.putExtra("homeScreen", false);
            intent.putExtra("fromSignUp", navigateFromSignUp);
            intent.putExtra("navigatedFrom", navigatedFrom);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("home")) { //user request a new card from Home Screen
            Intent intent = new Intent(this, ContactInformationSignUpActivity.class);
            intent.putExtra("homeScreen", true);
            intent.putExtra("fromSignUp", navigateFromSignUp);
            intent.putExtra("navigatedFrom", navigatedFrom);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else {
            Intent intent = new Intent(getApplicationContext(), MyAccountContactInformationReskin.class);
            // Only a "Rewards" origin is forwarded to the account contact screen; other origins
            // reaching this branch are dropped.
            if(navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards")) {
                intent.putExtra("navigatedFrom", navigatedFrom);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * The call is placed only when exactly one result came back and it is granted; a denied or
     * empty result shows the toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 is the call permission request code
        if(requestCode == 3) {
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHandler.call(this,getResources().getString(R.string.contactUsNo));
            } else {
                Toast.makeText(this, "Phone permission was not granted", Toast.LENGTH_LONG).show();
            }
        }
    }
}
