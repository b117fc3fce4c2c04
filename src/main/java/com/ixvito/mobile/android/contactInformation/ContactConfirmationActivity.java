/*
 * Shows the user's saved name, address and phone number, taken from the Profile passed in the
 * launching intent or, when none is passed, from LocalDb, and lets the user edit the name/address
 * section or the phone section, one at a time. Pressing a section's edit button snapshots every
 * edit field, dims the other section and disables its edit button; that section's cancel restores
 * the snapshot and its save copies the edit fields into the display labels and sets newInfoSaved.
 * On continue the first and last names are validated; if newInfoSaved is set, an update request is
 * sent and asynchandler moves on when the reply arrives, otherwise startNextActivity runs at once.
 * startNextActivity picks the next screen from the fromSignUp extra and from LocalDb values.
 */
package com.ixvito.mobile.android.contactInformation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.myaccount.MyAccountViewCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.signup.NoCardWelcomeActivity;
import com.ixvito.mobile.android.signup.SignUpRewardsActivity;
import com.ixvito.mobile.android.signup.SignupSearchStoreActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.StateSpinner;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the information that the user
 * set in the sign up process and allows them to 
 * edit it.
 */
public class ContactConfirmationActivity extends ContactInformationBaseClass implements View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	/**
	 * Read-only labels of the display mode; save handlers copy the edit fields into them, and the
	 * continue request reads the two name labels rather than the name edit fields.
	 */
	TextView firstname, lastname, streetAdress, stateLocation,mobilePhone;
	TextView mobile_phone_text;
	ImageView cancelBtn, nameAddressEditBtn,
			phoneNumberEditBtn, nameAddressEditCancelBtn,
			phoneNumberEditCancelBtn, nameAddressSaveBtn, phoneNumberSaveBtn;
	/**
	 * Button rows of the two edit modes, shown only while their section is being edited.
	 */
	View nameAddressEditView, phoneNumberEditView;
	
	TextView phone_numbers_text;
	Button confirmBtn;
	View nameAddressHeader, phoneNumberHeader;
	/**
	 * dimViews fades a view to 40% opacity and brightenViews fades it back; both are configured by
	 * setAnimation in onCreate.
	 */
	AlphaAnimation dimViews, brightenViews;
	View rootView;
	private View nameAddressInfo;
	/**
	 * When true, continue sends an update request before moving on; it is set by either save
	 * button, or at launch by a searchProfile extra of "Y".
	 */
	boolean newInfoSaved = false;
	// The edit fields as they were when a section's edit began; that section's cancel puts them back.
	private String[] fieldsBeforeEdit;
	/**
	 * Spinner position saved with fieldsBeforeEdit, because the state is a spinner selection
	 * rather than text.
	 */
	private int stateBeforeEdit;
	private View phoneNumbersInfo;
	private View nameAddressInfoEditView;
	private View phoneNumbersInfoEditView;
	/**
	 * Name of the screen this one was opened from; it picks the destination on cancel and is
	 * forwarded to the next sign-up screen.
	 */
	private String navigatedFrom;
	/**
	 * Value of the fromSignUp extra, true when the extra is absent; startNextActivity branches on
	 * it.
	 */
	private boolean navigatefrom;
	private ProgressBar saveInfoProgressBar;
	private TextView progressText;
	
	// TODO Replace the use of LocalDb with the Profile object that is sent
	private Profile profile;
	
	
	public ContactConfirmationActivity() {
		// The base class is given this screen's name.
		super("ContactConfirmationActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the intent extras come first because setUiReferences looks up views and
		// picks Profile or LocalDb according to whether profile is null. super.onCreate then runs
		// with the base-class fields, such as the edit texts and stateSpinner, already assigned.
		setContentView(R.layout.contact_confirmation);
		this.navigatedFrom = getIntent().getStringExtra("navigatedFrom");
		this.profile = (Profile) getIntent().getSerializableExtra("userProfile");
		
		//TODO deal with migration from profile object
		checkLaunchingActivity();
		
		setUiReferences();
		super.onCreate(savedInstanceState);
		// Both animations get a 400 ms duration and fill-after in setAnimation, so a dimmed view
		// stays at 40% until its animation is cleared or replaced.
		dimViews = new AlphaAnimation(1.0f, 0.4f);
		brightenViews = new AlphaAnimation(0.4f, 1.0f);
		setAnimation(dimViews);
		setAnimation(brightenViews);
		setOnClickListeners();
		
		// These calls come after setUiReferences because they use the views it looked up.
		setIBView();
		setStateSpinnerSelection();
	}

	private void checkLaunchingActivity() {
		// A searchProfile value of "Y", in any case, marks the data as new, so continue sends an
		// update even when the user edits nothing; a missing extra leaves newInfoSaved false.
		String setting = getIntent().getStringExtra("searchProfile");
		if (setting != null && setting.equalsIgnoreCase("Y")) {
			newInfoSaved = true;
		}
	}

	/**
	 * Update the phone text for independent banners
	 */
	private void setIBView() {
		// For independent banners the phone field is relabelled, and on continue its value is sent
		// under "homePhone" instead of "mobilePhone".
		if (LocalDb.isIndependentBanner()) {
			mobile_phone_text.setText("Phone Number");
			mobilePhoneEditText.setHint("Phone Number *");
		}
		
	}

	private void setOnClickListeners() {
		nameAddressEditBtn.setOnClickListener(this);
		nameAddressEditCancelBtn.setOnClickListener(this);
		phoneNumberEditBtn.setOnClickListener(this);
		phoneNumberEditCancelBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		nameAddressSaveBtn.setOnClickListener(this);
		phoneNumberSaveBtn.setOnClickListener(this);
		// Read here rather than in onCreate, but still before any click can reach
		// startNextActivity.
		navigatefrom = getIntent().getBooleanExtra("fromSignUp", true);
	}

	@Override
	protected void checkAssociateStatus() {
	// Associate users get no edit buttons, so neither section can enter edit mode for them and
	// continue can only send data when searchProfile was "Y".
	super.checkAssociateStatus();
	if (LocalDb.isAssociateUser()) 
	{
	
		findViewById(R.id.phone_number_edit_btn).setVisibility(View.GONE);
		findViewById(R.id.name_address_edit_btn).setVisibility(View.GONE);
		
	}
	}
	
	private void setUiReferences() {
		cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
		firstname = (TextView) findViewById(R.id.user_first_name);
		lastname = (TextView) findViewById(R.id.user_last_name);
		streetAdress = (TextView) findViewById(R.id.user_street_address);
		stateLocation = (TextView) findViewById(R.id.user_city_state_zip);
		mobilePhone = (TextView) findViewById(R.id.mobile_phone_number);
		mobile_phone_text = (TextView) findViewById(R.id.mobile_phone_text);
		
		phone_numbers_text = (TextView) findViewById(R.id.phone_numbers_text);
		
		nameAddressEditBtn = (ImageView) findViewById(R.id.name_address_edit_btn);
		phoneNumberEditBtn = (ImageView) findViewById(R.id.phone_number_edit_btn);
		confirmBtn = (Button) findViewById(R.id.contact_info_continue_btn);
		nameAddressEditCancelBtn = (ImageView) findViewById(R.id.name_address_cancel_btn);
		phoneNumberEditCancelBtn = (ImageView) findViewById(R.id.phone_numbers_cancel_btn);
		nameAddressSaveBtn = (ImageView) findViewById(R.id.tap_to_save_btn);
		phoneNumberSaveBtn = (ImageView) findViewById(R.id.save_phone_changes_btn);
		importHintBtn = (ImageView) findViewById(R.id.import_contact_btn);

		nameAddressHeader = findViewById(R.id.name_address_vis_toggle);
		phoneNumberHeader = findViewById(R.id.phone_numbers_text_toggle_vis);
		
		rootView = findViewById(R.id.contact_confirmation_rootview);
		
		nameAddressInfo = findViewById(R.id.name_address_info);
		phoneNumbersInfo = findViewById(R.id.phone_numbers_info);

		firstNameEditText = (EditText) findViewById(R.id.name_edit_text);
		lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
		streetAddressEditText = (EditText) findViewById(R.id.st_address_edit_text);
		cityEditText = (EditText) findViewById(R.id.city_edit_text);
		stateSpinner = (StateSpinner) findViewById(R.id.state_select_spinner);
		zipEditText = (EditText) findViewById(R.id.zip_edit_text);
		mobilePhoneEditText = (EditText) findViewById(R.id.mobile_phone_edit);
		// The phone field is filled again below by setTextFromLocalDB or setTextFromProfileObject.
		setUserPhoneInfo(LocalDb.getMobilePhone(), mobilePhoneEditText);
		
		// Both fillers need the display labels and edit texts looked up above, so this block must
		// stay after those lookups.
		if (profile == null) {
			// Set the TextFields from the LocalDB
			setTextFromLocalDB();
		} else {
			// Set the TextFields from the profile object
			setTextFromProfileObject();
		}

		nameAddressEditView = findViewById(R.id.name_address_edit_vis_toggle);
		phoneNumberEditView = findViewById(R.id.phone_numbers_edit_vis_toggle);	
		
		nameAddressInfoEditView = findViewById(R.id.name_address_info_edit_view);
		phoneNumbersInfoEditView = findViewById(R.id.phone_numbers_info_edit_view);
			
		clearFirstNameBtn = (ImageView) findViewById(R.id.clear_firstname_btn);
		clearLastNameBtn = (ImageView) findViewById(R.id.clear_lastname_btn);
		firstNameRequiredErrorNotice = (Button) findViewById(R.id.firstname_req_notice);
		lastNameRequiredErrorNotice = (Button) findViewById(R.id.lastname_req_notice);
		clearAddressBtn = (ImageView) findViewById(R.id.clear_address_btn);
		addressErrorNotice = (Button) findViewById(R.id.st_address_req_notice);
		clearCityBtn = (ImageView) findViewById(R.id.clear_city_btn);
		cityRequiredErrorNotice = (Button) findViewById(R.id.city_req_notice);
		clearZipBtn = (ImageView) findViewById(R.id.clear_zip_btn);
		zipRequiredErrorNotice = (Button) findViewById(R.id.zip_req_notice);
		clearMobilePhoneBtn = (ImageView) findViewById(R.id.clear_mobile_phone_btn);
		mobilePhoneReqErrorNotice = (Button) findViewById(R.id.mobile_req_notice);	
		
		saveInfoProgressBar = (ProgressBar) findViewById(R.id.save_info_progressBar);
		progressText = (TextView) findViewById(R.id.save_info_progress_text);
	}

	/**
	 * Sets all the textfields with values received from a Profile object.
	 * 
	 * This method is called if the ContactConfirmationActivity was launched via
	 * the Intent which carries a Profile object.
	 */
	private void setTextFromProfileObject() {
		Log.v(TAG, "Set from profile object");
		
		// replace removes the text "null" wherever it appears, so a stored value of "null" shows
		// as an empty field.
		firstNameEditText.setText(profile.getFirstName().replace("null", ""));
		lastNameEditText.setText(profile.getLastName().replace("null", ""));
		streetAddressEditText.setText(profile.getStreetAddress().replace("null", ""));
		cityEditText.setText(profile.getCity().replace("null", ""));
		zipEditText.setText(profile.getZipCode().replace("null", ""));
		mobilePhoneEditText.setText(profile.getMobilePhone());
		
		firstname.setText(profile.getFirstName());
		lastname.setText(profile.getLastName());
		streetAdress.setText(profile.getStreetAddress());
		// Joins city, state and zip, adding ", " only after non-empty parts, then trims one
		// trailing separator. With city "Austin", state "TX" and an empty zip, this gives "Austin,
		// TX, " and then "Austin, TX"; with only zip "78701" it gives "78701"; with all three
		// empty it gives "".
		String s = profile.getCity().replace("null", "") + (TextUtils.isEmpty(profile.getCity().replace("null", "")) ? "" : ", ") + profile.getState().replace("null", "") + (TextUtils.isEmpty(profile.getState().replace("null", "")) ? "" : ", ") + profile.getZipCode().replace("null", "");
		if(s.endsWith(", "))
		{
			s = s.substring(0, s.length() - 2);
		}
		
		stateLocation.setText(s);
		mobilePhone.setText(profile.getMobilePhone());
	}

	/**
	 * Sets all the textfields with values received from the LocalDb.
	 * 
	 * This method is called if the ContactConfirmationActivity was not launched
	 * via the Intent which carries a Profile object.
	 */
	private void setTextFromLocalDB() {
		Log.v(TAG, "Set from LocalDb");
		
		// Same filling as setTextFromProfileObject, but from LocalDb, and the mobile label is also
		// set here.
		firstNameEditText.setText(LocalDb.getFirstName().replace("null", ""));
		lastNameEditText.setText(LocalDb.getLastName().replace("null", ""));
		streetAddressEditText.setText(LocalDb.getaddress().replace("null", ""));
		cityEditText.setText(LocalDb.getCity().replace("null", ""));
		mobilePhone.setText(LocalDb.getMobilePhone());
		zipEditText.setText(LocalDb.getZipcode().replace("null", ""));
		mobilePhoneEditText.setText(LocalDb.getMobilePhone());
		firstname.setText(LocalDb.getFirstName());
		lastname.setText(LocalDb.getLastName());
		streetAdress.setText(LocalDb.getaddress().replace("null", ""));
		// Same joining and trim as in setTextFromProfileObject; for example city "Austin" with
		// empty state and zip gives "Austin, " and then "Austin".
		String s = LocalDb.getCity().replace("null", "") + (TextUtils.isEmpty(LocalDb.getCity().replace("null", "")) ? "" : ", ") + LocalDb.getState().replace("null", "") +  (TextUtils.isEmpty(LocalDb.getState().replace("null", "")) ? "" : ", ") + LocalDb.getZipcode().replace("null", "");
		if(s.endsWith(", "))
		{
			s = s.substring(0, s.length() - 2);
		}
		stateLocation.setText(s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.cancel_btn:
			// Cancel logs an "Abandon Flow" analytics event, reopens the screen named by
			// navigatedFrom (compared case-insensitively) and finishes. A null or unknown value
			// falls through to the last branch.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("Action", "Abandon Flow");
			FlurryAgent.logEvent(
					"Rewards - Card Inquiry", params);
			
			if("ShoppingList".equalsIgnoreCase(navigatedFrom)){
				Intent intent = new Intent(this, LocusActivity.class);
				// CLEAR_TOP with SINGLE_TOP pops the stack back to an existing instance of the
				// target and delivers the intent to it instead of creating another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else if(navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")){
				Intent intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Coupons and Rewards both open LocusActivity but pass loadFragment 2 and 3
				// respectively.
				intent.putExtra("loadFragment", 2);
				Log.v(TAG, "Initial Fragment Launch set to 2");
				startActivity(intent);
			}
			else if("weeklyad".equalsIgnoreCase(navigatedFrom)){
				Intent intent1 = new Intent(this, WeeklyAdActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			} else if("weeklyaddetails".equalsIgnoreCase(navigatedFrom)){
				Intent intent2 = new Intent(this, WeeklyAdDetailsActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent2);
			}
			else if(navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards")){
				Intent intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("loadFragment", 3);
				Log.v(TAG, "Initial Fragment Launch set to 3");
				startActivity(intent);
			}
			else{
				// The fallback uses the application context and only CLEAR_TOP, so an existing
				// LocusActivity at the top may be recreated.
				Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
				intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
			}
			
			// The transition must be overridden right after startActivity to apply to this switch;
			// finish removes this screen from the back stack.
			overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
			finish();
			break;
		case R.id.name_address_cancel_btn:
			// Puts back all six edit fields and the spinner as snapshotted by keepEditFields. This
			// relies on an edit button having been pressed first, because fieldsBeforeEdit is null
			// until then.
			restoreEditFields();
			clearAllAnimations();
			switchToDisplayNameAddressMode();
			enableAllViews();
			break;
		case R.id.tap_to_save_btn:
			// Saving name/address does no validation; names are checked only on continue.
			newInfoSaved = true;
			firstname.setText(firstNameEditText.getText().toString());
			lastname.setText(lastNameEditText.getText().toString());
			streetAdress.setText(streetAddressEditText.getText().toString());
			// Any text "State" is removed from the selected spinner item, so an item reading just
			// "State" adds nothing and its separator is skipped. City "Austin", item "TX" and zip
			// "78701" give "Austin, TX, 78701".
			String s = cityEditText.getText().toString() + (TextUtils.isEmpty(cityEditText.getText().toString()) ? "" : ", ")+ stateSpinner.getSelectedItem().toString().replace("State", "") + (TextUtils.isEmpty(stateSpinner.getSelectedItem().toString().replace("State", "")) ? "" : ", ")  + zipEditText.getText().toString();
			if(s.endsWith(", "))
			{
				s = s.substring(0, s.length() - 2);
			}
			stateLocation.setText(s);

			clearAllAnimations();
			switchToDisplayNameAddressMode();
			enableAllViews();
			break;
		case R.id.name_address_edit_btn:
			// The snapshot must be taken before any change to the fields, so that cancel can
			// return to exactly this state.
			keepEditFields();
			clearAllAnimations();
			switchToEditNameAddressMode();
			disableAllOtherViewsExceptEditNameAddress();
			break;
		case R.id.phone_numbers_cancel_btn:
			restoreEditFields();
			clearAllAnimations();
			switchToDisplayPhoneNumbersMode();
			enableAllViews();
			break;
		case R.id.save_phone_changes_btn:
			// mobileNumberValidator sets mobilePhoneIsValid. When the number is invalid the
			// section stays in edit mode with the error notice shown, and the label keeps its old
			// value.
			mobileNumberValidator();
			if (mobilePhoneIsValid) {
				newInfoSaved = true;				
				mobilePhone.setText(mobilePhoneEditText.getText().toString());
				clearAllAnimations();
				switchToDisplayPhoneNumbersMode();
				enableAllViews();				
			}			
			if (mobilePhoneIsValid && homePhoneIsValid) {
				newInfoSaved = true;
				clearAllAnimations();
				switchToDisplayPhoneNumbersMode();
				enableAllViews();			
			}
			break;
		case R.id.phone_number_edit_btn:
			keepEditFields();
			clearAllAnimations();
			switchToEditPhoneNumbersMode();
			disableAllOtherViewsExceptEditPhoneNumber();
			break;
		case R.id.contact_info_continue_btn:
			// The two name checks can only set their flags to true, and checkFields in the base
			// class sets fieldsAreConfirmed. When that is false, each name whose flag is false
			// gets its invalid icon and notice, and a toast is shown for the first name only.
			checkIfFirstNameSet();
			checkIfLastNameSet();
			checkFields();
			if (!fieldsAreConfirmed) {
				checkFields();
				if (!firstNameIsValid) {
					displayFirstNameInvalidIcon();
					displayFirstNameBlankErrorNotice();
					Toast.makeText(getApplicationContext(), getString(R.string.enter_firstname), Toast.LENGTH_LONG).show();
				}

				if (!lastNameIsValid) {
					displayLastNameInvalidIcon();
					displayLastNameBlankErrorNotice();
				}

			} else {

				if (newInfoSaved) {

					JSONObject obj = new JSONObject();
					try {
						// Names come from the display labels and the other values from the edit
						// fields. A JSON or other exception is printed and the request is still
						// sent with whatever keys were put before it.
						obj.put("firstName", firstname.getText().toString());
						obj.put("lastName", lastname.getText().toString());
						obj.put("streetAddress", streetAddressEditText
								.getText().toString());
						obj.put("city", cityEditText.getText().toString());
						// A selected item containing "State" leaves the state key out of the
						// request.
						if (!stateSpinner.getSelectedItem().toString().contains("State"))
							obj.put("state", stateSpinner.getSelectedItem()
									.toString());
						obj.put("zipCode", zipEditText.getText().toString());
						if (LocalDb.isIndependentBanner()) {
								obj.put("homePhone", mobilePhoneEditText.getText().toString());
						}
						else {
							obj.put("mobilePhone", mobilePhoneEditText.getText()
								.toString());
						}
						String loyaltyCardNo = LocalDb.getCardNumber();
						obj.put("loyaltyCardNumber", loyaltyCardNo);
						// The reward card preference from LocalDb is sent in upper case, for
						// example "yes" becomes "YES".
						obj.put("loyaltyCardPreferenceEnum", LocalDb
								.isRewardCardYes().toUpperCase());
						
						Log.v(TAG, obj.toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}

					JSONObject updateParameters = new JSONObject();
					try {
						// The fields are nested under one key, giving {"updateParameters":
						// {"firstName": ..., ...}}.
						updateParameters.put("updateParameters", obj);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// The spinner is tinted white and touch is disabled until asynchandler calls
					// resetProgressBar on the reply.
					saveInfoProgressBar.getIndeterminateDrawable().setColorFilter(
							getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
					initiateProgressBar();
					UpdateProfileWebService.requestUpdate(asynchandler, this,
							LocalDb.getCardNumber(), updateParameters);

				} else {
					startNextActivity();
				}
			}
			break;
		default:
			break;
		}

	}

	private void mobileNumberValidator() {
		// All non-digits are stripped and the number is valid only with exactly 10 digits left:
		// "(512) 555-0134" gives "5125550134" and passes, while "+1 512 555 0134" gives 11 digits
		// and fails. The clear button is hidden on every call.
		String replaceStr = this.mobilePhoneEditText.getText().toString().replaceAll("\\D+", "");				
		this.clearMobilePhoneBtn.setVisibility(View.GONE);
		if (!"".equals(mobilePhoneEditText.getText().toString()) && replaceStr.length() == 10) {
			this.mobilePhoneIsValid = true;
		} else {
			this.mobilePhoneIsValid = false;
			displayMobilePhoneErrorNotice();
		}
	}

	private void keepEditFields() {
		// The index order 0 to 5 here must match the order restoreEditFields reads back.
		fieldsBeforeEdit = new String[] { firstNameEditText.getText().toString(),
				lastNameEditText.getText().toString(), streetAddressEditText.getText().toString(),
				cityEditText.getText().toString(), zipEditText.getText().toString(),
				mobilePhoneEditText.getText().toString() };
		stateBeforeEdit = stateSpinner.getSelectedItemPosition();
	}

	private void restoreEditFields() {
		firstNameEditText.setText(fieldsBeforeEdit[0]);
		lastNameEditText.setText(fieldsBeforeEdit[1]);
		streetAddressEditText.setText(fieldsBeforeEdit[2]);
		cityEditText.setText(fieldsBeforeEdit[3]);
		zipEditText.setText(fieldsBeforeEdit[4]);
		mobilePhoneEditText.setText(fieldsBeforeEdit[5]);
		// Restores the spinner by position, so the spinner's item list must not change between
		// edit and cancel.
		stateSpinner.setSelection(stateBeforeEdit);
	}

	/**
	 * The handler is created when the activity object is constructed, on the main thread, so
	 * replies from UpdateProfileWebService are handled there and may touch views. Every message
	 * first ends the progress state.
	 */
	protected Handler asynchandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		  resetProgressBar();
			switch (msg.what) {
			case 47:
				Toast.makeText(getApplicationContext(),
						"Network Error, Please Try Again", Toast.LENGTH_LONG)
						.show();
				break;
			case 301:
				// The alert text comes from the "faultMsg" entry of the message data.
				String text = msg.getData().getString("faultMsg");
				Utils.showAlert(ContactConfirmationActivity.this, text);
				break;
			case 952:
				Utils.showAlert(ContactConfirmationActivity.this, getString(R.string.technical_problem));
				break;
			case 954:
				Utils.showAlert(ContactConfirmationActivity.this, getString(R.string.phone_no_in_use));
				break;
			case 100:
				// Only this branch moves on; the update analytics event is logged only when
				// newInfoSaved is set. Any other code leaves the user on this screen.
				if (newInfoSaved) {
					// Flurry tracking for Update Contact Info
					FlurryTrackerHelper.onUpdateContactInfo("Sign Up");
				}
				startNextActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Move to edit name and address mode, hiding the name and address display
	 * and showing the relevant edit field views.
	 */
	public void switchToEditNameAddressMode() {
		// Hiding the activity cancel button leaves the section's own save and cancel as the only
		// ways out of edit mode.
		hideNameAddressHeaderText();
		hideNameAddressInfoText();		
		hideActivityCancelBtn();
		showNameAddressEditBtns();
		showNameAddressEditFields();
	}

	/**
	 * Move to edit phone numbers mode, hiding the phone numbers display and
	 * showing the relevant edit field views.
	 */
	private void switchToEditPhoneNumbersMode() {
		hidePhoneNumbersHeaderText();
		hidePhoneNumbersInfoText();
		hideActivityCancelBtn();
		showPhoneNumberEditBtns();
		showPhoneNumbersEditFields();
	}

	/**
	 * Exit edit name address mode and move back to display info mode.
	 */
	public void switchToDisplayNameAddressMode() {
		showNameAddressHeaderText();
		showNameAddressInfoText();
		showActivityCancelBtn();
		hideNameAddressEditBtns();
		hideNameAddressEditFields();
	}

	/**
	 * Initialize the phone number display screen from editing the phone numbers
	 * fields to the regular phone numbers info display view.
	 */
	private void switchToDisplayPhoneNumbersMode() {
		showPhoneNumbersHeaderText();
		showPhoneNumbersInfoText();
		showActivityCancelBtn();
		hidePhoneNumberEditBtns();
		hidePhoneNumbersEditFields();
	}

	/**
	 * convenience method to abstract repetitive method calls
	 */
	private void enableAllViews() {
		// Clearing the animations before starting brightenViews drops the fill-after 40% state, so
		// the views fade from 0.4 back to full opacity.
		resetBackground();
		clearAllAnimations();
		fadeInViews();
		enableClicks();
	}

	private void enableClicks() {
		// Re-enables both edit buttons, undoing whichever was disabled when the edit began.
		nameAddressEditBtn.setEnabled(true);
		nameAddressEditBtn.setClickable(true);
		phoneNumberEditBtn.setEnabled(true);
		phoneNumberEditBtn.setClickable(true);		
	}

	/**
	 * Brings the header and info views back to full opacity.
	 */
	private void fadeInViews() {
		nameAddressHeader.startAnimation(brightenViews);
		phoneNumberHeader.startAnimation(brightenViews);
		nameAddressInfo.startAnimation(brightenViews);
		phoneNumbersInfo.startAnimation(brightenViews);
	}

	private void clearAllAnimations() {
		// Clearing removes any fill-after alpha at once; each mode switch calls this first so a
		// dimmed section does not stay dim.
		nameAddressHeader.clearAnimation();
		phoneNumberHeader.clearAnimation();
		nameAddressInfo.clearAnimation();
		phoneNumbersInfo.clearAnimation();
	}

	private void resetBackground() {
		rootView.setBackgroundResource(R.drawable.img_bg_utilities);
	}

	/**
	 * Set all of the opacities to 40 percent on the Name and address mode
	 */
	private void disableAllOtherViewsExceptEditNameAddress() {
		// Besides dimming, the phone edit button is disabled, so only one section can be in edit
		// mode at a time.
		setDarkendBackground();
		phoneNumberHeader.startAnimation(dimViews);
		phoneNumbersInfo.startAnimation(dimViews);
		phoneNumberEditBtn.setEnabled(false);
		phoneNumberEditBtn.setClickable(false);
	}

	/**
	 * Set all of the opacities to 40 percent on the phone number mode
	 */
	private void disableAllOtherViewsExceptEditPhoneNumber() {
		// Same as the name/address case with the roles swapped: the name/address edit button is
		// disabled.
		setDarkendBackground();
		nameAddressHeader.startAnimation(dimViews);
		nameAddressInfo.startAnimation(dimViews);
		nameAddressEditBtn.setEnabled(false);
		nameAddressEditBtn.setClickable(false);
	}

	private void setDarkendBackground() {
		rootView.setBackgroundResource(R.drawable.img_bg_utilities_dark);
	}

	private void setAnimation(AlphaAnimation alpha) {
		// Without fill-after, the views would jump back to their starting opacity when the 400 ms
		// animation ends.
		alpha.setDuration(400);
		alpha.setFillAfter(true);
	}

	private void hideActivityCancelBtn() {
		cancelBtn.setVisibility(View.GONE);
	}

	private void showActivityCancelBtn() {
		cancelBtn.setVisibility(View.VISIBLE);
	}

	private void hidePhoneNumbersEditFields() {
		phoneNumbersInfoEditView.setVisibility(View.GONE);
	}

	private void showPhoneNumbersEditFields() {
		phoneNumbersInfoEditView.setVisibility(View.VISIBLE);
	}

	private void hideNameAddressEditFields() {
		nameAddressInfoEditView.setVisibility(View.GONE);
	}

	private void showNameAddressEditFields() {
		nameAddressInfoEditView.setVisibility(View.VISIBLE);
	}

	private void showNameAddressEditBtns() {
		nameAddressEditView.setVisibility(View.VISIBLE);
	}

	private void hideNameAddressEditBtns() {
		nameAddressEditView.setVisibility(View.GONE);
	}

	private void hidePhoneNumberEditBtns() {
		phoneNumberEditView.setVisibility(View.GONE);
	}

	private void showPhoneNumberEditBtns() {
		phoneNumberEditView.setVisibility(View.VISIBLE);
	}

	private void hideNameAddressInfoText() {
		nameAddressInfo.setVisibility(View.GONE);
	}

	private void showNameAddressInfoText() {
		nameAddressInfo.setVisibility(View.VISIBLE);
	}

	private void hidePhoneNumbersInfoText() {
		phoneNumbersInfo.setVisibility(View.GONE);
	}

	private void showPhoneNumbersInfoText() {
		phoneNumbersInfo.setVisibility(View.VISIBLE);
	}

	private void hideNameAddressHeaderText() {
		nameAddressHeader.setVisibility(View.GONE);
	}

	private void showNameAddressHeaderText() {
		nameAddressHeader.setVisibility(View.VISIBLE);
	}

	private void hidePhoneNumbersHeaderText() {
		phoneNumberHeader.setVisibility(View.GONE);
	}

	private void showPhoneNumbersHeaderText() {
		phoneNumberHeader.setVisibility(View.VISIBLE);
	}

	public void startNextActivity() {
		Intent intent;
		// In the sign-up branch this activity is not finished and stays on the back stack; the
		// other branch finishes it after starting the next screen.
		if (navigatefrom) {

		    resetProgressBar();
			// A store id of -1 leads to the store search. Otherwise a banner that supports loyalty
			// cards, with a card preference of "YES" or "GETONE" in any case, leads to the rewards
			// screen, and every other case leads to the no-card welcome screen.
			if (LocalDb.getStoreId() != -1) {
				if (LocalDb.isBannerSupportLoyaltyCard()
						&& (LocalDb.getLoyaltyCardPreference()
								.equalsIgnoreCase("YES") || LocalDb
								.getLoyaltyCardPreference().equalsIgnoreCase(
										"GETONE"))) {
					intent = new Intent(this, SignUpRewardsActivity.class);
				} else {
					intent = new Intent(this, NoCardWelcomeActivity.class);
				}
			} else {
				intent = new Intent(this, SignupSearchStoreActivity.class);
			}
			intent.putExtra("fromSignUp", true);
			intent.putExtra("navigatedFrom", navigatedFrom);
			startActivity(intent);

		} else {
			// Outside sign-up, a reward card value of "yes" in any case opens the card view;
			// otherwise the rewards screen is opened with fromSignUp set to false.
			if (LocalDb.isRewardCardYes().equalsIgnoreCase("yes")) {
				intent = new Intent(this, MyAccountViewCardActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, SignUpRewardsActivity.class);
				intent.putExtra("fromSignUp", false);
				intent.putExtra("navigatedFrom", navigatedFrom);
				startActivity(intent);
			}
			finish();
		}
	}
	
	private void initiateProgressBar() {
	    saveInfoProgressBar.setIndeterminate(true);
	    // INVISIBLE rather than GONE keeps the confirm button's space in the layout, so nothing
	    // shifts while the progress bar shows.
	    confirmBtn.setVisibility(View.INVISIBLE);
	    saveInfoProgressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        disableTouch();
	}
	
	private void resetProgressBar(){
	    saveInfoProgressBar.setIndeterminate(true);
	    // Reverses initiateProgressBar. It is safe to call again, as startNextActivity does after
	    // the handler has already called it.
	    confirmBtn.setVisibility(View.VISIBLE);
	    saveInfoProgressBar.setVisibility(View.GONE);
	    progressText.setVisibility(View.GONE);
		enableTouch();
	}
	
	private void checkIfFirstNameSet() {
		// Sets the flag only when the text is non-empty and the validator returns 2; in every
		// other case the flag keeps its previous value.
		if ((!"".equals(this.firstNameEditText.getText().toString()))) {
			if (validator.validateFirstLastName(this.firstNameEditText.getText().toString()) == 2) {
				this.firstNameIsValid = true;
			}
		}
	}

	private void checkIfLastNameSet() {
		// Same rule as checkIfFirstNameSet, applied to the last name.
		if ((!"".equals(this.lastNameEditText.getText().toString()))) {
			if (validator.validateFirstLastName(this.lastNameEditText.getText().toString()) == 2) {
				this.lastNameIsValid = true;
			}
		}
	}

}
