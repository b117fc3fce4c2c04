/*
 * Shows and edits the user's email, SMS and direct mail opt-ins, filling each section from LocalDb
 * and sending the chosen choices through UpdateProfileWebService when Save is tapped. Checkbox
 * listeners show or hide each input and refill it from LocalDb. Focus, editor-action and
 * text-change listeners drive the status icons and the validity flags. Save is gated by three
 * fields, emailUsernameIsValid, smsNumberIsValid and valueAddress, and by the "valid" tags on the
 * two EditTexts. When email validation returns 2, the request is deferred until a "QasValidation"
 * local broadcast arrives, and asynchandler then reacts to the service's result code.
 */
package com.ixvito.mobile.android.myaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup_signin.ValidationHelper;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint NewApi warnings are suppressed for the whole activity, which also serves as the click
 * listener for Save, the up button and the banner logo.
 */
@SuppressLint("NewApi")
public class CommunicationPrefActivity extends Activity implements
		View.OnClickListener {

	private Boolean checkDirectMailBool;
	private Boolean checkEmailBool;
	/**
	 * These keys are passed to showCardHelp, which compares them ignoring case to pick the dialog
	 * layout.
	 */
	protected static final String emailEmpty ="empty";
	protected static final String smsEmpty = "sms_empty";
	protected static final String addressEmpty = "address_empty";
	protected static final String TAG = "CommunicationPrefActivity";
	private Button btnSave;
	private CheckBox checkEmail;
	private CheckBox checkSms;
	private CheckBox checkDirectMail;
	AnimationDrawable anim;
	private ImageView progressImg;
	private ImageView clear_sms_text;
	private ImageView clear_email_text;
	private TextView progressText;
	private EditText preferredEmailText;
	private RelativeLayout emailViewLayout;
	/**
	 * Built in onCreate; the focus, editor and Save paths ask it for result codes, and the switch
	 * methods below act only on 1, 2 and 3, leaving state unchanged for any other value.
	 */
	protected ValidationHelper validator;
	private TextView emailErrorText;
	private TextView commPref; 
	private EditText preferredSmsText;
	private RelativeLayout smsViewLayout;
	private TextView txtvwBorder2;
	private TextView txtvwBorder_sms2;
	private TextView txtvwBorder4;
	/**
	 * Loaded once by getValidationIcons at the start of onCreate; inValidIcon is what
	 * displaySmsInvalidIcon and displayEmailInvalidIcon draw.
	 */
	private Drawable validIcon;
	private Drawable inValidIcon;
	/**
	 * One of the three flags Save requires to be true; it is set by the SMS result-code switches
	 * and by displaySmsInvalidIcon.
	 */
	private boolean smsNumberIsValid = false;
	private Button editAddress;
	private TextView firstNameAddress;
	private TextView lastNameAddress;
	private TextView streetAddress;
	private RelativeLayout dir_mail_text_layout;
	private RelativeLayout dir_mail_text_layout1;
	private TextView preferred_dir_mail;
	private TextView zipCodeAddress;
	private LinearLayout directView;
	private LinearLayout smsView;
	
	/**
	 * True when every stored address part passes isStringValid, and forced true whenever direct
	 * mail is unchecked, so an empty address only blocks Save while direct mail is opted in.
	 */
	private boolean valueAddress = false ;
	/**
	 * False means the current email text has not passed validation since it last changed; every
	 * text change clears it, and only the Save skip path or a successful QasValidation broadcast
	 * sets it back to true.
	 */
	Boolean emailIsValid = true;
	/**
	 * Email gate for Save; set by the email result-code switches, by the editor action on empty
	 * input and by the broadcast receiver.
	 */
	private boolean emailUsernameIsValid = false;
	private Handler handler;
	private TextView smsErrorText;
	/**
	 * Cached by updateAddress and read by updateDirectMail and the direct mail listener to fill
	 * the address labels.
	 */
	String firstName;
	String lastName;
	String stAddress;
	String zipCode ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById call below, or every lookup would return
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_commn_preference);
		handler = new Handler();
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutMain);
		TileBackground.fixBackgroundRepeat(parentLayout);
		// The icons are loaded first because later listeners and validators draw inValidIcon.
		getValidationIcons();

		TextView headerText = (TextView) findViewById(R.id.header_text);
		btnSave = (Button) findViewById(R.id.btnSave);
		Button upActionBtn = (Button) findViewById(R.id.up_action);
		upActionBtn.setVisibility(View.VISIBLE);
		emailViewLayout = (RelativeLayout) findViewById(R.id.email_text_layout);
		checkEmail = (CheckBox) findViewById(R.id.chk_email);
		checkDirectMail = (CheckBox) findViewById(R.id.chk_directmail);

	
		progressImg = (ImageView) findViewById(R.id.progress_indicator);
		progressText = (TextView) findViewById(R.id.progress_indicator_text);
		preferredEmailText = (EditText) findViewById(R.id.preferred_email);
		
		emailErrorText = (TextView) findViewById(R.id.email_error_text);
		commPref = (TextView) findViewById(R.id.comm_pref);
		txtvwBorder2 = (TextView) findViewById(R.id.txtvwBorder2);
		progressText.setTextColor(Color.parseColor("#666666"));
		checkSms = (CheckBox) findViewById(R.id.chk_sms);
		preferredSmsText = (EditText) findViewById(R.id.preferred_sms);
		
		/**
		 * Direct mail View Code starts here
		 */
		editAddress = (Button)findViewById(R.id.btnEdit);
		firstNameAddress = (TextView)findViewById(R.id.preferred_dir_mail_first_name);
		lastNameAddress = (TextView)findViewById(R.id.preferred_dir_mail_last_name);
		streetAddress = (TextView)findViewById(R.id.preferred_dir_mail_addrs);
		zipCodeAddress = (TextView)findViewById(R.id.preferred_dir_mail_zip);
	
		/**
		 * Display error notice outlet
		 */
		 smsErrorText = (TextView) findViewById(R.id.sms_error_text);
		
		/**
		 * Relative Layout for checking visibility for SMS 
		 */
		smsViewLayout = (RelativeLayout) findViewById(R.id.sms_text_layout);
		
		/**
		 * Border between SMS 
		 */
		txtvwBorder_sms2 =(TextView) findViewById(R.id.txtvwBorder_sms2);
		
		/**
		 * Border between Direct Mail
		 */
		txtvwBorder4 =(TextView) findViewById(R.id.txtvwBorder4);
		dir_mail_text_layout =(RelativeLayout) findViewById(R.id.dir_mail_text_layout);
		dir_mail_text_layout1 =(RelativeLayout) findViewById(R.id.dir_mail_text_layout1);
		preferred_dir_mail = (TextView) findViewById(R.id.preferred_dir_mail);
		
		
		/**
		 * Hide and show drawable icon for email, sms
		 */
		clear_email_text = (ImageView) findViewById(R.id.clear_email_btn);
		clear_sms_text = (ImageView) findViewById(R.id.clear_sms_btn);
		directView = (LinearLayout) findViewById(R.id.layout_domain_email);
		smsView = (LinearLayout) findViewById(R.id.layout_sms);
		// Relies on directView and smsView found just above; it hides the direct mail and SMS
		// sections according to LocalDb flags.
		displayCommunicationPreferences();
		
		// Caps the phone field at 14 characters; a 10-digit number formatted as "(555) 123-4567"
		// is exactly 14.
		int maxLength = 14;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		preferredSmsText.setFilters(FilterArray);
		// Computes valueAddress now, so a Save made before any direct mail toggle already reflects
		// the stored address.
		updateAddress();

		/**
		 * Within the email text view clear or remove text button
		 * onClick Listener for removing input email. 
		 */
		clear_email_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the email watcher is attached, clearing the text marks the email as
				// unvalidated with the tag "clear".
				preferredEmailText.setText("");
			}
		});

		/**
		 * Within the sms text view clear or remove text button
		 * onClick Listener for removing input sms.
		 */
		clear_sms_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preferredSmsText.setText("");	
			}
		});
		
		/**
		 * Start methods to validate mobile numbers and opt in or out of direct mail
		 */
		startMobileNumberValidator();
		startDirectMail();
		// Appends the app name and " ?" to the layout text; this runs once per onCreate.
		String communicationsPref = commPref.getText().toString() + getResources().getString(R.string.app_name)+" ?";
		commPref.setText(communicationsPref);
		
		/**
		 * onCheckedChangeListener for Opting in and out of email
		 */
			checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Checking the box reveals the field and reloads the stored email, discarding any
				// text typed earlier.
				if (isChecked) {
					
					txtvwBorder2.setVisibility(View.INVISIBLE);
					emailViewLayout.setVisibility(RelativeLayout.VISIBLE);
					String emailId = LocalDb.getEmailId();
					// After onCreate has attached onEmailTextChanged, this setText sets
					// emailIsValid false and the tag "clear". The tag is put back to "valid" next,
					// but emailIsValid stays false, so Save still calls validateEmailInput.
					preferredEmailText.setText(emailId);
					// Email should always be valid.
					preferredEmailText.setTag("valid");
					FlurryTrackerHelper.onEmailPrefTap("Email off");
				} else {
					txtvwBorder2.setVisibility(View.VISIBLE);
					// Unchecking hides the field but still resets its text to the stored email, so
					// the hidden value matches LocalDb.
					emailViewLayout.setVisibility(RelativeLayout.GONE);
					preferredEmailText.setText(LocalDb.getEmailId());
					// Email should always be valid.
					preferredEmailText.setTag("valid");
					clearEmailIcons();
					FlurryTrackerHelper.onEmailPrefTap("Email on");
				}
			}
		});
		
		/**
		 * onCheckedChangeListener for Opting in and out of SMS
		 */
		checkSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					txtvwBorder_sms2.setVisibility(View.INVISIBLE);
					smsViewLayout.setVisibility(RelativeLayout.VISIBLE);
					// Reloads the stored mobile number, formatted, discarding any typed edits, and
					// marks it valid.
					preferredSmsText.setText(PhoneNumberUtils.formatNumber(LocalDb.getMobilePhone())); 
					// SMS should always be valid.
					preferredSmsText.setTag("valid");
				} else { 
					txtvwBorder_sms2.setVisibility(View.VISIBLE);
					smsViewLayout.setVisibility(RelativeLayout.GONE);
					// SMS should always be valid.
					preferredSmsText.setText(PhoneNumberUtils.formatNumber(LocalDb.getMobilePhone())); 
					preferredSmsText.setTag("valid");
					clearSmsIcons();
				}

			}
		});
		
		headerText.setText("Communication Preferences");
		// Fires the email listener set above if this changes the box; the direct mail and SMS
		// boxes below behave the same way.
		checkEmail.setChecked(LocalDb.isEmailSubscribed());
		LocalDb.isAcceptEmailSubscribd();
		
		/**
		 * Set default state of the direct mail check box.
		 */
		if(LocalDb.getDirectMail().equalsIgnoreCase("true") ){
				checkDirectMail.setChecked(LocalDb.isAcceptEmailSubscribd());
		}else{
				checkDirectMail.setChecked(false);
		}
		
		checkSms.setChecked(LocalDb.isAcceptSMS());

		// The validator must exist before the focus and editor listeners below can fire.
		validator = new ValidationHelper(this);
		// These repeat the show/hide and refill work directly, which covers boxes whose setChecked
		// call did not change their state and so fired no listener.
		validateEmailView();
		validateSmsView();

		btnSave.setOnClickListener(this);
		upActionBtn.setOnClickListener(this);
		findViewById(R.id.imgBannerLogo).setOnClickListener(this);
		

		/**
		 * Set default email valid tag. Just in case editText view is not selected.
		 */
		preferredEmailText.setTag("valid");
		
		/**
		 * Email validation listener here
		 */
		preferredEmailText.addTextChangedListener(onEmailTextChanged);
		
		
		/**
		 * Phone number formatting listener
		 */
		preferredSmsText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
	
		/**
		 * onClick Listener for edit mailing address.
		 */
		
		preferred_dir_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the address editor; onResume re-reads the address from LocalDb when the
				// user returns.
				Intent commIntent = new Intent(CommunicationPrefActivity.this , CommPrefEditAddressActivity.class);
				CommunicationPrefActivity.this.startActivity(commIntent);
				CommunicationPrefActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				
			}
		});
		
			
		/**
		 * onClick Listener for edit mailing address.
		 */
		editAddress.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Associate users get the associate notice dialog instead of the address editor.
				if(LocalDb.isAssociateUser()){
					showCardHelp(Associate); 
				}else{
				Intent commIntent = new Intent(CommunicationPrefActivity.this , CommPrefEditAddressActivity.class);
				CommunicationPrefActivity.this.startActivity(commIntent);
				CommunicationPrefActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		}); 
		
		/**
		 * onEditorActionListener for validating the entered email
		 */
		preferredEmailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String emailId = preferredEmailText.getText().toString();
				
				// An empty field on an editor action marks the email as an error, draws the
				// invalid icon (which also sets emailIsValid false) and shows the email-required
				// dialog.
				boolean isEmpty = TextUtils.isEmpty(emailId);
				if(isEmpty){
					emailUsernameIsValid = false;
					preferredEmailText.setTag("error");
					clearEmailIcons();
					hideClearEmailButton();
					displayEmailInvalidIcon();
					showCardHelp(emailEmpty);
				}else {
					boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(emailId).matches();
					if(isEmailValid){
						// Only text changed since its last successful check is sent to the local
						// validator.
						if(!emailIsValid  ){
							int validatorResponse = validator.validateEmailLocalInput(emailId);
							setUsernameEditTextIcons(validatorResponse);		
						}
					}else{
						clearEmailIcons();
						hideClearEmailButton();
						displayEmailInvalidIcon();
						displayEmailBlankErrorNotice();
					} 			 			 			
				}
				// Returning false lets the keyboard's default handling of the action still run.
				return false;
			}
		});
		
		
		/*email focus Listener to determine when to show the drawable x*/
		preferredEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, non-empty text is validated locally every time, regardless of
				// emailIsValid; empty text gets the invalid icon and the timed notice.
				if(!hasFocus){
					hideEmailKeyboard();
					hideClearEmailButton();
					if(!"".equals(preferredEmailText.getText().toString())){
						int validatorResponse = validator.validateEmailLocalInput(preferredEmailText.getText().toString());
						setUsernameEditTextIcons(validatorResponse);
					}else{
						clearEmailIcons();
						hideClearEmailButton();
						displayEmailInvalidIcon();
						displayEmailBlankErrorNotice();
					} 						 

				}else{
					// On gaining focus, the status icon is removed and the clear button is shown
					// while the user edits.
					clearEmailIcons();
					displayClearEmailButton();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The address is re-read only when direct mail is checked, which picks up changes saved by
		// the address editor; updateDirectMail then redraws, and when the box is unchecked it sets
		// valueAddress true.
		if(checkDirectMail.isChecked() == true){
			updateAddress();
		}
			updateDirectMail(checkDirectMail.isChecked());
	}

	
	/**
	 * Reads the name and address from LocalDb on each call. valueAddress becomes true only if all
	 * six parts pass isStringValid; for example, an empty city makes it false even though the
	 * combined zipCode text is non-empty.
	 */
	public void updateAddress(){
		firstName = LocalDb.getFirstName();
		lastName = LocalDb.getLastName();
		stAddress = LocalDb.getaddress();
		// zipCode always contains ", ", so isStringValid never rejects it; for example "Eden, MN
		// 55344". Missing parts show up as text, such as "null, null null". City, state and zip
		// code are therefore checked separately.
		zipCode = LocalDb.getCity()+", "+LocalDb.getState() +" " + LocalDb.getZipcode();
	
		valueAddress = isStringValid(firstName) &&
				isStringValid(lastName) &&
				isStringValid(stAddress) &&
				isStringValid(LocalDb.getCity()) &&
				isStringValid(LocalDb.getState()) &&
				isStringValid(LocalDb.getZipcode());
	}

	/**
	 * Rejects null, "" and "null" in any case, such as "NULL"; there is no trimming, so " "
	 * passes.
	 */
	private boolean isStringValid(String string)
	{
		return string != null && !string.equalsIgnoreCase("") && !string.equalsIgnoreCase("null");
	}
	
	/**
	 * 
	 * Display communication Preference
	 */
	private void displayCommunicationPreferences(){
		
		//Display direct mail communication preference
		if(LocalDb.getDirectMail().equalsIgnoreCase("true")){
			// Shown only when the stored direct mail flag equals "true" ignoring case, such as
			// "TRUE"; the SMS section follows the static LocalDb.displaySms flag.
			directView.setVisibility(LinearLayout.VISIBLE);
		}else{
			directView.setVisibility(LinearLayout.GONE);		  
		}
		
		//Display Sms communication preference
		if(LocalDb.displaySms){
			smsView.setVisibility(LinearLayout.VISIBLE);
		}else{
			smsView.setVisibility(LinearLayout.GONE);
		}
	}
	
	
/**
 * Redraws the direct mail section from the cached address fields without re-reading LocalDb, so
 * callers run updateAddress first when fresh data is needed. The condition below reduces to
 * isChecked.
 */
public void updateDirectMail(boolean isChecked){
	
		if (isChecked && (true == isChecked)) {
			txtvwBorder4.setVisibility(View.INVISIBLE);
			// With an incomplete address, the entry layout is shown in place of the filled address
			// layout.
			if(!valueAddress){
				dir_mail_text_layout.setVisibility(RelativeLayout.VISIBLE);
				dir_mail_text_layout1.setVisibility(RelativeLayout.GONE);
			}
			else{
				dir_mail_text_layout1.setVisibility(RelativeLayout.VISIBLE);	
				dir_mail_text_layout.setVisibility(RelativeLayout.GONE);

				// firstName and the fields below are non-null here because valueAddress is true
				// only when isStringValid rejected null for each of them.
				if(!firstName.equalsIgnoreCase("")&&!firstName.equalsIgnoreCase("null")){
					firstNameAddress.setText(firstName);
				}else{
					firstNameAddress.setText("First Name");
				}
				
				if(!lastName.equalsIgnoreCase("")&&!lastName.equalsIgnoreCase("null")){
					lastNameAddress.setText(lastName);
				}else{
					lastNameAddress.setText("Last Name");	
				}
				if(!stAddress.equalsIgnoreCase("")&&!stAddress.equalsIgnoreCase("null")){
					streetAddress.setText(stAddress);
				}else{
					streetAddress.setText("Street Address");	
				}
				if(!zipCode.equalsIgnoreCase("")&&!zipCode.equalsIgnoreCase("null")){
					zipCodeAddress.setText(zipCode);
				}else{
					zipCodeAddress.setText("Zip Code");
				}
			}
		} else {
			// With direct mail off, no address is required, so this gate is opened for Save.
			valueAddress = true;
			txtvwBorder4.setVisibility(View.VISIBLE);
			dir_mail_text_layout.setVisibility(RelativeLayout.GONE);
			dir_mail_text_layout1.setVisibility(RelativeLayout.GONE);
		
		}

}	


/**
 * 
 * Start Direct Mail Toggle
 */
public void startDirectMail(){
	// Mirrors updateDirectMail but first calls updateAddress, so toggling direct mail on always
	// shows the latest stored address.
	checkDirectMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked && (true == isChecked)) {
					txtvwBorder4.setVisibility(View.INVISIBLE);
					updateAddress();
					if(!valueAddress){
						dir_mail_text_layout.setVisibility(RelativeLayout.VISIBLE);
						dir_mail_text_layout1.setVisibility(RelativeLayout.GONE);
					}
					else{
						dir_mail_text_layout1.setVisibility(RelativeLayout.VISIBLE);	
						dir_mail_text_layout.setVisibility(RelativeLayout.GONE);

						if(!firstName.equalsIgnoreCase("")&&!firstName.equalsIgnoreCase("null")){
							firstNameAddress.setText(firstName);
						}else{
							firstNameAddress.setText("First Name");
						}

						if(!lastName.equalsIgnoreCase("")&&!lastName.equalsIgnoreCase("null")){
							lastNameAddress.setText(lastName);
						}else{
							lastNameAddress.setText("Last Name");	
						}
						if(!stAddress.equalsIgnoreCase("")&&!stAddress.equalsIgnoreCase("null")){
							streetAddress.setText(stAddress);
						}else{
							streetAddress.setText("Street Address");	
						}
						if(!zipCode.equalsIgnoreCase("")&&!zipCode.equalsIgnoreCase("null")){
							zipCodeAddress.setText(zipCode);
						}else{
							zipCodeAddress.setText("Zip Code");
						}
					}
				} else {
					valueAddress = true;
					txtvwBorder4.setVisibility(View.VISIBLE);
					dir_mail_text_layout.setVisibility(RelativeLayout.GONE);
					dir_mail_text_layout1.setVisibility(RelativeLayout.GONE);
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
			case R.id.btnSave: { 			
				// The tag is read before clearFocus runs below, so it reflects the state before
				// focus-loss validation.
				String emailId = (String) preferredEmailText.getTag();
				String emailText =  preferredEmailText.getText().toString();
				String smsText = preferredSmsText.getText().toString();
				boolean isQASServiceIntiated = false;	
				// If a field is focused, clearing focus fires its focus listener, which can re-run
				// local validation and change the flags and icons before the checks below.
				preferredSmsText.clearFocus();
				preferredEmailText.clearFocus();
			
				/* alert dialog opens if no direct mailer is provided when opting in for it. */
				if (!valueAddress) {
					showCardHelp(addressEmpty);
				}

				// The email is checked again only when it is opted in, visible and changed since
				// it was last accepted; otherwise both email flags are forced true.
				if(checkEmail.isChecked() == true && emailViewLayout.getVisibility() == RelativeLayout.VISIBLE  && !emailIsValid){
					int validatorResponse = validator.validateEmailInput(emailText);
					// Result 2 from validateEmailInput means submission waits for the
					// QasValidation broadcast, which sends the request while the progress image is
					// visible.
					if(validatorResponse == 2){
						isQASServiceIntiated = true; 
					}
					setUsernameEditTextError(validatorResponse);
				}else{
					emailIsValid = true;
					emailUsernameIsValid = true;
				}

				// The phone is validated only when SMS is checked, both SMS containers are visible
				// and the number is not already marked valid; otherwise it is treated as valid.
				if( checkSms.isChecked() == true && smsViewLayout.getVisibility() == RelativeLayout.VISIBLE  && smsNumberIsValid != true  && smsView.getVisibility()==LinearLayout.VISIBLE){
					int mobileValidateResponse = validator.validatePhoneNumber(smsText);
					setSMSEditTextError(mobileValidateResponse);
			}else{
					smsNumberIsValid = true;
				}

				// Example: a changed email gets code 2, so emailUsernameIsValid becomes true and
				// the progress bar shows, but no request is sent here; a true broadcast then calls
				// updateCommunicationPref.
				if(emailUsernameIsValid == true && smsNumberIsValid == true && valueAddress == true){
					setProgressBar();
					if(!isQASServiceIntiated){
						updateCommunicationPref();	
					}
				}
			}
			break;
		
			case R.id.up_action:
			case R.id.imgBannerLogo:
				// Up and the banner logo both close the screen with the reverse slide animation.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
			}
		
	}

	/**
	 * 
	 * Validate sms view
	 */

	private void validateSmsView() {
		// Startup and network-error counterpart of the SMS checkbox listener, driven by the stored
		// opt-in instead of the box.
		if (LocalDb.isAcceptSMS()) {			
			txtvwBorder_sms2.setVisibility(View.INVISIBLE);
			smsViewLayout.setVisibility(RelativeLayout.VISIBLE);
			preferredSmsText.setText(PhoneNumberUtils.formatNumber(LocalDb.getMobilePhone())); 
			// SMS should always be valid.
			preferredSmsText.setTag("valid");
		} else { 
			txtvwBorder_sms2.setVisibility(View.VISIBLE);
			smsViewLayout.setVisibility(RelativeLayout.GONE);
			// SMS should always be valid.
			preferredSmsText.setText(PhoneNumberUtils.formatNumber(LocalDb.getMobilePhone())); 
			preferredSmsText.setTag("valid");
		}
	}
	/**
	 * Shows the email notice and schedules it to hide after 2000 ms.
	 */
	protected void displayEmailBlankErrorNotice(){
		emailErrorText.setVisibility(View.VISIBLE);
		fadeOutEmailInvalidErrorNotice();
	}

	private void hideSmsKeyboard(){
		// Hides the soft keyboard using the SMS field's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(preferredSmsText.getWindowToken(), 0);
	}

	private void hideEmailKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(preferredEmailText.getWindowToken(), 0);
	}

	private void displayClearSmsButton(){
		clear_sms_text.setVisibility(View.VISIBLE);
	}

	private void displayClearEmailButton(){
		clear_email_text.setVisibility(View.VISIBLE);
	}

/* =============================== Validation Methods ====================================*/

	/*Validator on PreferredPhoneText for onfocus state*/
	public void startMobileNumberValidator(){
		preferredSmsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Non-digits are stripped before counting, so "(555) 123-4567" becomes
				// "5551234567", which has 10 digits.
				String smsText =  preferredSmsText.getText().toString().replaceAll("\\D+","");
				if(!hasFocus){
					hideSmsKeyboard();
					hideClearSmsButton();
					// When SMS is unchecked, losing focus leaves the icons and flags untouched.
					if(checkSms.isChecked()){
						// Exactly 10 digits are required before the validator is consulted; 9 or
						// 11 digits get the error notice and the invalid icon, which also sets
						// smsNumberIsValid false.
						if(!"".equals(preferredSmsText.getText().toString()) && smsText.length() == 10){
							int validatorResponse = validator.validatePhoneNumber(preferredSmsText.getText().toString());
							setSmsEditTextIcons(validatorResponse);
						}else{
							clearSmsIcons();
							hideClearSmsButton();
							displaySmsErrorNotice();
							displaySmsInvalidIcon();
						}
					}

				}else{
					clearSmsIcons();
					displayClearSmsButton();
				}
			}
		});
	}

	private void clearSmsIcons(){
		// Passing null for all four positions removes any status icon.
		preferredSmsText.setCompoundDrawables(null, null, null, null);
	}

	private void clearEmailIcons(){
		preferredEmailText.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Besides drawing the icon, this clears smsNumberIsValid, so Save validates the number again.
	 */
	public void displaySmsInvalidIcon(){
		smsNumberIsValid = false;
		preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(null, null, inValidIcon, null);
	}

	/**
	 * Besides drawing the icon, this clears emailIsValid, so the next Save or editor action
	 * revalidates the email.
	 */
	public void displayEmailInvalidIcon(){
		emailIsValid = false;
		preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(null, null, inValidIcon, null);
	}

	private void hideClearSmsButton(){
		clear_sms_text.setVisibility(View.GONE);
	}

	private void hideClearEmailButton(){
		clear_email_text.setVisibility(View.GONE);
	}

	private void getValidationIcons(){
		validIcon = getResources().getDrawable(R.drawable.icn_valid);
		inValidIcon = getResources().getDrawable(R.drawable.icn_invalid);
	}

	protected void displaySmsErrorNotice(){
		smsErrorText.setVisibility(View.VISIBLE);
		fadeOutSmsInvalidErrorNotice();
	}

	/**
	 * Startup and network-error counterpart of the email checkbox listener, driven by
	 * LocalDb.isEmailSubscribed. Both branches reload the stored email and mark it valid.
	 */
	private void validateEmailView() {
		if (LocalDb.isEmailSubscribed()) {
			txtvwBorder2.setVisibility(View.INVISIBLE);
				emailViewLayout.setVisibility(RelativeLayout.VISIBLE);

				preferredEmailText.setText(LocalDb.getEmailId());
				// Email should always be valid.
				preferredEmailText.setTag("valid");
		} else {
			txtvwBorder2.setVisibility(View.VISIBLE);
			emailViewLayout.setVisibility(RelativeLayout.GONE);
			preferredEmailText.setText(LocalDb.getEmailId());
			// Email should always be valid.
			preferredEmailText.setTag("valid");
		}
	}

	/**
	 * Builds a looping five-frame animation lasting 100+200+300+400+500 = 1500 ms per cycle. Save
	 * is hidden while it runs so it cannot be tapped again. Each call replaces anim, which
	 * resetProgressBar later stops.
	 */
	private void setProgressBar() {
		anim = new AnimationDrawable();
		progressImg.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.INVISIBLE);

		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.progressbar_indeterminate_bbbbbb_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.progressbar_indeterminate_bbbbbb_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.progressbar_indeterminate_bbbbbb_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.progressbar_indeterminate_bbbbbb_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(
				R.drawable.progressbar_indeterminate_bbbbbb_8);

		anim.addFrame(frame1, 100);
		anim.addFrame(frame2, 200);
		anim.addFrame(frame3, 300);
		anim.addFrame(frame4, 400);
		anim.addFrame(frame5, 500);

		anim.setOneShot(false);
		progressImg.setBackgroundDrawable(anim);
		anim.start();
	}

	/**
	 * Requires anim to have been set by setProgressBar; the broadcast receiver checks for null
	 * before calling this.
	 */
	private void resetProgressBar() {
		progressImg.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		anim.stop();
		btnSave.setVisibility(View.VISIBLE);
	}
	/**
	 * 	 Communication preference web service call to update the services.
	 */
	private void updateCommunicationPref() {
		String tag = (String) preferredEmailText.getTag();
		
		String smsTag = (String) preferredSmsText.getTag();
		
		// Both tags must be "valid"; a "clear" tag from an unvalidated edit or an "error" tag
		// means no request is sent.
		if (tag.equalsIgnoreCase("valid") && smsTag.equalsIgnoreCase("valid")) {
			// The checkboxes stay disabled until asynchandler re-enables them when the response
			// arrives.
			checkDirectMail.setEnabled(false);
			checkEmail.setEnabled(false);
			checkSms.setEnabled(false);
			preferredSmsText.setBackgroundResource(R.drawable.textfield_default);
			preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			preferredSmsText.setTag("valid");
			preferredEmailText.setBackgroundResource(R.drawable.textfield_default);
			preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			preferredEmailText.setTag("valid");

			try {
				JSONObject obj = new JSONObject();
				try {
				
					// Each opt-in is sent as "Y" or "N". The email address is included only when
					// email is checked, and the phone number only when SMS is checked, keyed as
					// homePhone or mobilePhone depending on isIndependentBanner.
					String status = "N";
					if(checkEmail.isChecked()){
						status = "Y";
						obj.put("emailAddress", preferredEmailText.getText().toString().trim());
					}
					obj.put("acceptEmail", status);
					
					status = "N";
					if(checkDirectMail.isChecked()){
						status = "Y";
					}
					obj.put("acceptMail", status);
					
					status = "N";
					if(checkSms.isChecked()){
						status = "Y";
						if(LocalDb.isIndependentBanner()){
							obj.put("homePhone", preferredSmsText.getText().toString().trim());
						}else{
							obj.put("mobilePhone", preferredSmsText.getText().toString().trim());
						}
					}
					obj.put("acceptSms", status);
				
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				JSONObject updateParameters = new JSONObject();
				try 
				{
					// The payload is nested as, for example,
					// {"updateParameters":{"acceptEmail":"N","acceptMail":"Y","acceptSms":"N"}}.
					updateParameters.put("updateParameters", obj);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				// The result comes back to asynchandler as a Message whose what field holds the
				// response code.
				UpdateProfileWebService.requestUpdate(asynchandler, getApplicationContext(), LocalDb.getCardNumber(),updateParameters);

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	protected static final String  Associate = "associate";
	/**
	 * Picks the layout by key: Associate gives the associate notice; any other key starts with
	 * dialog_help_new, and the three known keys replace it with their own layout. Each layout must
	 * contain close_btn. The window background is transparent, and the dialog closes only through
	 * that button.
	 */
	private void showCardHelp(String response) {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		 
		View view = null;
		if(response.equalsIgnoreCase(Associate)){
			view = getLayoutInflater().inflate(R.layout.dialog_associate_notice, null);
		}else{
			view = getLayoutInflater().inflate(R.layout.dialog_help_new, null);
		}
		if(response.equalsIgnoreCase(emailEmpty)){
			view = getLayoutInflater().inflate(R.layout.dialog_comm_email_required, null);

		}
		if(response.equalsIgnoreCase(smsEmpty)){
			view = getLayoutInflater().inflate(R.layout.dialog_comm_sms_req, null);

		}
		
		if(response.equalsIgnoreCase(addressEmpty)){
			view = getLayoutInflater().inflate(R.layout.dialog_comm_direct_mail_req, null);
		}
		
		
		if (view != null) {
			
			Button btnCancel = (Button) view.findViewById(R.id.close_btn);

			dialog.setContentView(view);

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false); // prevents the dialog box from
			// disappearing when touched outside the
			// dialog box
			dialog.show();
		}
	}

	/**
	 * Used on focus loss. Codes 1 and 3 both set the tag to "error", draw the invalid icon and
	 * show the timed SMS notice; 2 marks the number valid with the valid icon.
	 */
	private void setSmsEditTextIcons(int response){
		switch(response){
		case 1: /* invalid error*/
			smsNumberIsValid = false;
			preferredSmsText.setTag("error");
			preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
			smsErrorText.setVisibility(View.VISIBLE);
			displaySmsErrorNotice();
			fadeOutSmsInvalidErrorNotice();
			break;
		case 2: /* valid*/
			preferredSmsText.setTag("valid");
			smsNumberIsValid = true;
			preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
			break;
		case 3: /*Length is invalid*/
			preferredSmsText.setTag("error");
			smsNumberIsValid = false;
			preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
			smsErrorText.setVisibility(View.VISIBLE);
			displaySmsErrorNotice();
			fadeOutSmsInvalidErrorNotice();
			break;
		}
	}

	/**
	 * Used on Save. Code 1 shows the SMS-required dialog, 2 marks the number valid, and 3 only
	 * sets the error tag and clears the flag, with no dialog or icon.
	 */
	private void setSMSEditTextError(int response){
		switch(response){
		case 1: /* empty*/
			smsNumberIsValid = false;
			showCardHelp(smsEmpty);
			break;
		case 2: /* valid*/
			preferredSmsText.setTag("valid");
			smsNumberIsValid = true;
			preferredSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
			break;
		case 3: /*Length is invalid*/
			preferredSmsText.setTag("error");
			smsNumberIsValid = false;
			break;
		}
	}
	/**
	 * Used on focus loss and editor actions. Code 1 shows the email-required dialog, 3 shows the
	 * timed inline notice, and both draw the invalid icon; 2 clears the icons and accepts the
	 * email.
	 */
	private void setUsernameEditTextIcons(int response){
		switch(response){
		case 1: /*empty error*/
			emailUsernameIsValid = false;
			preferredEmailText.setTag("error");
			clearEmailIcons();
			hideClearEmailButton();
			preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
			showCardHelp(emailEmpty);
			break;
		case 2: /*valid*/
			preferredEmailText.setTag("valid");
			emailUsernameIsValid = true;
			clearEmailIcons();
			hideClearEmailButton();
			break;
		case 3: /*invalid*/
			preferredEmailText.setTag("error");
			emailUsernameIsValid = false;
			clearEmailIcons();
			hideClearEmailButton();
			preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
			emailErrorText.setVisibility(View.VISIBLE);
			fadeOutEmailInvalidErrorNotice();
			break;
		}
	}

	/**
	 * Used on Save. Codes 1 and 3 both show the email-required dialog without an icon, while 2
	 * accepts the email and clears the icons.
	 */
	private void setUsernameEditTextError(int response){
		switch(response){
		case 1: /*empty error*/
			emailUsernameIsValid = false;
			preferredEmailText.setTag("error");
			clearEmailIcons();
			hideClearEmailButton();
			showCardHelp(emailEmpty);
			break;
		case 2: /*valid*/
			preferredEmailText.setTag("valid");
			emailUsernameIsValid = true;
			clearEmailIcons();
			hideClearEmailButton();

			break;
		case 3: /*invalid*/
			preferredEmailText.setTag("error");
			emailUsernameIsValid = false;
			clearEmailIcons();
			hideClearEmailButton();
			showCardHelp(emailEmpty);

			break;
		}
	}

	/**
	 * Unlike the focus listener, this does not check for 10 digits before calling the validator.
	 */
	public void validateMobileNumber(){
		if(!"".equals(preferredSmsText.getText().toString())){

			int validatorResponse = validator.validatePhoneNumber(preferredSmsText.getText().toString());
			setSmsEditTextIcons(validatorResponse);
		}else{
			displaySmsErrorNotice();
		} 		 			
	}
	
	/**
	 * Differs from the editor action in using validateEmailInput, the call that can return 2 and
	 * lead to a QasValidation broadcast.
	 */
	public void validateEmail(){
		if(preferredEmailText.getText().length() > 0){
			 String emailId = preferredEmailText.getText().toString();
				boolean isEmpty = TextUtils.isEmpty(emailId);
			if(isEmpty){
				clearEmailIcons();
				hideClearEmailButton();
				displayEmailInvalidIcon();
				showCardHelp(emailEmpty);
			}else{
				boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(emailId).matches();
				  
				if(isEmailValid){
					if(!emailIsValid ){
						int validatorResponse = validator.validateEmailInput(emailId);
						setUsernameEditTextIcons(validatorResponse);		
					}
				}else{
						clearEmailIcons();
						hideClearEmailButton();
						displayEmailInvalidIcon();
						displayEmailBlankErrorNotice();
					} 	
			}						 										
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered only between onStart and onStop, so a QasValidation result
		// sent while the screen is stopped is not delivered here.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("QasValidation");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiver, intentFilter);
	}
	
	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored once the email is already valid, so a second result for the
			// same text has no effect.
			if(!emailIsValid){

				if (intent.getAction().equalsIgnoreCase("QasValidation")) {
					// A broadcast without the "validation" extra counts as a failed validation.
					emailIsValid = intent
							.getBooleanExtra("validation", false);
					if (emailIsValid) {		
						preferredEmailText.setTag("valid");
						emailUsernameIsValid = true;
						preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
						// The progress image is visible only while Save is waiting on this result,
						// so the request is sent only then.
						if (progressImg.getVisibility() == View.VISIBLE) {
							updateCommunicationPref();
						}
					}else {
						// anim is null until Save has run once, which is why this check comes
						// first.
						if(anim != null){
							resetProgressBar();
						}
						preferredEmailText.setTag("error");
						emailUsernameIsValid = false;
						preferredEmailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
						emailErrorText.setVisibility(View.VISIBLE);
						fadeOutEmailInvalidErrorNotice();
					}
				}
			}
		}
	};
	
	/*
	 * Email validation textchangedlistener */									 
	TextWatcher onEmailTextChanged = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any change, including a programmatic setText, marks the email as unvalidated and
			// sets the tag to "clear", which blocks updateCommunicationPref until the email is
			// validated again.
			emailIsValid = false;
			emailErrorText.setVisibility(View.GONE);
			preferredEmailText.setBackgroundResource(R.drawable.textfield_activated);
			preferredEmailText.setTag("clear");
		}	
	};	

	protected void fadeOutEmailInvalidErrorNotice(){
		final long fadeOutTime = 2000;
		// Each call posts its own hide, so if the notice is shown again within 2000 ms, the
		// earlier pending hide can remove it sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				emailErrorText.setVisibility(View.GONE);
			}
		}, fadeOutTime);
	}          
	
	protected void fadeOutSmsInvalidErrorNotice(){
		final long fadeOutTime = 2000;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				smsErrorText.setVisibility(View.GONE);
			}
		}, fadeOutTime);
	}   
	
	
	
	/**
	 * Remove error drawable resource after a period of time has passed.
	 * Also, if required, perform a button activation afterwards. 
	 * @param errorView: the edit text that needs to have error removed
	 * @param btnClick: whether or not a btnClick should result afterwards.
	 */
	public void hideValidatorVisibility(final View errorView, final boolean btnClick){
		// A one-shot, non-daemon Timer fires after 5000 ms and cancels itself so its thread ends.
		// The UI work is moved to the main thread with runOnUiThread, and any exception there,
		// such as errorView not being a TextView, is swallowed.
		final Timer t = new Timer(false);
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							((TextView) errorView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							if(btnClick){
								updateCommunicationPref();
							}
						}catch(Exception ex){}
					}
				});
			}}, 5000);
	}
	
	/* =============================== DWS Updating Methods ====================================*/
	
	  protected Handler asynchandler = new Handler(){
	        
	        @Override
	        public void handleMessage(Message msg){
	            
	        	resetProgressBar();
	        	checkDirectMail.setEnabled(true);
	        	checkEmail.setEnabled(true);
	        	checkSms.setEnabled(true);
	            switch(msg.what){
	            
	            case 100: /* update succeeded */
	            	// Code 100 closes the screen.
	            	finish();
	                break;
	                
	            case 301:
	            	/* Hide progress bar, display alert showing error. */
					String text = msg.getData().getString("faultMsg");
					Utils.showAlert(CommunicationPrefActivity.this, text);
					break;
					
				case 47: /* network error: restore the stored preferences */
					Toast.makeText(getApplicationContext(), "Network Error, Please Try Again", Toast.LENGTH_LONG).show();
					
					// Resetting the boxes fires their listeners, which refill the fields from
					// LocalDb and drop the user's edits; validateEmailView and validateSmsView
					// cover boxes whose state did not change.
					checkEmail.setChecked(LocalDb.isEmailSubscribed());
					LocalDb.isAcceptEmailSubscribd();
					if(LocalDb.getDirectMail().equalsIgnoreCase("true") ){
							checkDirectMail.setChecked(LocalDb.isAcceptEmailSubscribd());
					}else{
							checkDirectMail.setChecked(false);
					}
					
					checkSms.setChecked(LocalDb.isAcceptSMS());
					
					validateEmailView();
					validateSmsView();
					break;

				// Codes 954 and 952 show fixed alert texts from string resources.
				case 954:
					Utils.showAlert(CommunicationPrefActivity.this, getString(R.string.phone_no_in_use));	
					break;						
					
				case 952:
					Utils.showAlert(CommunicationPrefActivity.this, getString(R.string.technical_problem));
					break;

		        default:
		            break;
	            }
	        }
		};
}
