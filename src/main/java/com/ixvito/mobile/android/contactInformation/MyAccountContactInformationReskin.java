/*
 * Shows an editable contact form (name, street address, city, state, zip, phone), fills it from
 * LocalDb, checks it on save and sends the changes to UpdateProfileWebService. The screen builds a
 * JSON body nested under "updateParameters" and sends it with the stored card number. The outcome
 * comes back later as a Message on asynchandler, which restores the save button and then either
 * leaves the screen or shows an error by result code. The "fromAddRewards" extra, read in
 * onCreate, picks the layout, the exit route after success, and whether card-request fields go
 * into the body. The edit texts, error notices and validity flags are inherited from
 * ContactInformationBaseClass.
 */
package com.ixvito.mobile.android.contactInformation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup_signin.ValidationHelper;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.StateSpinner;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountContactInformationReskin extends ContactInformationBaseClass implements
        View.OnClickListener {
    /**
     * Receives the web service's result codes. It is built in the constructor with no Looper
     * argument, so it binds to the looper of the thread that creates the activity.
     */
    protected Handler asynchandler;
    private String TAG = getClass().getSimpleName();
    private Button saveBtn;
    private ProgressBar saveInfoProgressBar;
    private TextView progressText;
    private String navigatedFrom;
    boolean navigatedFromMyAccount;
    private Button backBtn;
    private ImageView logoBtn;

    public MyAccountContactInformationReskin() {
        super("MyAccountContactInformationReskin");
        asynchandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs before the switch, so the save button comes back for every code, including
                // codes that no case handles.
                resetProgressBar();
                switch (msg.what) {
                    // 100 means success. Where the user goes next depends on how the screen was
                    // opened.
                    case 100:
                        // UPDATE PROFILE
                        Log.v(TAG, "Account updated");
                        FlurryTrackerHelper.onUpdateContactInfo("My Account");
                        // Opened from My Account, so finishing simply returns to the screen below.
                        if (navigatedFromMyAccount) {
                            finish();
                        } else if ("coupons".equalsIgnoreCase(navigatedFrom)) {
                            // go to select coupons locus activity
                            Intent intent = new Intent(MyAccountContactInformationReskin.this, LocusActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings back an existing LocusActivity in
                            // the task and drops whatever sits above it, instead of stacking a new
                            // copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            MyAccountContactInformationReskin.this.startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(MyAccountContactInformationReskin.this, LocusActivity.class);
                            // Otherwise a fresh LocusActivity is started with fragment index 3
                            // requested.
                            intent.putExtra("loadFragment", 3);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 301:
                        // 301 carries the server's own fault text in the message bundle under
                        // "faultMsg", and that text is shown unchanged.
                        String faultMsg = msg.getData().getString("faultMsg");
                        Utils.showAlert(MyAccountContactInformationReskin.this, faultMsg);
                        break;
                    case 952:
                        Utils.showAlert(MyAccountContactInformationReskin.this,
                                getString(R.string.technical_problem));
                        break;
                    case 954:
                        Utils.showAlert(MyAccountContactInformationReskin.this,
                                getString(R.string.phone_no_in_use));
                        break;
                    // A network failure gets a toast, while the other error codes get an alert
                    // dialog.
                    case 47:
                        // network error
                        Toast.makeText(getApplicationContext(), "Network Error, Please Try Again",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before any view work, because the flag picks the layout to inflate.
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
        validator = new ValidationHelper(this);
        navigatedFromMyAccount = getIntent().getBooleanExtra("fromAddRewards", false);
        // The two branches differ only in the layout. Each layout must therefore contain every id
        // that setUiReferences looks up, contact_info_layout included.
        if (navigatedFromMyAccount) {
            setContentView(R.layout.my_account_reskin_contact_information);
            RelativeLayout thisLayout = (RelativeLayout) findViewById(R.id.contact_info_layout);
            TileBackground.fixBackgroundRepeat(thisLayout);
            setUiReferences();
        } else {
            setContentView(R.layout.myaccount_request_card_info);
            RelativeLayout thisLayout = (RelativeLayout) findViewById(R.id.contact_info_layout);
            TileBackground.fixBackgroundRepeat(thisLayout);
            setUiReferences();
        }
        // Back goes through onBackPressed rather than through onClick, so it plays none of the
        // custom slide animations.
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        logoBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // super.onCreate runs only after the views and validator are assigned. The spinner
        // selection is applied last, once stateSpinner is set.
        super.onCreate(savedInstanceState);
        setStateSpinnerSelection();
    }


    /**
     * Each edit text is filled from LocalDb straight after its lookup. The state spinner's value
     * is not set here but by setStateSpinnerSelection in onCreate.
     */
    private void setUiReferences() {
        firstNameEditText = (EditText) findViewById(R.id.name_edit_text);
        setUserInfo(LocalDb.getFirstName(), firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        setUserInfo(LocalDb.getLastName(), lastNameEditText);
        streetAddressEditText = (EditText) findViewById(R.id.st_address_edit_text);
        setUserInfo(LocalDb.getaddress(), streetAddressEditText);
        stateSpinner = (StateSpinner) findViewById(R.id.state_select_spinner);
        Log.v(TAG, "SAVED STATE=" + LocalDb.getState());
        zipEditText = (EditText) findViewById(R.id.zip_edit_text);
        setUserInfo(LocalDb.getZipcode(), zipEditText);
        cityEditText = (EditText) findViewById(R.id.city_edit_text);
        setUserInfo(LocalDb.getCity(), cityEditText);
        mobilePhoneEditText = (EditText) findViewById(R.id.mobile_phone_edit);
        // The watcher is attached before the stored number is written into the field, so that
        // prefill also passes through onTextChanged.
        mobilePhoneEditText.addTextChangedListener(mobilePhoneTextWatcher);
        setUserPhoneInfo(LocalDb.getMobilePhone(), mobilePhoneEditText);

        importHintBtn = (ImageView) findViewById(R.id.import_contact_hint);
        backBtn = (Button) findViewById(R.id.up_action_new);
        logoBtn = (ImageView) findViewById(R.id.imgBannerLogo);
        saveBtn = (Button) findViewById(R.id.my_account_save_btn);
        clearFirstNameBtn = (ImageView) findViewById(R.id.clear_firstname_btn);
        clearLastNameBtn = (ImageView) findViewById(R.id.clear_lastname_btn);
        clearAddressBtn = (ImageView) findViewById(R.id.clear_address_btn);
        clearCityBtn = (ImageView) findViewById(R.id.clear_city_btn);
        clearZipBtn = (ImageView) findViewById(R.id.clear_zip_btn);
        clearMobilePhoneBtn = (ImageView) findViewById(R.id.clear_mobile_phone_btn);
        firstNameRequiredErrorNotice = (Button) findViewById(R.id.firstname_req_notice);
        lastNameRequiredErrorNotice = (Button) findViewById(R.id.lastname_req_notice);
        addressErrorNotice = (Button) findViewById(R.id.st_address_req_notice);
        cityRequiredErrorNotice = (Button) findViewById(R.id.city_req_notice);
        stateRequiredErrorNotice = (Button) findViewById(R.id.state_req_notice);
        zipRequiredErrorNotice = (Button) findViewById(R.id.zip_req_notice);
        mobilePhoneReqErrorNotice = (Button) findViewById(R.id.mobile_req_notice);

        saveInfoProgressBar = (ProgressBar) findViewById(R.id.save_info_progressBar);
        progressText = (TextView) findViewById(R.id.save_info_progress_text);

        if (stateRequiredErrorNotice == null) {
            stateRequiredErrorNotice = (Button) findViewById(R.id.state_req_notice);
        }
    }


    /**
     * Sets firstNameIsValid only when the text is non-empty and the validator returns 2. It never
     * sets the flag back to false, so a true left from an earlier check stays true.
     */
    private void checkIfFirstNameSet() {
        if (!"".equals(firstNameEditText.getText().toString())
                && ((validator.validateFirstLastName(firstNameEditText.getText().toString())) == 2)) {
            firstNameIsValid = true;
        }
    }

    /**
     * Same rule as checkIfFirstNameSet, applied to the last name and lastNameIsValid.
     */
    private void checkIfLastNameSet() {
        if (!"".equals(lastNameEditText.getText().toString())
                && ((validator.validateFirstLastName(lastNameEditText.getText().toString())) == 2)) {
            lastNameIsValid = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_action_new:
                finish();
                // Up slides out to the right, while the logo branch below slides out to the left.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.imgBannerLogo:
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // The name checks run first so that their flags are current before checkFields reads
            // the form state.
            case R.id.my_account_save_btn:
                checkIfFirstNameSet(); // see if the user set the firstname this round (user must fill in firstname and lastname during the round to save)
                checkIfLastNameSet();
                checkFields();
                // If the first checkFields did not confirm the form, it is checked once more. A
                // pass then sends the request, and the flagged fields below still get their error
                // markers.
                if (!fieldsAreConfirmed) {
                    checkFields();
                    if (fieldsAreConfirmed) {
                        sendUpdateProfileRequest();
                    }
                    // Each flag left false gets its icon and its notice. For example, a blank city
                    // with an invalid zip shows only the city and zip markers.
                    if (!firstNameIsValid) {
                        displayFirstNameInvalidIcon();
                        displayFirstNameBlankErrorNotice();
                    }
                    if (!lastNameIsValid) {
                        displayLastNameInvalidIcon();
                        displayLastNameBlankErrorNotice();
                    }
                    if (!addressIsValid) {
                        displayStreetAddressInvalidIcon();
                        displayStAddressErrorNotice();
                    }
                    if (!cityIsValid) {
                        displayInvalidCityIcon();
                        displayCityErrorNotice();
                    }
                    if (!zipIsValid) {
                        displayZipInvalidIcon();
                        displayZipErrorNotice();
                    }
                    // State has no invalid icon, only a notice.
                    if (!stateIsValid) {
                        displayStateErrorNotice();
                    }
                    if (!mobilePhoneIsValid) {
                        displayMobilePhoneInvalidIcon();
                        displayMobilePhoneErrorNotice();
                    }
                    // This break exists only on the unconfirmed path. The confirmed branch sends
                    // the request and reaches the end of the switch.
                    break;
                } else {
                    sendUpdateProfileRequest();
                }
        }
    }

    /**
     * Reads the form as it is at the moment of the call and performs no validation of its own, so
     * callers must check the fields first.
     */
    private void sendUpdateProfileRequest() {
        String firstname = firstNameEditText.getText().toString();
        String lastname = lastNameEditText.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put("firstName", firstname);
            obj.put("lastName", lastname);
            obj.put("streetAddress", streetAddressEditText.getText().toString());
            obj.put("city", cityEditText.getText().toString());
            // skip the spinner's "State" placeholder entry
            if (!stateSpinner.getSelectedItem().toString().contains("State")) {
                obj.put("state", stateSpinner.getSelectedItem().toString());
            }
            obj.put("zipCode", zipEditText.getText().toString());
            // Independent banners store the same input field as homePhone, and all others as
            // mobilePhone.
            if (LocalDb.isIndependentBanner()) {
                obj.put("homePhone", mobilePhoneEditText.getText().toString());
            } else {
                obj.put("mobilePhone", mobilePhoneEditText.getText().toString());
            }
            // When the screen was not opened from My Account, the save also asks for a physical
            // loyalty card to be printed.
            if (!navigatedFromMyAccount) {
                // loyalityCardPreferenceEnum and printCardRequest needed to
                // request card from MyAccount
                obj.put("loyaltyCardPreferenceEnum", "GETONE");
                obj.put("printCardRequest", "Y");
            }
            Log.v(TAG, obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The service expects the fields nested one level down, under the "updateParameters" key.
        JSONObject updateParameters = new JSONObject();
        try {
            updateParameters.put("updateParameters", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tints the indeterminate spinner dark grey before it is shown.
        saveInfoProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_IN);
        initiateProgressBar();
        String cardnumber = LocalDb.getCardNumber();
        // Returns at once. The reply arrives later as a Message on asynchandler, which calls
        // resetProgressBar.
        UpdateProfileWebService.requestUpdate(asynchandler, this, cardnumber, updateParameters);
    }

    /**
     * Hides the save button while a request is pending, so it cannot be tapped to send a second
     * one.
     */
    private void initiateProgressBar() {
        saveInfoProgressBar.setIndeterminate(true);
        saveBtn.setVisibility(Button.GONE);
        saveInfoProgressBar.setVisibility(ProgressBar.VISIBLE);
        progressText.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * Undoes initiateProgressBar. It leaves the bar's indeterminate setting as it is.
     */
    private void resetProgressBar() {
        saveBtn.setVisibility(Button.VISIBLE);
        saveInfoProgressBar.setVisibility(ProgressBar.GONE);
        progressText.setVisibility(ProgressBar.GONE);
    }

    /**
     * Logs an analytics event on every text change that leaves the field different from the stored
     * number. Typing ten digits can therefore log up to ten events.
     */
    private TextWatcher mobilePhoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //we log EVERY TEXT CHANGE
            if (!LocalDb.getMobilePhone().equals(String.valueOf(s))) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Action", "Update Phone Number");
                FlurryAgent.logEvent("Contact Information - Update Phone", params);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
