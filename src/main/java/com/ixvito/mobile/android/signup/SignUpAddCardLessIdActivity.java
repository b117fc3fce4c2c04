/*
 * Collects a cardless ID, checks that its length matches what LocalDb.isBannerSupportLoyaltyCard()
 * requires, and submits it through UpdateProfileWebService.requestUpdate together with the handler
 * field. The handler reacts to the msg.what codes 100, 47 and 301 by routing the user onward or
 * showing an error. The static flags inMyAccount and fromNavigation choose the layout in onCreate
 * and are cleared on cancel and on every success branch. The input field's tag ("valid", "clear"
 * or "error") and the utility button's icon and listener track the field's state between typing,
 * validation and submission.
 */
package com.ixvito.mobile.android.signup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.myaccount.CardLessDialogAcitivity;
import com.ixvito.mobile.android.myaccount.MyAccountViewCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAddCardLessIdActivity extends Activity implements View.OnClickListener {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so the value is shared by every instance and outlives any one activity. onCreate and
     * the text watcher read it to choose the layout and the icon colour.
     */
    public static Boolean inMyAccount = false;
    public static Boolean fromNavigation = false;
    protected String navigatedFrom;

    // Assets

    protected TextView rewardsErrorText;
    protected ImageView utilityBtn;
    protected EditText cardLessNumberText;
    protected TextView progressText;
    protected Button btnCancel;
    protected Button saveBtn;

    protected ImageView progressImg;
    /**
     * Exact number of characters a submitted ID must have; onCreate sets it to 11 or 10.
     */
    protected int rewardsIdLngth;

    /* resets the error state and shows a clear button while typing */
    TextWatcher onCardNumberTextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            rewardsErrorText.setVisibility(View.GONE);

            cardLessNumberText.setBackgroundResource(R.drawable.textfield_activated);
            if (inMyAccount) {
                utilityBtn.setImageResource(R.drawable.icn_text_field_cancel);
            } else {
                utilityBtn.setImageResource(R.drawable.icn_text_field_cancel_white);
            }
            utilityBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setText("") fires onTextChanged again, so the button stays visible as a
                    // clear button after the field is emptied.
                    cardLessNumberText.setText("");
                }
            });
            utilityBtn.setVisibility(View.VISIBLE);
            cardLessNumberText.setTag("clear");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, which is
     * the main thread, so handleMessage can update views directly. requestUpdate receives this
     * handler, and results are dispatched here by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // success
                case 100: {
                    // Success returns to LocusActivity with a tab per caller: Coupons 2, WeeklyAd
                    // 1, navmenu 3, home none. Anything else, including null, opens
                    // MyAccountViewCardActivity. This activity is not finished; its spinner is
                    // reset when MyAccountViewCardActivity opens.
                    if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "Coupons",
                                "Success");
                        Intent intent = new Intent(SignUpAddCardLessIdActivity.this, LocusActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("loadFragment", 2);
                        Log.v(TAG, "Initial Fragment Launch set to 2");
                        PendingIntent.getActivity(SignUpAddCardLessIdActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        inMyAccount = false;
                        fromNavigation = false;
                        startActivity(intent);
                    } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("WeeklyAd")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "Weekly Ad",
                                "Success");
                        Intent intent = new Intent(SignUpAddCardLessIdActivity.this, LocusActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("loadFragment", 1);
                        Log.v(TAG, "Initial Fragment Launch set to 1");
                        PendingIntent.getActivity(SignUpAddCardLessIdActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        inMyAccount = false;
                        fromNavigation = false;
                        startActivity(intent);
                    } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("home")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "Home",
                                "Success");
                        // The home route passes no "loadFragment" extra, so LocusActivity opens on
                        // its default view.
                        Intent intent = new Intent(SignUpAddCardLessIdActivity.this, LocusActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        inMyAccount = false;
                        fromNavigation = false;
                        startActivity(intent);
                    } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("navmenu")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "navmenu",
                                "Success");
                        Intent intent = new Intent(SignUpAddCardLessIdActivity.this, LocusActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("loadFragment", 3);
                        inMyAccount = false;
                        fromNavigation = false;
                        startActivity(intent);
                    } else {
                        Intent myAccountIntent = new Intent(SignUpAddCardLessIdActivity.this,
                                MyAccountViewCardActivity.class);
                        inMyAccount = false;
                        fromNavigation = false;
                        resetProgressIndicator();
                        startActivity(myAccountIntent);
                    }
                    break;
                }
                // error
                case 47: {
                    // Only WeeklyAd and Coupons callers report a failure event; every error still
                    // resets the spinner and shows the toast.
                    if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("WeeklyAd")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "Weekly Ad",
                                "Failure");
                    } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")) {
                        FlurryTrackerHelper.onCardlessIdAction("Add", "Coupons",
                                "Failure");
                    }
                    resetProgressIndicator();
                    Toast toast = Toast.makeText(SignUpAddCardLessIdActivity.this,
                            "An error occured, try again later", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                // When loyalty cards are supported, code 301 opens CardLessDialogAcitivity;
                // otherwise it opens SignInActivity tagged "rewards", adding navigateTo "navmenu"
                // when the user came from the nav menu.
                case 301:
                    if (LocalDb.isBannerSupportLoyaltyCard()) {
                        Intent i = new Intent(getApplicationContext(), CardLessDialogAcitivity.class);
                        startActivity(i);
                    } else {
                        Intent signInIntent = new Intent(getApplicationContext(), SignInActivity.class);
                        signInIntent.putExtra("navigatedFrom", "rewards");
                        if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("navmenu")) {
                            signInIntent.putExtra("navigateTo", "navmenu");
                        }
                        startActivity(signInIntent);
                    }
                    resetProgressIndicator();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the layout: inMyAccount true uses add_rewards_number. Otherwise fromNavigation
        // true uses add_rewards_number_nav and clears the flag at once, so the next launch falls
        // back to add_rewards_id unless the flag is set again.
        if (!inMyAccount) {
            if (!fromNavigation) {
                setContentView(R.layout.add_rewards_id);
            } else {
                setContentView(R.layout.add_rewards_number_nav);
                fromNavigation = false;
            }
        } else {
            setContentView(R.layout.add_rewards_number);
        }
        // Must run after setContentView, because findViewById searches the layout set there.
        setUpAssets();

        // With loyalty-card support an ID must be 11 characters long; without it, 10.
        if (LocalDb.isBannerSupportLoyaltyCard()) {
            rewardsIdLngth = 11;
        } else {
            rewardsIdLngth = 10;
        }
        // May be null; every comparison on it in the handler checks for null first.
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
    }

    protected void setUpAssets() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        utilityBtn = (ImageView) findViewById(R.id.utility_btn);
        progressImg = (ImageView) findViewById(R.id.progress_indicator);
        progressText = (TextView) findViewById(R.id.progress_indicator_text);
        rewardsErrorText = (TextView) findViewById(R.id.cardlessId_error_text);
        cardLessNumberText = (EditText) findViewById(R.id.twCardNum);
        saveBtn = (Button) findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(this);
        // Hides the soft keyboard on an Enter key event. Returning false lets the default editor
        // action go ahead, and a null event, as sent by some IME actions, does nothing here.
        cardLessNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(cardLessNumberText.getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // Starts in the "valid" state until the watcher or validation changes the tag.
        cardLessNumberText.setTag("valid");
        cardLessNumberText.addTextChangedListener(onCardNumberTextChanged);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_cancel:
                // overridePendingTransition applies only when called right after finish(); the
                // slide animation is used for the my-account layout only. Both flags are then
                // reset, so the next launch gets the default layout.
                finish();
                if (inMyAccount) {
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                fromNavigation = false;
                inMyAccount = false;
                break;
            case R.id.btn_save:
                if (utilityBtn.isShown()) {
                    utilityBtn.setVisibility(View.INVISIBLE);
                }
                String rewardsNumber = cardLessNumberText.getText().toString();
                Log.e(TAG, "idReq Legnth:" + rewardsIdLngth + " entered lngth:" + rewardsNumber.length());
                // Only the length is checked, not the characters. With rewardsIdLngth 10, "12345"
                // takes the error path (case 1), while any 10-character entry shows the valid
                // icon, starts the spinner and sends the request.
                if (rewardsNumber == null || rewardsNumber.length() != rewardsIdLngth) {
                    setCardlessEditTextIcons(1);
                } else {
                    setCardlessEditTextIcons(2);
                    animateProgressLoader();

                    try {
                        // Builds the body {"updateParameters":{"cardLessId":<entered ID>}}, which
                        // is sent with LocalDb.getCardNumber().
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("cardLessId", rewardsNumber);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        JSONObject updateParameters = new JSONObject();
                        try {
                            updateParameters.put("updateParameters", obj);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        UpdateProfileWebService.requestUpdate(handler, getApplicationContext(),
                                LocalDb.getCardNumber(), updateParameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only cases 1 and 2 are passed in by onClick; case 3 repeats case 1. The error cases show the
     * invalid icon and the error text, while case 2 shows a valid icon inside the field that
     * hideValidatorVisibility removes five seconds later.
     */
    private void setCardlessEditTextIcons(int response) {
        switch (response) {
            case 1:
                cardLessNumberText.setTag("error");
                utilityBtn.setImageResource(R.drawable.icn_invalid);
                // Tapping the invalid icon shows the error text again for another three seconds.
                utilityBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        displayRewardsErrorText();
                    }
                });
                utilityBtn.setVisibility(View.VISIBLE);
                cardLessNumberText.setBackgroundResource(R.drawable.textfield_error);
                displayRewardsErrorText();
                break;
            case 2:
                cardLessNumberText.setTag("valid");
                cardLessNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
                if (utilityBtn.isShown()) {
                    utilityBtn.setVisibility(View.INVISIBLE);
                }
                hideValidatorVisibility(cardLessNumberText, true);
                break;

            case 3:
                cardLessNumberText.setTag("error");
                utilityBtn.setImageResource(R.drawable.icn_invalid);
                utilityBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        displayRewardsErrorText();
                    }
                });
                utilityBtn.setVisibility(View.VISIBLE);
                cardLessNumberText.setBackgroundResource(R.drawable.textfield_error);
                displayRewardsErrorText();
                break;
        }

    }

    /**
     * Runs once after 5000 ms on a non-daemon Timer thread, then cancels the timer so that thread
     * ends. View changes are posted back with runOnUiThread because views may only be touched on
     * the main thread. Any exception from the cast or the call is ignored.
     */
    public void hideValidatorVisibility(final View errorView, boolean btnClick) {
        final Timer t = new Timer(false);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ((TextView) errorView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Builds a looping five-frame animation lasting 100, 200, 300, 400 and 500 ms, 1500 ms per
     * cycle. The save button is hidden so it can't be tapped again while the request is pending.
     */
    private void animateProgressLoader() {
        progressImg.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.INVISIBLE);

        AnimationDrawable Anim = new AnimationDrawable();

        BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
        BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
        BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
        BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
        BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);

        Anim.addFrame(frame1, 100);
        Anim.addFrame(frame2, 200);
        Anim.addFrame(frame3, 300);
        Anim.addFrame(frame4, 400);
        Anim.addFrame(frame5, 500);
        Anim.setOneShot(false);

        progressImg.setBackgroundDrawable(Anim);
        Anim.start();
    }

    /**
     * Called on the error and 301 paths, and on success when MyAccountViewCardActivity opens.
     */
    private void resetProgressIndicator() {
        // Undoes animateProgressLoader's visibility changes, bringing the save button back.
        progressImg.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The text watcher hides the error text as soon as the user types; otherwise it disappears
     * 3000 ms after being shown.
     */
    private void displayRewardsErrorText() {
        rewardsErrorText.setVisibility(View.VISIBLE);
        fadeOutRewardsErrorNotice();
    }

    private void fadeOutRewardsErrorNotice() {
        long fadeOutTime = 3000L;
        // Created on the main thread, so the delayed runnable runs there and can change the view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rewardsErrorText.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }
}
