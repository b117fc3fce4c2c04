/*
 * Collects the last four digits of a phone number, a pharmacy number and a prescription number,
 * either typed or read from a scanned barcode, and checks them on the device before sending them
 * to the server. Each field switches between an EditText and a display label. The text watchers
 * decide when a field is complete and set the flags that the Continue click reads. On Continue,
 * ValidatePrescriptionsTask reads the field text on the UI thread, runs the HTTPS GET in the
 * background and fills the static msgList. onPostExecute, the Yes/No dialog listeners and the
 * Handler then copy the result into LocalDb and move to the order screen, or show a dialog.
 * onPause and onStop dismiss the progress dialog and cancel any running request.
 */
package com.ixvito.mobile.android.pharmacy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.barcode.BarcodeScanner;
import com.ixvito.mobile.android.businessobjects.RefilPrescriptionsPojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.MenuActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for most views in setUpDisplay. The onClick(View) switch
 * dispatches on view id; onClick(DialogInterface, int) is only there to satisfy the interface.
 */
public class RefillPrescriptionsHomeActivity extends MenuActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	/* Variable Declaration */
	private ImageView imgBannerLogo, icnList, errorPhone, errorPharma,
			errorRx, imgHelpPresc, imgHelpPharmacy,
			imgTapToScan, imgScanPharma, imgScanPresc;
	/**
	 * Wrappers around the three inputs. Their background swaps between default, activated and
	 * error drawables to show the state of each field.
	 */
	private LinearLayout llEdtPhone, llEdtPharmacy, llEdtPres;
	/**
	 * Display labels that replace the EditTexts once a value is complete, for example "(XXX)
	 * XXX-1234", "Pharmacy #1234" or "Rx #567890".
	 */
	private TextView goToCart, pharmacyDisplayText, 
			phoneDisplayText, prescDisplayText, addToCart;
	private EditText edtPharmacy, edtPhone, edtPresc;
	private InputMethodManager imm = null;
	private Button btnContinue;
	AlertDialog.Builder builder;
	private ProgressDialog progress;
	/**
	 * phoneNumInput is set by the phone watcher or from LocalDb, and becomes the last path segment
	 * of the request URL. precriptionNumInput and editPharmacyString are captured in onPreExecute
	 * so the background thread never reads views.
	 */
	private String phoneNumInput, pharmacyText, tempPharmacyLocation,
			precriptionNumInput, totalPhoneNum, totalPharmacyNum,
			totalPrescriptionNum, editPharmacyString;
	private TextView errorTextPhone, errorTextPharma, errorTextPres;
	/**
	 * Holds the latest request so onPause and onStop can cancel it; a new task is created for each
	 * Continue click.
	 */
	private ValidatePrescriptionsTask validatePrescription;
	private List<Message> messageList;

	// messages parsed from the last validation response
	private static List<Message> msgList = new ArrayList<Message>();

	// flag setting
	private static boolean phoneNumSetFalg = false, prescriptionNumSetFalg =false;
	/**
	 * Set to true in onPause and onStop; nothing in this class reads it.
	 */
	public static boolean enableButton = false;
	/**
	 * pharmacyLoactionSetFalg becomes true once the pharmacy field holds 3 or 4 characters, after
	 * a scan, or when the value is restored from LocalDb; Continue requires it together with
	 * phoneNumSetFalg. phoneNumReset marks a phone number typed in this session, and
	 * pharmacyLocReset a pharmacy number typed in this session.
	 */
	private boolean pharmacyLoactionSetFalg = false, phoneNumReset = false,
		pharmacyLocReset = false;
	/**
	 * stopBackEvent stays true while a request is running so onBackPressed does not finish the
	 * screen; onPostExecute and the Yes listener clear it. parsingFlag selects the parsing-error
	 * dialog in onPostExecute and is cleared when that dialog is built.
	 */
	private static boolean stopBackEvent = false, parsingFlag = false,
			connectionFlag = false;
	/**
	 * Static, so it survives new instances of this screen. Once the pharmacy field has reached
	 * three characters, the prescription watcher keeps re-asserting pharmacyLoactionSetFalg.
	 */
	private static boolean pharmacyLoaction3DigitFalg = false;
	
	private boolean numContainsZeroFlag = false;
	/**
	 * Recomputed from true on every Continue click; any failed check clears it and blocks the
	 * request.
	 */
	private boolean isValid = true;
	/**
	 * Starts as true, which disables the three focus listeners. It is cleared when a help overlay
	 * is closed with its button or when back is pressed, and showCardHelp sets it again.
	 */
	private boolean  SHOW_HELP = true;
	

	//String variable
	private static String errorMessage = "";

	// constants to identify dialog and message
	private static final int
			DIALOG_ERROR_MESSAGE = 1001,
			DIALOG_NO_REFILL_ERROR = 1004,
			DIALOG_PARSING_ERROR = 1002,
			VALIDATION_SUCCESSFUL = 1003,
			VALIDATION_FAILED = 1005,
			DIALOG_INVALID_PHARMACY_LOCATION_ERROR = 1006,
			DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR = 1007,
			DIALOG_INVALID_INPUT = 1008,
			DIALOG_INVALID_PHONE_NUMBER = 1009,
			DIALOG_INVALID_PHARMACY_LOCATION = 1010,
			DIALOG_INVALID_PRESCRIPTION_NUMBER = 1011,
			DIALOG_NO_INPUT = 1012,
			DIALOG_NO_INTERNET = 1013;

	/**
	 * This method sets the layout as refill prescription home page
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refill_prescription_home);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		// Set the Repeat background
		TileBackground.fixBackgroundRepeat(parentLayout);
		setCurrentMenuItem(R.id.refillPrescriptions);
		// Must run after setContentView, because it looks up every view by id from that layout.
		setUpDisplay();
	}

	@SuppressLint("DefaultLocale")
	protected void onResume() {
		super.onResume();
		// A TextView holds only one editor-action listener, so this replaces the one installed in
		// setUpDisplay. From here on, pressing DONE with non-empty text hides the keyboard and
		// collapses the field into the "Rx #" label; pressing DONE on an empty field does nothing.
		edtPresc.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						&& !edtPresc.getText().toString().equals("")) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					edtPresc.setVisibility(View.GONE);
					prescDisplayText.setVisibility(View.VISIBLE);
					totalPrescriptionNum = "Rx #"
							+ edtPresc.getText().toString();
					prescDisplayText.setText(totalPrescriptionNum);
					edtPhone.clearFocus();
					edtPharmacy.clearFocus();
					edtPresc.clearFocus();
				}
				// Returning false leaves the default IME action handling in place.
				return false;
			}
		});

		// Restores the saved phone number only while a drug is in the cart and the cart is not due
		// for a reset. setText fires onPhoneTextChanged, so a four-digit stored value also sets
		// phoneNumInput and phoneNumReset through the watcher.
		if (LocalDb.pharmacyPhoneNum != null
				&& LocalDb.pharmacyPhoneNum.length() > 0
				&& RefillPrescriptionsAddToCartActivity.drugInCartFlag
				&& !RefillPrescriptionsAddToCartActivity.isTimeToResetCart()) {
			phoneNumSetFalg = true;
			edtPhone.setText(LocalDb.getPharmacyPhoneNum());
			edtPhone.setVisibility(View.GONE);
			phoneDisplayText.setVisibility(View.VISIBLE);
			phoneDisplayText.setText("(XXX) XXX-"
					+ LocalDb.getPharmacyPhoneNum());
		}
		// Same restore for the pharmacy. setText fires onPharmacyTextChanged, so a 3- or
		// 4-character stored value also sets pharmacyLocReset to true.
		if (LocalDb.pharmacyLocation != null
				&& LocalDb.pharmacyLocation.length() > 0
				&& RefillPrescriptionsAddToCartActivity.drugInCartFlag
				&& !RefillPrescriptionsAddToCartActivity.isTimeToResetCart()) {
			pharmacyLoactionSetFalg = true;
			edtPharmacy.setVisibility(View.GONE);
			edtPharmacy.setText(LocalDb.getPharmacyLocation());
			pharmacyDisplayText.setVisibility(View.VISIBLE);
			pharmacyDisplayText.setText("Pharmacy #"
					+ LocalDb.getPharmacyLocation());
		}
	}

	/**
	 * Called once the user leaves the refill prescription page.
	 * */
	protected void onPause() {
		// Dismisses the progress dialog so it does not outlive the window. Cancelling the task
		// with cancel(true) makes AsyncTask skip onPostExecute.
		super.onPause();
		callCloseDialog();
		enableButton = true;

		if (validatePrescription != null) {
			validatePrescription.cancel(true);
		}

	}

	/**
	 * This method defines all the elements displayed in the layout
	 * */
	private void setUpDisplay() {

		/* Variable Associations */
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		icnList = (ImageView) findViewById(R.id.icnlistoptions);
		addToCart = (TextView) findViewById(R.id.txtAlreadyAddedInCart);
		goToCart = (TextView) findViewById(R.id.txtGoToCartLink);
		edtPhone = (EditText) findViewById(R.id.edtvwPhoneInput);
		edtPharmacy = (EditText) findViewById(R.id.edtvwPharmacyInput);
		edtPresc = (EditText) findViewById(R.id.edtvwPresInput);
		phoneDisplayText = (TextView) findViewById(R.id.txtvwPhone);
		pharmacyDisplayText = (TextView) findViewById(R.id.txtvwPharmacy);
		prescDisplayText = (TextView) findViewById(R.id.txtvwPresInput);
		btnContinue = (Button) findViewById(R.id.btnContinueRefill);
		// Watchers are attached here. Any later setText, including ones made by code such as
		// restores and scans, runs the same completion logic as typing.
		edtPhone.addTextChangedListener(onPhoneTextChanged);
		edtPharmacy.addTextChangedListener(onPharmacyTextChanged);
		edtPresc.addTextChangedListener(onPrescTextChanged);
		errorPhone = (ImageView) findViewById(R.id.imgvwErrorInPhone);
		errorPharma = (ImageView) findViewById(R.id.imgvwErrorInPharmacy);
		errorRx = (ImageView) findViewById(R.id.imgvwErrorInPres);
		errorTextPhone = (TextView) findViewById(R.id.txtvwErrorPhone);
		errorTextPharma = (TextView) findViewById(R.id.txtvwErrorPharmacy);
		errorTextPres = (TextView) findViewById(R.id.txtvwErrorPresc);

		imgHelpPharmacy = (ImageView) findViewById(R.id.imgHelpPharmacy);
		imgHelpPresc = (ImageView) findViewById(R.id.imgHelpPresc);

		imgTapToScan = (ImageView) findViewById(R.id.imgScan);
		imgScanPharma = (ImageView) findViewById(R.id.imgvwScanPharma);
		imgScanPresc = (ImageView) findViewById(R.id.imgvwScanPres);
		llEdtPhone = (LinearLayout) findViewById(R.id.llEdtPhone);
		llEdtPharmacy = (LinearLayout) findViewById(R.id.llEdtPharmacy);
		llEdtPres = (LinearLayout) findViewById(R.id.llEdtPresc);

		edtPhone.clearFocus();
		edtPharmacy.clearFocus();
		edtPresc.clearFocus();

		// Set the onclick listener
		edtPresc.setOnClickListener(this);
		imgBannerLogo.setOnClickListener(this);
		icnList.setOnClickListener(this);
		phoneDisplayText.setOnClickListener(this);
		pharmacyDisplayText.setOnClickListener(this);
		prescDisplayText.setOnClickListener(this);
		btnContinue.setOnClickListener(this);

		imgHelpPharmacy.setOnClickListener(this);
		imgHelpPresc.setOnClickListener(this);

		errorPhone.setOnClickListener(this);
		errorPharma.setOnClickListener(this);
		errorRx.setOnClickListener(this);

		imgScanPharma.setOnClickListener(this);
		imgScanPresc.setOnClickListener(this);

		// Add to cart link will route the user to refill prescription cart
		// page
		goToCart.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent intentGoToCart = new Intent(getApplicationContext(),
						RefillPrescriptionsAddToCartActivity.class);
				intentGoToCart
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentGoToCart);
				RefillPrescriptionsAddToOrderActivity.addedToCart = false;
				return false;
			}

		});

		// Whether the cart link is shown depends on drugInCartFlag as read once, when the screen
		// is created.
		if (RefillPrescriptionsAddToCartActivity.drugInCartFlag) {
			addToCart.setVisibility(View.VISIBLE);
			goToCart.setVisibility(View.VISIBLE);
		}
		if (!RefillPrescriptionsAddToCartActivity.drugInCartFlag) {
			addToCart.setVisibility(View.GONE);
			goToCart.setVisibility(View.GONE);
		}
		edtPhone.setOnClickListener(this);
		edtPharmacy.setOnClickListener(this);
		edtPresc.setOnClickListener(this);

		phoneDisplayText.setOnClickListener(this);
		pharmacyDisplayText.setOnClickListener(this);
		prescDisplayText.setOnClickListener(this);
			
		/*******************************
		 // get focus event for edit text
		 *******************************/
		edtPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Does nothing while SHOW_HELP is true. On losing focus, fewer than four
				// characters marks the phone field as an error. On gaining focus, this field is
				// highlighted unless its own error icon is showing, and the other two are reset
				// unless their error icons are showing.
				if(!SHOW_HELP)
				{	
				String phoneValue = edtPhone.getText().toString();
				if (!hasFocus) {
					
					if (phoneValue.length() < 4) {
						errorPhone.setVisibility(View.VISIBLE);

						llEdtPhone.setBackgroundResource(R.drawable.textfield_error);
					}
				} else {
					if (!errorPhone.isShown() && hasFocus == true) {
						llEdtPhone.setBackgroundResource(R.drawable.textfield_activated);
					}
					if (!errorRx.isShown()) {
						llEdtPres.setBackgroundResource(R.drawable.textfield_default);
					}
					if (!errorPharma.isShown()) {
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_default);
					}
				}
			  }
			}
		});

		edtPharmacy.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!SHOW_HELP)
				{	
				String phoneValue = edtPharmacy.getText().toString();
				if (!hasFocus) {
					// Same pattern as the phone field, but the minimum length is three, so "123"
					// passes while "12" is marked as an error.
					if (phoneValue.length() < 3) {
						errorPharma.setVisibility(View.VISIBLE);
						// sets background for edit text to error background
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_error);
					}
				} else {
					if (!errorPharma.isShown() && hasFocus == true) {
						// sets background for edit text to activated background
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_activated);
					}
					if (!errorRx.isShown()) {
						// sets background for edit text to default background
						llEdtPres.setBackgroundResource(R.drawable.textfield_default);
					}
					if (!errorPhone.isShown()) {
						// sets background for edit text to default background
						llEdtPhone.setBackgroundResource(R.drawable.textfield_default);
					}
				}
			  }
			}
		});

		edtPresc.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!SHOW_HELP)
				{
				String phoneValue = edtPresc.getText().toString();
				if (!hasFocus) {
					if (phoneValue.length() ==0) {

					}
				} else {
					// Gaining focus highlights the prescription field and returns the other two to
					// default unless they show an error.
					if (!errorRx.isShown() && hasFocus == true) {
						llEdtPres.setBackgroundResource(R.drawable.textfield_activated);
					}
					if (!errorPharma.isShown()) {
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_default);
					}
					if (!errorPhone.isShown()) {
						llEdtPhone.setBackgroundResource(R.drawable.textfield_default);
					}
				}
			  }
			}
		});
		// Marks an empty prescription as an error on DONE. onResume always runs after onCreate and
		// installs its own listener on edtPresc, which replaces this one before the user can act.
		edtPresc.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					String edtPrescValue = edtPresc.getText().toString();
					if(edtPrescValue.length()==0){
						errorRx.setVisibility(View.VISIBLE);
						llEdtPres.setBackgroundResource(R.drawable.textfield_error);
						edtPresc.clearFocus();
					}
					imgTapToScan.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		prescDisplayText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					imgTapToScan.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		// Keeps the keyboard closed when the screen first appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Returns to edit mode with an empty field. setText("") fires the watcher with length 0,
		// so phoneNumSetFalg turns false until four digits are typed again.
		case R.id.txtvwPhone:
			phoneDisplayText.setVisibility(View.GONE);
			edtPhone.setVisibility(View.VISIBLE);
			edtPhone.setText("");
			edtPhone.requestFocus();
			edtPhone.addTextChangedListener(onPhoneTextChanged);
			break;

		// Toggles the explanation under the phone field and hides the other two so only one is
		// visible. An empty field asks for a number; any other value is reported as not on file.
		case R.id.imgvwErrorInPhone:
			errorTextPharma.setVisibility(View.INVISIBLE);
			errorTextPres.setVisibility(View.INVISIBLE);
			if (this.edtPhone.getText().toString().length() == 0) {
				errorTextPhone.setText("Enter a valid phone number");
			} else {
				errorTextPhone
						.setText("We don't have this phone number on file");
			}
			if (!errorTextPhone.isShown()) {
				errorTextPhone.setVisibility(View.VISIBLE);
			} else {
				errorTextPhone.setVisibility(View.INVISIBLE);
			}
			break;

		// setText("") reaches the pharmacy watcher's else branch and clears pharmacyLocReset.
		// pharmacyLoactionSetFalg keeps its old value because no watcher ever clears it.
		case R.id.txtvwPharmacy:
			pharmacyDisplayText.setVisibility(View.GONE);
			edtPharmacy.setVisibility(View.VISIBLE);
			edtPharmacy.setText("");
			edtPharmacy.requestFocus();
			edtPharmacy.addTextChangedListener(onPharmacyTextChanged);
			break;

		case R.id.imgvwErrorInPharmacy:
			errorTextPhone.setVisibility(View.INVISIBLE);
			errorTextPres.setVisibility(View.INVISIBLE);
			if (this.edtPharmacy.getText().toString().length() == 0) {
				errorTextPharma.setText("Enter a valid pharmacy number");
			} else {
				errorTextPharma
						.setText("We don't have this pharmacy number on file");
			}
			if (!errorTextPharma.isShown()) {
				errorTextPharma.setVisibility(View.VISIBLE);
			} else {
				errorTextPharma.setVisibility(View.INVISIBLE);
			}
			// Focus moves to the phone field after the pharmacy explanation is toggled.
			this.edtPhone.requestFocus();
			break;

		// Both scan icons start the same scanner. processBarcode fills whichever fields the
		// scanned code yields.
		case R.id.imgvwScanPharma:
		case R.id.imgvwScanPres:
			BarcodeScanner mBarcodeScanner = new BarcodeScanner(this,
					new BarcodeScanner.ScannerListener() {
						@Override
						public void onScanned(Barcode code) {
							processBarcode(code);
						}
					});
			mBarcodeScanner.startScan();
			break;

		case R.id.edtvwPresInput:
			prescDisplayText.setVisibility(View.GONE);
			edtPresc.setVisibility(View.VISIBLE);
			isValid = true;
			break;

		// Only the label text is cleared; edtPresc keeps its value and becomes visible again for
		// editing.
		case R.id.txtvwPresInput:
			prescDisplayText.setVisibility(View.GONE);
			prescDisplayText.setText("");
			edtPresc.setVisibility(View.VISIBLE);
			break;

		case R.id.imgvwErrorInPres:
			if (this.edtPresc.getText().toString().length() == 0) {
				errorTextPres.setText("Enter a valid prescription number");
			} else {
				errorTextPres
						.setText("We don't have this prescription number on file");
			}
			errorTextPhone.setVisibility(View.INVISIBLE);
			errorTextPharma.setVisibility(View.INVISIBLE);
			if (!errorTextPres.isShown()) {
				errorTextPres.setVisibility(View.VISIBLE);
			} else {
				errorTextPres.setVisibility(View.INVISIBLE);
			}
			break;
		// showCardHelp runs before the clearFocus calls, so SHOW_HELP is already true when focus
		// changes and the focus listeners do not mark fields as errors.
		case R.id.imgHelpPresc:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtPresc.getWindowToken(), 0);
			imgTapToScan.setVisibility(View.INVISIBLE);
			showCardHelp(R.drawable.img_overlay_prescription_help);
			
			edtPhone.clearFocus();
			edtPharmacy.clearFocus();
			edtPresc.clearFocus();
			break;
		case R.id.imgHelpPharmacy:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtPresc.getWindowToken(), 0);
			imgTapToScan.setVisibility(View.INVISIBLE);
			showCardHelp(R.drawable.img_overlay_pharmacy_help);
			
			edtPhone.clearFocus();
			edtPharmacy.clearFocus();
			edtPresc.clearFocus();
			break;
		case R.id.btnContinueRefill:
			isValid = true;
			// The phone and pharmacy need their completion flags; for example, a phone field
			// holding "123" leaves phoneNumSetFalg false. The prescription has no flag check, only
			// the empty check below.
			if( !phoneNumSetFalg || !pharmacyLoactionSetFalg){
				isValid = false;
			}
			if ( edtPhone.getText().toString().equals(null) ||edtPhone.getText().toString().equals("")) {
				errorPhone.setVisibility(View.VISIBLE);
				isValid = false;
				llEdtPhone.setBackgroundResource(R.drawable.textfield_error);
			}
			
			if (edtPharmacy.getText().toString().equals(null)||edtPharmacy.getText().toString().equals("")) {
				errorPharma.setVisibility(View.VISIBLE);
				isValid = false;
				llEdtPharmacy.setBackgroundResource(R.drawable.textfield_error);
			}
			if(edtPresc.getText().toString().equals(null)|| edtPresc.getText().toString().equals("")) {
				errorRx.setVisibility(View.VISIBLE);
				isValid = false;
				llEdtPres.setBackgroundResource(R.drawable.textfield_error);
			}
		
			// The regex needs at least one digit and digits only, so a value like "12a" skips this
			// check. "0000" parses to 0 and shows the greater-than-zero dialog, while "0123"
			// parses to 123 and passes.
			if(!(edtPharmacy.getText().toString()==null) && 
					(edtPharmacy.getText().toString().matches("[0-9]+"))){
				Long pharmacyLocCheck = Long.valueOf(edtPharmacy.getText().toString());
				if (pharmacyLocCheck == 0){
					numContainsZeroFlag = true;
					showDialog(DIALOG_INVALID_PHARMACY_LOCATION_ERROR);
					isValid = false;
				}
			}
			
			
			if(!(edtPresc.getText().toString()==null) && 
					(edtPresc.getText().toString().matches("[0-9]+"))){
				Long prescriptionNumCheck = Long.valueOf(edtPresc.getText().toString());
				if(prescriptionNumCheck ==  0){
					numContainsZeroFlag = true;
					showDialog(DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR);
					isValid = false;
				}
			}
			
			// On success, all three fields go back to the plain background before the request.
			if (isValid) {
				llEdtPhone.setBackgroundResource(R.drawable.textfield_default_holo_light);
				llEdtPharmacy.setBackgroundResource(R.drawable.textfield_default_holo_light);
				llEdtPres.setBackgroundResource(R.drawable.textfield_default_holo_light);
					
				 // Treats the device as offline when both the Wi-Fi and mobile entries are missing
				 // or not connected; in that case no request is made.
				 ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// ARE WE CONNECTED TO THE NET
					NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if ((wifi == null || wifi.isConnected() == false) && (mobile == null || mobile.isConnected() == false)) {
						showDialog(DIALOG_NO_INTERNET);
					}
					else {

						// Collapses the prescription into its "Rx #" label before sending, so the
						// request and the label show the same text.
						edtPresc.setVisibility(View.GONE);
						prescDisplayText.setVisibility(View.VISIBLE);
						totalPrescriptionNum = "Rx #"
								+ edtPresc.getText().toString();
						prescDisplayText.setText(totalPrescriptionNum);
						edtPhone.clearFocus();
						edtPharmacy.clearFocus();
						edtPresc.clearFocus();
						// An AsyncTask instance can run only once, so every Continue click builds
						// a new task.
						validatePrescription = new ValidatePrescriptionsTask();
						validatePrescription.execute();
					}
				}
			break;

		case R.id.txtGoToCartLink:
			Intent intentGoToCart = new Intent(this,
					RefillPrescriptionsAddToCartActivity.class);
			intentGoToCart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intentGoToCart);
			RefillPrescriptionsAddToOrderActivity.addedToCart = false;
			break;
		// CLEAR_TOP returns to an existing LocusActivity in the back stack and finishes the
		// activities above it.
		case R.id.imgBannerLogo:
			Intent intentHome = new Intent(getApplicationContext(),
					LocusActivity.class);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		}
	}

	// shows help page when help icon is clicked
	private void showCardHelp(int Image) {
		// Shows the given drawable as a full-dialog image on a transparent background, without a
		// title. Because setCancelable is false, the dialog closes only through its close button.
		final Dialog dialog = new Dialog(RefillPrescriptionsHomeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater layoutlflator = getLayoutInflater();
		View customview = layoutlflator.inflate(R.layout.help_dialog_image,
				null);
		customview.setBackgroundResource(Image);
		final Button btnCancel = (Button) customview
				.findViewById(R.id.close_btn);
		dialog.setContentView(customview);
		SHOW_HELP = true;
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag turns the focus listeners back on after the overlay is closed.
				SHOW_HELP = false;
				dialog.dismiss();
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back clears SHOW_HELP, but it finishes the screen only when no validation request is
		// running.
		if(SHOW_HELP)
		   SHOW_HELP = false;
		if (!stopBackEvent) {
			finish();
			super.onBackPressed();
		}
	}
	/**
	 * Does nothing.
	 */
	@Override
	public void onClick(DialogInterface v, int which) {

	}
	/**
	 * Logs an analytics event matching the given error message
	 * */
	public static void errorMessage(String errorMsg){
		//SCII Violation
		if (errorMsg.contains("This prescription cannot be refilled.  Please contact your physician for a new prescription"))
			FlurryAgent.onEvent("Prescription error:CII");
		//Prescription Not Found
		if (errorMsg.contains("We are unable to retreive your prescription at this time. Please try again later"))
			FlurryAgent.onEvent("Prescription error: Not found");
		//Prescription in Progress
		if (errorMsg.contains("This Prescription is currently being prepared by your pharmacy team"))
			FlurryAgent.onEvent("Prescription error: In Progress");
		//Rx transfered
		if (errorMsg.contains("This prescription was transferred to another pharmacy"))
			FlurryAgent.onEvent("Prescription error:Rx Transferred");
		//unable to connect pharmacy
		if (errorMsg.contains("We are unable to retreive your prescription at this time. Please try again later"))
			FlurryAgent.onEvent("Prescription error: Unable to connect");
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog caches each dialog by id. onCreateDialog runs once per id, while this method
		// runs on every show, so the two message-driven dialogs pick up the current errorMessage
		// here.
		switch(id){
		case DIALOG_PARSING_ERROR:
			((AlertDialog) dialog).setMessage(errorMessage);
			break;
		case DIALOG_ERROR_MESSAGE:
			((AlertDialog) dialog).setMessage(errorMessage);
			break;
		default:
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// A new builder is made for each dialog id the first time that id is shown.
		builder = new AlertDialog.Builder(this);
		Dialog dialog;
		switch (id) {
		// The no-refill text comes from LocalDb when it is non-empty, otherwise from a fixed
		// fallback. It is set only when the dialog is created, since onPrepareDialog does not
		// update this id. Yes continues with the result; No reloads this screen.
		case DIALOG_NO_REFILL_ERROR:
			parsingFlag = false;
			/*
			 * Set prescription not refillable msg from the response object
			 */
			if (!Utils.isStringNull(LocalDb.getPrescriptionNoRefillMsg())) {
				builder.setMessage(LocalDb.getPrescriptionNoRefillMsg());
			} else {
				builder.setMessage("This prescription cannot be refilled. Please contact your physician for a new prescription");
			}
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setPositiveButton("Yes", onClickYes);
			builder.setNegativeButton("No", onClickNo);

			dialog = builder.create();
			break;
			
		// parsingFlag is cleared when the dialog is built, so the flag does not pick this dialog
		// again on a later result.
		case DIALOG_PARSING_ERROR:
			parsingFlag = false;
			builder.setMessage(errorMessage);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case DIALOG_ERROR_MESSAGE:
			connectionFlag = false;
			builder.setMessage(errorMessage);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		
		// Each fixed-text dialog is non-cancelable, dismissed by its OK button, and uses
		// keyListener to swallow the search key.
		case DIALOG_INVALID_INPUT:
			builder.setMessage("Should contain only numbers.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
			
		case DIALOG_INVALID_PHARMACY_LOCATION_ERROR:
			builder.setMessage("Pharmacy Number must be greater than zero.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
			
		case DIALOG_INVALID_PHARMACY_LOCATION:
			builder.setMessage("Please enter a correct pharmacy number.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		
		case DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR:
			builder.setMessage("Prescription Number must be greater than zero.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
			
		case DIALOG_INVALID_PRESCRIPTION_NUMBER:
			builder.setMessage("Please enter a correct prescription number.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		
		case DIALOG_INVALID_PHONE_NUMBER:
			builder.setMessage("Please enter a correct phone number.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
			
		case DIALOG_NO_INPUT:
			builder.setMessage("Please provide correct details.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		case DIALOG_NO_INTERNET:
			builder.setMessage("No internet connection.");
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		

		// Ids not listed here go to the Activity default, which returns null.
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Consumes the first press of the search key, so it neither dismisses the dialog nor starts a
	 * search; every other key passes through. It is also attached to the loading progress dialog.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_SEARCH)
					&& (event.getRepeatCount() == 0)) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Resets the given validator icon to the invalid image and hides it
	 * after five seconds
	 * */
	public void setValidatorImage(final ImageView imgView) {
		// The non-daemon Timer runs once: after 5000 ms the task cancels its Timer thread and
		// posts to the UI thread, because views may only be changed there. Callers switch the icon
		// to the valid image first; this puts back the invalid image and hides it so the icon can
		// be reused as an error marker.
		final Timer t = new Timer(false);
		t.schedule(new TimerTask() {
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {
					public void run() {

						imgView.setImageResource(R.drawable.icn_invalid);
						imgView.setVisibility(View.GONE);
					}
				});
			}

		}, 5000);
	}

	/**
	 * Uses the same one-shot 5000 ms Timer to hide the given text view on the UI thread.
	 */
	public void setError(final TextView value) {
		final Timer t = new Timer(false);
		t.schedule(new TimerTask() {
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						value.setVisibility(View.INVISIBLE);
					}
				});
			}
		}, 5000);
	}

	/**
	 * Sends the pharmacy number, prescription number and phone number to the
	 * server and collects the prescription details from the response
	 * */
	public class ValidatePrescriptionsTask extends
			AsyncTask<URL, Void, List<Message>> {

		/**
		 * authToken is the authorization value sent with the GET. resp is kept as a field so the
		 * finally block can close its body.
		 */
		String authToken;
		Response resp;
		Gson gsonObj;

		public ValidatePrescriptionsTask() {
			authToken = "apikey " + IxvitoConstants.PHARMACY_GUID;
			gsonObj = new Gson();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: it shows the loading dialog, blocks
			// back, and copies the field text. phoneNumInput is not read here; it already holds
			// the value set by the phone watcher or from LocalDb.
			progress = ProgressDialog.show(
					RefillPrescriptionsHomeActivity.this,
					null,
					getResources().getString(R.string.loading));
			progress.setOnKeyListener(keyListener);
			stopBackEvent = true;// tracks the usage of the back button

			// To get the value entered in the fields and pass the value to doInBackground method
			precriptionNumInput = edtPresc.getText().toString();
			editPharmacyString = edtPharmacy.getText().toString();

			super.onPreExecute();
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected List<Message> doInBackground(URL... params) {

			// Replaces the static msgList on each run, so the Yes listener of the no-refill dialog
			// reads this run's result.
			messageList = new ArrayList<Message>();
			msgList = new ArrayList<Message>();

			// When a stored phone exists and the user has not typed four new digits, the stored
			// value is used in the URL.
			if(LocalDb.getPharmacyPhoneNum()!= null
					&& LocalDb.getPharmacyPhoneNum().length()>0
					&& !phoneNumReset){
				phoneNumInput = LocalDb.getPharmacyPhoneNum();
			}
	
			// To trim the leading zeroes if any
			precriptionNumInput = precriptionNumInput.replaceFirst("^0+(?!$)", "");
			
			// Path order is pharmacy/prescription/phone; for example, "1234", "567890" and "4321"
			// give a URL ending in "1234/567890/4321".
			final String url = IxvitoConstants.url + getString(R.string.url_pharmacy_refill_prescriptions)
					+ editPharmacyString + "/" + precriptionNumInput + "/"
					+ phoneNumInput;
			
			try {
				resp = ConnectionHelper.executeHttpsGetAuthPharmacy(url, authToken);
				int statusCode = resp.code();
				// These three status codes go to pharmacyShowDialogFragment and leave msgList
				// empty. Unless parsingFlag is true, onPostExecute then also shows the generic
				// error dialog.
				if(statusCode==401|| statusCode==500 || statusCode==400 ){
					pharmacyShowDialogFragment(statusCode);
				} else {
					DataInputStream input = new DataInputStream(resp.body().byteStream());
					// The whole JSON object must sit on the first line of the response body, since
					// only one line is read.
					final JSONObject json = new JSONObject(input.readLine());
					Log.v("SV_MenuActivity", json.toString());
					// Gson maps the JSON onto the POJO, and its fields are copied into one Message
					// under the keys that onPostExecute and onClickYes read.
					RefilPrescriptionsPojo refilPrescriptions = (RefilPrescriptionsPojo) gsonObj.fromJson(json.toString(), RefilPrescriptionsPojo.class);
					Message ads = new Message();
					ads.setValue("storeName", refilPrescriptions.getStoreName());
					ads.setValue("message", refilPrescriptions.getMessage());
					ads.setValue("storeAddress", refilPrescriptions.getStoreAddress());
					ads.setValue("result", refilPrescriptions.getResult());
					ads.setValue("faultCode", refilPrescriptions.getFaultCode());
					ads.setValue("drugName", refilPrescriptions.getDrugName());
					ads.setValue("storeCity", refilPrescriptions.getStoreCity());
					ads.setValue("storeState", refilPrescriptions.getStoreState());
					ads.setValue("newScriptNum", refilPrescriptions.getNewScriptNum());
					msgList.add(ads);
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Closes the response body on every path, including the error status codes.
				if (resp != null && resp.body() != null) {
					resp.body().close();
				}
			}
			return msgList;
		}

		@Override
		protected void onPostExecute(List<Message> msgList) {
			// Re-enables back and removes the loading dialog before any result dialog appears.
			stopBackEvent = false;
			callCloseDialog();
			isCancelled();
			// A null faultCode means success. A fault code of "1001" opens the no-refill Yes/No
			// dialog. Any other fault code stores the server message and calls
			// pharmacyShowDialogFragment with 97.
			if (null != msgList && msgList.size() > 0) {
				if(msgList.get(0).getString("faultCode")!=null){
					if(msgList.get(0).getString("faultCode").equals("1001")){
						showDialog(DIALOG_NO_REFILL_ERROR);
					}
					else if(!msgList.get(0).getString("faultCode").equals("1001")){
						LocalDb.setFaultMsg(msgList.get(0).getString("message"));
						pharmacyShowDialogFragment(97);
					}
				}
				else{
					// This second progress dialog stays up until the handler's
					// VALIDATION_SUCCESSFUL case closes it just before starting the order screen.
					progress = ProgressDialog.show(
							RefillPrescriptionsHomeActivity.this,
							null,
							getResources().getString(R.string.dialog_getting_prescriptions));

					LocalDb.setPharmacyPhoneNum(phoneNumInput);
					// The pharmacy location is stored only when it was typed in this session;
					// otherwise the value already in LocalDb, from a restore or a scan, is kept.
					if(pharmacyLocReset){
						LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
					}
					LocalDb.setPharmacyPrescriptionNum(precriptionNumInput);
					LocalDb.setPharmacyNewPrescriptionNumber((msgList.get(0).getString("newScriptNum")));
					LocalDb.setPharmacyStoreAddress((msgList.get(0).getString("storeAddress")));
					LocalDb.setPharmacyStoreCity((msgList.get(0).getString("storeCity")));
					LocalDb.setPharmacyStoreName((msgList.get(0).getString("storeName")));
					LocalDb.setPharmacyStoreState((msgList.get(0).getString("storeState")));
					LocalDb.setPharmacyDrugName((msgList.get(0).getString("drugName")));
					// The move to the order screen goes through the handler after LocalDb has been
					// written, so the next screen can read the stored values.
					handler.sendEmptyMessage(VALIDATION_SUCCESSFUL);
					phoneNumReset = false;// reseting flag
					pharmacyLocReset = false;
				}
			} else if (parsingFlag) {
				showDialog(DIALOG_PARSING_ERROR);
				parsingFlag = false;
			} else {
				// Reached for empty results, meaning network or JSON failures and the 401/400/500
				// codes; onPrepareDialog copies this text into the dialog.
				errorMessage = "We are unable to retreive your prescription at this time. Please try again later";
				showDialog(DIALOG_ERROR_MESSAGE);
				connectionFlag = false;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// The Handler is created on the main thread, so these cases run there.
			// VALIDATION_SUCCESSFUL closes the progress dialog and opens the order screen with
			// CLEAR_TOP.
			switch (msg.what) {
			case VALIDATION_SUCCESSFUL: {
				callCloseDialog();
				Intent intentAddToOrder = new Intent(
						getApplicationContext(),
						RefillPrescriptionsAddToOrderActivity.class);
				intentAddToOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentAddToOrder);
			}
				break;

			// Relaunching this activity with CLEAR_TOP finishes the current instance and creates a
			// new one. The fields start empty, while static flags and LocalDb values remain.
			case VALIDATION_FAILED: {
				Intent intentCancelOrder = new Intent(
						getApplicationContext(),
						RefillPrescriptionsHomeActivity.class);
				intentCancelOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentCancelOrder);
			}
				break;
			default: {
			}
				break;
			}
		}
	};

	// Listener when click Yes, stores the prescription details and continues to the order page
	DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener() {
		// Stores the same values as the success path in onPostExecute. Here the pharmacy location
		// is written whether or not it was typed this session, since both branches store the field
		// text. An empty msgList makes Yes only close the dialog.
		public void onClick(DialogInterface dialog, int id) {
			stopBackEvent = false;
			if (msgList != null && msgList.size() > 0) {
				progress = ProgressDialog.show(
						RefillPrescriptionsHomeActivity.this,
						null,
						getResources().getString(R.string.dialog_getting_prescriptions));

				LocalDb.setPharmacyPhoneNum(phoneNumInput);
				if(pharmacyLocReset){
					LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
				}else{
					LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
				}
				LocalDb.setPharmacyPrescriptionNum(precriptionNumInput);
				LocalDb.setPharmacyNewPrescriptionNumber((msgList.get(0).getString("newScriptNum")));
				LocalDb.setPharmacyStoreAddress((msgList.get(0).getString("storeAddress")));
				LocalDb.setPharmacyStoreCity((msgList.get(0).getString("storeCity")));
				LocalDb.setPharmacyStoreName((msgList.get(0).getString("storeName")));
				LocalDb.setPharmacyStoreState((msgList.get(0).getString("storeState")));
				LocalDb.setPharmacyDrugName((msgList.get(0).getString("drugName")));
				phoneNumReset = false;
				pharmacyLocReset = false;
				handler.sendEmptyMessage(VALIDATION_SUCCESSFUL);
			}
		}
	};

	// Listener when click No, reloads this page
	DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
		// No cancels the dialog and reloads this screen through VALIDATION_FAILED.
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			handler.sendEmptyMessage(VALIDATION_FAILED);
		}
	};

	/**
	 * Dismisses only the dialog currently held in progress; each new ProgressDialog.show replaces
	 * the reference.
	 */
	private void callCloseDialog() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * Same cleanup as onPause, so a request cannot finish and show dialogs after the screen is no
	 * longer visible.
	 */
	protected void onStop() {
		super.onStop();

		callCloseDialog();
		enableButton = true;

		if (validatePrescription != null) {
			validatePrescription.cancel(true);
		}
	}

	/**
	 * A handler invoked when user scans a barcode either using the scan button
	 */
	public void processBarcode(final Barcode code) {
		// parse the barcode using the barcode engine and extract out the data
		// fields
		String pharmacyLocation = "";
		String prescriptionNum = "";
		// Formats other than CODE_128 and QR_CODE, or values that are too short, leave both
		// strings empty.
		String codeString = code.rawValue;

		// The raw value is cut at fixed positions that depend on the format. For CODE_128,
		// characters 1-4 are the pharmacy location and everything from index 5 on is the
		// prescription number. For example, "X1234567890" gives "1234" and "567890". A raw value
		// shorter than 5 characters leaves both values empty.
		if (code.format == Barcode.CODE_128 && codeString.length() >= 5) {// check the format of the code
			pharmacyLocation = codeString.substring(1, 5);// fore 1-D barcode
			prescriptionNum = codeString.substring(5, codeString.length());
		} else {
			// For QR_CODE, indexes 2-6 (five characters) are the pharmacy location and indexes
			// 12-18 (seven characters) are the prescription number. Characters 7-11 and anything
			// after index 18 are ignored, and a raw value shorter than 19 characters leaves both
			// values empty. Any other
			// format leaves both values as empty strings, and they are still stored below.
			if (code.format == Barcode.QR_CODE && codeString.length() >= 19) {// check the format of the
														// code
				pharmacyLocation = codeString.substring(2, 7);// for 2-D barcode
				prescriptionNum = codeString.substring(12, 19);
			}
		}
		// set pharmacy location and pharmacy prescription number
		LocalDb.setPharmacyLocation(pharmacyLocation);
		// The values are written to LocalDb before the fields are updated, so the restore block
		// below reads the scanned location.
		LocalDb.setPharmacyPrescriptionNum(prescriptionNum);
		// setText fires onPharmacyTextChanged. A four-character CODE_128 location collapses into
		// the label through the watcher, while a five-character QR location hits the watcher's
		// else branch, so the flag is set here directly.
		if (pharmacyLocation.length() > 0) {
			edtPharmacy.setText(pharmacyLocation);
			pharmacyDisplayText.setText("Pharmacy #" + pharmacyLocation);
			pharmacyLoactionSetFalg = true;
		}
		if (prescriptionNum.length() > 0) {
			// totalPrescriptionNum must be set before setText, because the prescription watcher's
			// afterTextChanged shows it as the label when edtPresc is not focused.
			totalPrescriptionNum = "Rx #" + prescriptionNum;
			edtPresc.setText(prescriptionNum);
		}

		// Logged as a success for every scan, including ones that yield no values.
		FlurryTrackerHelper.onPharmacyRefillAction("Scan Rx", "Success");

		// Same restore rule as in onResume; it runs after the scan so a cart already in progress
		// keeps the saved phone number.
		if (LocalDb.pharmacyPhoneNum != null
				&& LocalDb.pharmacyPhoneNum.length() > 0
				&& RefillPrescriptionsAddToCartActivity.drugInCartFlag
				&& !RefillPrescriptionsAddToCartActivity.isTimeToResetCart()) {
			phoneNumSetFalg = true;
			edtPhone.setText(LocalDb.getPharmacyPhoneNum());
			edtPhone.setVisibility(View.GONE);
			phoneDisplayText.setVisibility(View.VISIBLE);
			phoneDisplayText.setText("(XXX) XXX-"
					+ LocalDb.getPharmacyPhoneNum());
		}

		if (LocalDb.pharmacyLocation != null
				&& LocalDb.pharmacyLocation.length() > 0
				&& RefillPrescriptionsAddToCartActivity.drugInCartFlag
				&& !RefillPrescriptionsAddToCartActivity.isTimeToResetCart()) {
			pharmacyLoactionSetFalg = true;
			edtPharmacy.setVisibility(View.GONE);
			edtPharmacy.setText(LocalDb.getPharmacyLocation());
			pharmacyDisplayText.setVisibility(View.VISIBLE);
			pharmacyDisplayText.setText("Pharmacy #"
					+ LocalDb.getPharmacyLocation());
		}
	}

	// *************Listener functions*****************//

	/**
	 * Listener set on the phone text field events
	 * */
	TextWatcher onPhoneTextChanged = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The numeric input type is reapplied on every change, before the text changes.
			edtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
			imgTapToScan.setVisibility(View.INVISIBLE);

			InputMethodManager imPrescription = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imPrescription.isAcceptingText()) {
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (edtPhone.hasFocus()) {
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
			llEdtPhone.setBackgroundResource(R.drawable.textfield_activated);
			errorPhone.setVisibility(View.INVISIBLE);
			// Only exactly four digits complete the phone field. For example, "1234" shows "(XXX)
			// XXX-1234" and hides the input, while "12" or "12a4" clears phoneNumSetFalg.
			if ((s.toString().length()) == 4
					&& (s.toString().matches("[0-9]+"))) {// To
																// limit
				// only numbers
				phoneNumSetFalg = true;
				phoneNumInput = s.toString();
				totalPhoneNum = "(" + "XXX) XXX-" + phoneNumInput;
				phoneDisplayText.setText(totalPhoneNum);

				phoneDisplayText.setVisibility(View.VISIBLE);
				edtPhone.setVisibility(View.GONE);
				// Marks the number as typed, so doInBackground uses it instead of the stored
				// LocalDb phone.
				phoneNumReset = true;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
				edtPhone.clearFocus();
				if (!edtPhone.hasFocus()) {
					imgTapToScan.setVisibility(View.VISIBLE);
				}

				// Switches the marker to the valid icon; setValidatorImage puts back the invalid
				// icon and hides it after five seconds.
				errorPhone.setImageResource(R.drawable.icn_valid);
				errorPhone.setVisibility(View.VISIBLE);
				setValidatorImage(errorPhone);
				errorPhone.setVisibility(View.INVISIBLE);
				errorTextPhone.setVisibility(View.INVISIBLE);

			} else {
				// Any other length or a non-digit character clears the flag, so Continue fails
				// until four digits are present.
				phoneNumSetFalg = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Listener set on the pharmacy text field events
	 * */
	TextWatcher onPharmacyTextChanged = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			edtPharmacy.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputMethodManager imPrescription = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imPrescription.toggleSoftInput(0, 1);
			if (imPrescription.isAcceptingText()) {
				imgTapToScan.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (edtPharmacy.hasFocus()) {
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
			llEdtPharmacy.setBackgroundResource(R.drawable.textfield_activated);
			errorPharma.setVisibility(View.INVISIBLE);
			// Only a length of exactly three sets the static 3Digit flag. The next block also
			// matches length 3 and clears tempPharmacyLocation again, so after "123" it is empty.
			if ((s.toString().length()) ==3) {
				
				pharmacyLoaction3DigitFalg = true;
				pharmacyLocReset = true;
				tempPharmacyLocation  = s.toString();
			}
			
			// Three or four characters complete the pharmacy, but only four collapse the field
			// into its label. For example, "123" stays editable, "1234" shows "Pharmacy #1234",
			// and "12" only clears pharmacyLocReset.
			if ((s.toString().length()) == 4 || (s.toString().length()) ==3) {
				
				pharmacyLoactionSetFalg = true;
				pharmacyText = s.toString();
				tempPharmacyLocation = "";
				pharmacyLocReset = true;
				if ((s.toString().length()) ==4){
				totalPharmacyNum = "Pharmacy #" + pharmacyText;
				pharmacyDisplayText.setText(totalPharmacyNum);

				pharmacyDisplayText.setVisibility(View.VISIBLE);
				edtPharmacy.setVisibility(View.GONE);
				edtPharmacy.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);

				if (!edtPharmacy.hasFocus()) {
					totalPharmacyNum = "Pharmacy #" + pharmacyText;
					pharmacyDisplayText.setText(totalPharmacyNum);

					pharmacyDisplayText.setVisibility(View.VISIBLE);
					edtPharmacy.setVisibility(View.GONE);
				}
				imgTapToScan.setVisibility(View.VISIBLE);
								
				}
				
				// The valid marker is handled as in the phone watcher and reverts through
				// setValidatorImage after five seconds.
				errorPharma.setImageResource(R.drawable.icn_valid);
				errorPharma.setVisibility(View.VISIBLE);
				setValidatorImage(errorPharma);
				errorPharma.setVisibility(View.INVISIBLE);
				
			} else {
				pharmacyLocReset = false;
				}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Listener set on the prescription text field events
	 * */
	TextWatcher onPrescTextChanged = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			llEdtPres.setBackgroundResource(R.drawable.textfield_activated);
			errorRx.setVisibility(View.INVISIBLE);
			// Once the pharmacy has reached three characters, editing the prescription marks the
			// pharmacy complete again.
			if(pharmacyLoaction3DigitFalg){
				pharmacyLoactionSetFalg = true;
				tempPharmacyLocation = "";
			}
			edtPresc.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputMethodManager imPrescription = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imPrescription.toggleSoftInput(0, 1);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			llEdtPres.setBackgroundResource(R.drawable.textfield_activated);
			errorPharma.setVisibility(View.INVISIBLE);
			// Set on every change, even when the field becomes empty; Continue checks for empty
			// text instead.
			prescriptionNumSetFalg = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps precriptionNumInput in step with the field; onPreExecute copies the field text
			// again before sending.
			precriptionNumInput = s.toString();

			// Runs for changes made while the field is not focused, such as a scan. It shows the
			// prepared "Rx #" label and a valid marker that reverts after five seconds.
			if (!edtPresc.hasFocus()) {
				prescDisplayText.setText(totalPrescriptionNum);
				prescDisplayText.setVisibility(View.VISIBLE);
				edtPresc.setVisibility(View.INVISIBLE);

				errorRx.setImageResource(R.drawable.icn_valid);
				errorRx.setVisibility(View.VISIBLE);
				setValidatorImage(errorRx);

			}
		}
	};

}
