/*
 * Runs the contact-details step of sign-up: it binds the form views, validates the entered name,
 * address, city, state, zip and phone, and sends them to UpdateProfileWebService as an
 * "updateParameters" JSON object. Replies come back through asynchandler, which restores the form
 * and then either shows an error or opens the next sign-up screen. The cancel button instead
 * records an "UNASKED" card preference, sends a small profile update with no handler, and returns
 * to the screen named by the "navigatedFrom" extra. The validity flags and view fields used here
 * are declared outside this file and are shared with the inherited form logic.
 */
package com.ixvito.mobile.android.contactInformation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup.NoCardWelcomeActivity;
import com.ixvito.mobile.android.signup.SignUpRewardsActivity;
import com.ixvito.mobile.android.signup.SignupSearchStoreActivity;
import com.ixvito.mobile.android.utils.StateSpinner;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInformationSignUpActivity extends ContactInformationBaseClass implements
        View.OnClickListener {

    /**
     * Holds the simple name of the runtime class, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    private ImageView backBtn;
    private Button continueBtn;

    private TextView progressText;

    private ProgressBar saveInfoProgressBar;

    /**
     * Read once in onCreate; it stays null when the intent has no such extra, and every comparison
     * below allows for that.
     */
    private String navigatedFrom = null;

    public ContactInformationSignUpActivity() {
        // Passes this screen's name to the base class constructor.
        super("ContactInformationSignUpActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are bound before super.onCreate, so the view fields
        // already point at real views when the base class's onCreate runs.
        setContentView(R.layout.contact_info_layout_reskin);
        setUiReferences();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so the base class's onCreate sees whatever value this
        // flag had before.
        isSignUpTask = true;

        try {
            // getStringExtra returns null when the extra is missing; the try only guards against
            // failures while reading the intent.
            navigatedFrom = getIntent().getStringExtra("navigatedFrom");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so fields that were filled in before the screen appeared count as
        // valid without the user editing them.
        checkInitialFields();
    }

    /**
     * Only ever sets a flag to true; a field that fails here keeps the flag it already had rather
     * than being marked invalid.
     */
    protected void checkInitialFields() {
        int firstNamveValidation = validator.validateFirstLastName(firstNameEditText.getText()
                .toString());
        int lastNameValidation = validator.validateFirstLastName(lastNameEditText.getText()
                .toString());
        int addressValidation = validator.validateStreetAddress(streetAddressEditText.getText()
                .toString());
        int cityValidation = validator.validateCityInput(cityEditText.getText().toString());

        // 2 means the input passed validation
        if (firstNamveValidation == 2)
            firstNameIsValid = true;
        if (lastNameValidation == 2)
            lastNameIsValid = true;
        if (addressValidation == 2)
            addressIsValid = true;
        if (cityValidation == 2)
            cityIsValid = true;
    }

    private void setUiReferences() {
        firstNameEditText = (EditText) findViewById(R.id.name_edit_text);
        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        streetAddressEditText = (EditText) findViewById(R.id.st_address_edit_text);
        // The state control is a StateSpinner, not an EditText; sendUpdateProfileRequest reads its
        // selected item's text.
        stateSpinner = (StateSpinner) findViewById(R.id.state_select_spinner);
        zipEditText = (EditText) findViewById(R.id.zip_edit_text);
        cityEditText = (EditText) findViewById(R.id.city_edit_text);
        mobilePhoneEditText = (EditText) findViewById(R.id.mobile_phone_edit);
        importHintBtn = (ImageView) findViewById(R.id.import_contact_hint);
        

        backBtn = (ImageView) findViewById(R.id.cancel_btn);
        // This activity handles clicks for both the cancel and the continue buttons through
        // onClick.
        backBtn.setOnClickListener(this);

        continueBtn = (Button) findViewById(R.id.my_account_save_btn);
        continueBtn.setOnClickListener(this);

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
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        switch (v.getId()) {

            case R.id.cancel_btn:
                // The preference must be stored before updateUserProfile runs, because that method
                // reads it back from LocalDb; the server therefore receives "UNASKED".
                LocalDb.setLoyaltyCardPreference("UNASKED");
                updateUserProfile();

                params.put("Action", "Abandon Flow");

                //Log flurry event
                FlurryAgent.logEvent("Rewards - Card Inquiry",params);
                // Putting the literal first makes the comparison false, rather than throwing, when
                // navigatedFrom is null. Each branch below uses SINGLE_TOP with CLEAR_TOP so an
                // existing copy of the target is reused and the screens above it are closed.
                if ("ShoppingList".equalsIgnoreCase(navigatedFrom)){
                    
                    Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")) {
                	Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Start on fragment 2 (Coupons)
                    intent.putExtra("loadFragment", 2);
                    Log.v(TAG, "Initial Fragment Launch set to 2");

                    startActivity(intent);
				}
                else if ("weeklyad".equalsIgnoreCase(navigatedFrom)){

                    // "weeklyad" and "weeklyaddetails" are separate cases, and either match
                    // ignores letter case.
                    Intent intent = new Intent(this, WeeklyAdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom)){

                    Intent intent = new Intent(this, WeeklyAdDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards")) {
                	Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Start on fragment 3 (Rewards)
                    intent.putExtra("loadFragment", 3);
                    Log.v(TAG, "Initial Fragment Launch set to 3");

                    startActivity(intent);
				}
                else
                {                	
				    // The fallback also covers a null navigatedFrom; it uses the application
				    // context with CLEAR_TOP only, so no loadFragment extra is set.
				    Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
				    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intentHome);
                }
                // The exit animation is set just before finish, and finish runs after whichever
                // branch started the next screen.
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				finish();
				
                break;
            case R.id.my_account_save_btn:
                // checkFields is expected to set fieldsAreConfirmed and the individual flags that
                // are read right after it.
                checkFields();
                if (!fieldsAreConfirmed) {
                    // Each invalid field shows both its invalid icon and its error notice. The
                    // state field has only a notice, because the spinner has no clear or invalid
                    // icon here.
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
                    if (!stateIsValid) {
                        displayStateErrorNotice();
                    }
                    if (!mobilePhoneIsValid) {
                        displayMobilePhoneInvalidIcon();
                        displayMobilePhoneErrorNotice();
                    }

                    // The fields are checked again after the notices are shown, and the request is
                    // sent if they now pass; otherwise the user stays on the form.
                    checkFields();
                    if (fieldsAreConfirmed) {
                        sendUpdateProfileRequest();
                    }

                } else {
                    sendUpdateProfileRequest();
                }

                break;
            default:
                break;
        }

    }

    private void sendUpdateProfileRequest() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("firstName", firstNameEditText.getText().toString());
            obj.put("lastName", lastNameEditText.getText().toString());
            obj.put("streetAddress", streetAddressEditText.getText().toString());
            obj.put("city", cityEditText.getText().toString());
            
            // A selected item whose text contains "State" is not sent, so the request then has no
            // "state" key at all.
            if(!stateSpinner.getSelectedItem().toString().contains("State")){
                obj.put("state", stateSpinner.getSelectedItem().toString());
            }
            
            obj.put("zipCode", zipEditText.getText().toString());
            
            // The same phone field is sent under "homePhone" for an independent banner and under
            // "mobilePhone" otherwise.
            if(LocalDb.isIndependentBanner()){
            	obj.put("homePhone", mobilePhoneEditText.getText().toString());
            }
            else{
            	 
            	obj.put("mobilePhone", mobilePhoneEditText.getText().toString());
            }
            
            obj.put("loyaltyCardPreferenceEnum", LocalDb.getLoyaltyCardPreference());
            obj.put("emailAddress", LocalDb.getEmailId());
            
            // JSONObject.put replaces an existing key, so this value overwrites the stored
            // preference put a few lines earlier; the request always carries "GETONE" together
            // with printCardRequest "Y".
            obj.put("loyaltyCardPreferenceEnum", "GETONE");
            obj.put("printCardRequest", "Y");

            Log.v(TAG, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server expects the fields wrapped in an outer object. For example, a first name of
        // Ann becomes {"updateParameters":{"firstName":"Ann",...}}.
        JSONObject updateParameters = new JSONObject();

        try {
            updateParameters.put("updateParameters", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner is tinted white before it is shown; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        saveInfoProgressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        initiateProgressBar();

        String cardnumber = LocalDb.getCardNumber();
        Log.v(TAG, updateParameters.toString());
        // The reply is posted to asynchandler, which restores the form when any message arrives.
        UpdateProfileWebService.requestUpdate(asynchandler, this, cardnumber, updateParameters);
    }

    /**
     * Hides the continue button and blocks touches so the request cannot be sent twice while one
     * is in progress.
     */
    private void initiateProgressBar() {
        saveInfoProgressBar.setIndeterminate(true);
        continueBtn.setVisibility(View.GONE);
        saveInfoProgressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        disableTouch();
    }

    /**
     * Undoes initiateProgressBar exactly: the button shows again, the progress views hide, and
     * touches work again.
     */
    private void resetProgressBar() {
        continueBtn.setVisibility(View.VISIBLE);
        saveInfoProgressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        enableTouch();
    }

    protected Handler asynchandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the form is usable again after success, after any listed
            // error, and after a code that none of the cases handle.
            resetProgressBar();
            switch (msg.what) {
                case 301: {
                    // The alert shows whatever text the service placed under "faultMsg" in the
                    // message data.
                    String faultString = msg.getData().getString("faultMsg");
                    Utils.showAlert(ContactInformationSignUpActivity.this, faultString);
                    break;
                }

                case 100: {

                    Intent intent;

                    // With exactly one entry in storesListNew, the card preference decides the
                    // next screen; with any other count, including zero, the user goes to store
                    // search. For example, one store, a banner that supports the card, and a
                    // preference of "getone" in any letter case lead to SignUpRewardsActivity.
                    if (SignupSearchStoreActivity.storesListNew.size() == 1) {

                        if (LocalDb.isBannerSupportLoyaltyCard()
                                && (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES") || LocalDb
                                        .getLoyaltyCardPreference().equalsIgnoreCase("GETONE"))) {
                            intent = new Intent(ContactInformationSignUpActivity.this,
                                    SignUpRewardsActivity.class);
                        } else {
                            intent = new Intent(ContactInformationSignUpActivity.this,
                                    NoCardWelcomeActivity.class);
                        }
                    } else {
                        intent = new Intent(ContactInformationSignUpActivity.this,
                                SignupSearchStoreActivity.class);
                    }

                    // Both extras are passed on, so the next screen knows the flow came from
                    // sign-up and where it started.
                    intent.putExtra("fromSignUp", true);
                    intent.putExtra("navigatedFrom", navigatedFrom);
                    startActivity(intent);
                    break;
                }

                case 47: {
                    Toast.makeText(getApplicationContext(), "Network Error, Please Try Again",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case 952: {
                    Utils.showAlert(ContactInformationSignUpActivity.this,
                            getString(R.string.technical_problem));
                    break;
                }
                case 954: {
                    Utils.showAlert(ContactInformationSignUpActivity.this,
                            getString(R.string.phone_no_in_use));
                    break;
                }

                // Any other code only restores the form and shows nothing.
                default: {

                }

            }
        }
    };

    /**
     * Sends just the stored card preference, names and email, read from LocalDb rather than from
     * the form, so unsaved edits on screen are not included.
     */
    protected void updateUserProfile() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("loyaltyCardPreferenceEnum", LocalDb.getLoyaltyCardPreference());
            obj.put("firstName", LocalDb.getFirstName());
            obj.put("lastName", LocalDb.getLastName());
            obj.put("emailAddress", LocalDb.getEmailId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject updateParameters = new JSONObject();

        try {
            updateParameters.put("updateParameters", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cardnumber = LocalDb.getCardNumber();
        // No handler is passed, so the reply never reaches asynchandler and the cancel path
        // continues without waiting for it.
        UpdateProfileWebService.requestUpdate(null, this, cardnumber, updateParameters);
    }
}
