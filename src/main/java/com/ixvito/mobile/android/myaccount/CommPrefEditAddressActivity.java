/*
 * Lets the user edit a mailing address (full name, street, city, state, zip) that is pre-filled
 * from LocalDb, then saves it through the profile update service. The view fields, validity flags
 * and validator come from ContactInformationBaseClass. setUiReferences assigns the views before
 * super.onCreate runs, and onResume re-validates the pre-filled values so untouched fields count
 * as valid. The save button checks every field and shows notices for the invalid ones. Otherwise
 * it calls saveUpdateAddressRequest, whose result arrives on asynchandler and either finishes the
 * screen or shows a network toast.
 */
package com.ixvito.mobile.android.myaccount;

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

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.contactInformation.ContactInformationBaseClass;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.utils.StateSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class CommPrefEditAddressActivity extends ContactInformationBaseClass implements View.OnClickListener {

	private ProgressBar saveInfoProgressBar;
	private String TAG = getClass().getSimpleName();
	private Button continueBtn;
	private TextView progressText;
	Button upActionBtn;
	/**
	 * firstName and lastName go into the request, and only the name split in onClick sets them.
	 */
	String firstName = null;
	String lastName;
	String cityZipValue = null;




	public CommPrefEditAddressActivity() {
		super("CommPrefEditAddressActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		// The layout and view lookups run before super.onCreate, so the view fields are assigned
		// before the base onCreate runs; the spinner selection is set after it.
		this.setContentView(R.layout.myaccount_commn_pref_edit_address);
		this.setUiReferences();

		upActionBtn = (Button) findViewById(R.id.up_action_new);
		findViewById(R.id.imgBannerLogo).setOnClickListener(this);
		upActionBtn.setVisibility(View.VISIBLE);
		upActionBtn.setOnClickListener(this);

		super.onCreate(savedInstanceState);
		setStateSpinnerSelection();
	}

	
	/**
	 * A field is marked valid only when its validator returns 2. Other results leave the flag as
	 * it was, so this method can set flags but never clears them. The state spinner is not checked
	 * here.
	 */
	protected void checkInitialFields(){


		int firstNamveValidation = validator.validateName(firstNameEditText.getText().toString());
		int addressValidation = validator.validateStreetAddress(streetAddressEditText.getText().toString());
		int cityValidation = validator.validateCityInput(cityEditText.getText().toString());
		int zipcodeValidation = validator.validateZipCode(zipEditText.getText().toString());
		

		if (firstNamveValidation == 2){
			firstNameIsValid = true;
		}
		
		if (addressValidation == 2){
			addressIsValid = true;
		}
		if (zipcodeValidation == 2){
			zipIsValid = true;
		}
		if (cityValidation == 2){
			cityIsValid = true;
		}




	}

	@Override
	protected void onResume(){
		super.onResume();

		// This runs on every resume, so text pre-filled by setUiReferences counts as valid without
		// being edited.
		checkInitialFields();

	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();
		switch (vId) {
		case R.id.my_account_save_btn:

			// The blank checks and checkAllFields update the base-class flags, and
			// fieldsAreConfirmed is read only after checkAllFields has run.
			checkIfNameIsBlank();
			checkIfZipIsBlank();
			checkIfCityIsBlank();
			checkIfAddressIsBlank();
			checkIfStateIsSelected();
			checkAllFields();
			if (!fieldsAreConfirmed){
				if (!firstNameIsValid){
					displayFirstNameInvalidIcon();
					displayFirstNameBlankErrorNotice();
				}
				
				if (!cityIsValid){
					displayInvalidCityIcon();
					displayCityErrorNotice();
				}
				
				if (!stateIsValid){
					displayStateErrorNotice();
				}
				
				if (!addressIsValid){
					displayStreetAddressInvalidIcon();
					displayStAddressErrorNotice();
				}
				
				if (!zipIsValid){
					displayZipInvalidIcon();
					displayZipErrorNotice();
				}

				// The fields are checked again after the notices are shown, and the request goes
				// out only if every field now passes.
				checkAllFields();
				if (fieldsAreConfirmed){
					// This path skips the name split, so the request carries whatever firstName
					// and lastName already hold. With Android's JSONObject, putting a null value
					// removes that key.
					saveUpdateAddressRequest();
				}

			} else {
				
				// Splits on runs of whitespace into at most two parts. "Ann Lee" gives "Ann" and
				// "Lee"; "Ann Marie Lee" gives "Ann" and "Marie Lee". A one-word name gets an
				// empty last name.
				if (firstNameIsValid){
					String[] userName = firstNameEditText.getText().toString().trim().split("\\s+", 2);
					firstName = userName[0];
					lastName = userName.length > 1 ? userName[1] : "";
				}
				
				saveUpdateAddressRequest();
			}
			break;	
		// Both the up button and the banner logo close the screen with a slide-right transition.
		case R.id.up_action_new:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.imgBannerLogo:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		default:

		}
	}

	/**
	 * Marks the name valid when it is non-empty and the validator returns 2, and never clears the
	 * flag.
	 */
	private void checkIfNameSet() {

		if (!"".equals(firstNameEditText.getText().toString())) {
			if (validator.validateName(firstNameEditText.getText().toString()) == 2) {
				firstNameIsValid = true;
			}
		}  
	}



	/**
	 * Builds {"updateParameters": {...}} from the split name, the current field text and the
	 * spinner's selected item. It then swaps the save button for a white-tinted spinner and sends
	 * the request with the stored card number; the reply arrives on asynchandler. A JSONException
	 * is only printed, so the remaining puts in that block are skipped and a partial object is
	 * sent.
	 */
	private void saveUpdateAddressRequest(){

		JSONObject obj = new JSONObject();

		try {
			obj.put("firstName",firstName);
			obj.put("lastName",lastName);
			obj.put("streetAddress",streetAddressEditText.getText().toString());
			obj.put("city",cityEditText.getText().toString());
			obj.put("state",stateSpinner.getSelectedItem().toString());
			obj.put("zipCode",zipEditText.getText().toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject updateParameters = new JSONObject();

		try {
			updateParameters.put("updateParameters", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		saveInfoProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		initiateProgressBar();

		String cardnumber = LocalDb.getCardNumber();
		Log.v(TAG, updateParameters.toString());

		UpdateProfileWebService.requestUpdate(asynchandler,
				this, cardnumber, updateParameters);

	}

	/**
	 * Created along with the activity, so it runs on the main thread. Code 100 restores the button
	 * and closes the screen, 47 restores it and shows a toast, and any other code is ignored,
	 * leaving the spinner up.
	 */
	protected Handler asynchandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 100:

				resetProgressBar();
				finish();
				break;
			case 47:
				Toast.makeText(getApplicationContext(),
						"Network Error, Please Try Again", Toast.LENGTH_LONG)
						.show();
				resetProgressBar();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Hiding the save button while the request runs means it can't be tapped again until
	 * resetProgressBar shows it.
	 */
	private void initiateProgressBar() {

		saveInfoProgressBar.setIndeterminate(true);
		continueBtn.setVisibility(View.GONE);
		saveInfoProgressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
	}

	private void resetProgressBar() {

		continueBtn.setVisibility(View.VISIBLE);
		saveInfoProgressBar.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
	}
	

	/**
	 * Looks up every view and pre-fills the fields from LocalDb. The name box gets "first last"
	 * only when both parts are neither empty nor the text null in any letter case, and that is the
	 * form the save split takes apart. The address and city use the same test, while the zip is
	 * filled unconditionally. It also assigns the clear buttons and required-field notices
	 * declared in the base class.
	 */
	private void setUiReferences() {

		String first_name = LocalDb.getFirstName().toString();
		String last_name = LocalDb.getLastName().toString();
		String stAddress = LocalDb.getaddress().toString();
		String cityName = LocalDb.getCity().toString();


		firstNameEditText = (EditText) findViewById(R.id.name_edit_text);
		if (!first_name.equalsIgnoreCase("") && !first_name.equalsIgnoreCase("null")
				&& (!last_name.equalsIgnoreCase("")) && !last_name.equalsIgnoreCase("null")) {
			setUserInfo(LocalDb.getFirstName() + " " + LocalDb.getLastName() , firstNameEditText);

		}



		streetAddressEditText = (EditText)findViewById(R.id.st_address_edit_text);
		if (!stAddress.equalsIgnoreCase("") && !stAddress.equalsIgnoreCase("null")) {
			setUserInfo(LocalDb.getaddress(), streetAddressEditText);

		} 



		zipEditText = (EditText)findViewById(R.id.zip_edit_text);
		setUserInfo(LocalDb.getZipcode(), zipEditText);
		cityEditText = (EditText) findViewById(R.id.city_edit_text);
		if (!cityName.equalsIgnoreCase("") && !cityName.equalsIgnoreCase("null")) {
			cityEditText.setText(LocalDb.getCity());
		} 


		stateSpinner = (StateSpinner) findViewById(R.id.state_select_spinner);
		Log.v(TAG, "SAVED STATE=" + LocalDb.getState());

		continueBtn = (Button) findViewById(R.id.my_account_save_btn);		
		continueBtn.setOnClickListener(this);

		clearFirstNameBtn = (ImageView) findViewById(R.id.clear_firstname_btn); 
		clearAddressBtn = (ImageView) findViewById(R.id.clear_address_btn); 
		clearZipBtn = (ImageView) findViewById(R.id.clear_zip_btn); 
		clearCityBtn = (ImageView) findViewById(R.id.clear_city_btn); 

		firstNameRequiredErrorNotice = (Button) findViewById(R.id.firstname_req_notice);
		addressErrorNotice = (Button) findViewById(R.id.st_address_req_notice); 
		cityRequiredErrorNotice = (Button) findViewById(R.id.city_req_notice);
		stateRequiredErrorNotice = (Button) findViewById(R.id.state_req_notice); 
		zipRequiredErrorNotice = (Button) findViewById(R.id.zip_req_notice); 

		saveInfoProgressBar = (ProgressBar) findViewById(R.id.save_info_progressBar);
		progressText = (TextView) findViewById(R.id.save_info_progress_text);

	}


}
