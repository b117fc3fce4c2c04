/*
 * Collects a refill request as three inputs: the last four phone digits, a pharmacy number and a
 * prescription number, typed or filled from a scanned barcode. Text watchers swap each edit field
 * for a formatted label once its input looks complete, and onClick checks all three when Continue
 * is pressed. ValidatePrescriptionsTask then sends them in a GET request to the pharmacy refill
 * service and parses the JSON reply into a Message. onPostExecute or the no-refill dialog's Yes
 * button copies the reply into LocalDb, and the handler opens the add-to-order screen. Several
 * flags and the reply list are static fields, shared by every instance of this fragment.
 */
package com.ixvito.mobile.android.fragments;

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
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.barcode.BarcodeScanner;
import com.ixvito.mobile.android.businessobjects.RefilPrescriptionsPojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionsAddToCartActivity;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionsAddToOrderActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick dispatches on view id for every control that
 * setUpDisplay registers with this.
 */
@SuppressLint("NewApi")
public class AddPharmacyFragment extends NavigationItemFragment implements View.OnClickListener{
	
	/**
	 * Log tag used by every Log call in this class, including the background task.
	 */
	private static final String TAG = "AddPharmacyFragment";
	// Dialog box error message codes
	private static final int DIALOG_ERROR_MESSAGE = 1001;
	private static final int DIALOG_PARSING_ERROR = 1002;
	// Handler messages
	private static final int VALIDATION_SUCCESSFUL = 1003;
	/**
	 * Shown when the service answers with fault code "1001"; its dialog offers Yes and No buttons
	 * instead of a single OK.
	 */
	private static final int DIALOG_NO_REFILL_ERROR = 1004;
	private static final int VALIDATION_FAILED = 1005;
	//Pharmacy and Rx number validations
	private static final int DIALOG_INVALID_PHARMACY_LOCATION_ERROR = 1006;
	private static final int DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR = 1007;
	private static final int DIALOG_INVALID_INPUT = 1008;
	private static final int DIALOG_INVALID_PHONE_NUMBER = 1009;
	private static final int DIALOG_INVALID_PHARMACY_LOCATION = 1010;
	private static final int DIALOG_INVALID_PRESCRIPTION_NUMBER = 1011;
	private static final int DIALOG_NO_INPUT = 1012;
	private static final int DIALOG_NO_INTERNET = 1013;
	
	/**
	 * Root layout kept across onCreateView calls; see the detach step there.
	 */
	private View view;
	private TextView addToCart;
	private TextView goToCart;
	/**
	 * True only while the phone field holds exactly four digits. Continue fails validation while
	 * it is false.
	 */
	private static boolean phoneNumSetFalg =false;
	private EditText edtPhone;
	private EditText edtPharmacy;
	private EditText edtPresc;
	private static boolean prescriptionNumSetFalg =false;
	private TextView phoneDisplayText;
	private TextView pharmacyDisplayText;
	private TextView prescDisplayText;
	/**
	 * The four digits last accepted by the phone watcher. doInBackground may replace them with the
	 * number stored in LocalDb.
	 */
	private String phoneNumInput;
	private String totalPrescriptionNum;
	private String totalPhoneNum;
	private String totalPharmacyNum;
	/**
	 * Holds a three-character pharmacy entry and is emptied again once the entry reaches four
	 * characters.
	 */
	private String tempPharmacyLocation;
	/**
	 * Last pharmacy entry of four or more characters. It feeds the "Pharmacy #" label, and
	 * processBarcode reads it right after its setText.
	 */
	private String pharmacyText;
	public static boolean enableButton = false;
	private ImageView errorPhone;
	private ImageView errorPharma;
	private ImageView errorRx;
	private TextView errorTextPhone;
	private TextView errorTextPharma;
	private TextView errorTextPres;
	private ImageView imgHelpPharmacy;
	private ImageView imgHelpPresc;
	private ImageView icnList;
	private ImageView imgPharmacyScan;
	/**
	 * True from onPreExecute until onPostExecute or the Yes button clears it, so it marks a
	 * request in progress.
	 */
	private static boolean stopBackEvent=false;
	/**
	 * Set by a JSONException on the background thread, then read and reset in onPostExecute to
	 * pick the parsing-error dialog over the generic one.
	 */
	private static boolean parsingFlag=false;
	private static boolean connectionFlag=false;
	private static boolean pharmacyLoaction3DigitFalg=false;
	/**
	 * Copy of the pharmacy field taken in onPreExecute, so the background thread builds its URL
	 * from a UI-thread copy rather than from the view.
	 */
	private String editpharmacyInput;
	/**
	 * Kept current by the prescription watcher and taken again in onPreExecute. doInBackground
	 * strips its leading zeros before use.
	 */
	private String precriptionNumInput;
	private ImageView imgTapToScan;
	private ImageView imgScanPharma;
	private ImageView imgScanPresc;
	private LinearLayout llEdtPhone;
	private LinearLayout llEdtPharmacy;
	private LinearLayout llEdtPres;
	private ProgressDialog progress;
	/**
	 * Text of the two generic error dialogs. Only the catch blocks in doInBackground assign it, so
	 * it keeps the last failure's text until the next one.
	 */
	private static String errorMessage="";
	/**
	 * Service reply list. Each doInBackground run replaces it, and onClickYes later reads its
	 * first entry when the user accepts the no-refill prompt.
	 */
	private static List<com.ixvito.mobile.android.handlers.engine.Message> msgList = new ArrayList<com.ixvito.mobile.android.handlers.engine.Message>();
	private ValidatePrescriptionsTask validatePrescription;
	private Button btnContinue;
	/**
	 * Set just before a scanned pharmacy number is written into the field, so the pharmacy watcher
	 * collapses it into a label at four characters instead of seven.
	 */
	private boolean isPharmacyTextSetByScanner = false;
	private InputMethodManager imm =null;
	/**
	 * Set once the pharmacy field reaches four characters and required by Continue. Only the
	 * pharmacy watcher assigns it.
	 */
	private boolean pharmacyLoactionSetFalg =false;
	/**
	 * True after the user types four fresh phone digits, which keeps doInBackground from replacing
	 * them with the stored number. Cleared after a successful validation.
	 */
	private boolean phoneNumReset = false;
	/**
	 * Ends true only when the last pharmacy edit left four or more characters; onPostExecute
	 * stores the pharmacy field in LocalDb only then.
	 */
	private boolean pharmacyLocReset = false;
	private boolean numContainsZeroFlag = false;
	/**
	 * Outcome of the Continue checks. Clicking an error icon also reads it to choose between the
	 * "enter a valid" and "not on file" messages.
	 */
	private boolean isValid = true;
	public static boolean pharmacyMessage = false;
	private ImageView imgBannerLogo;
	private List<com.ixvito.mobile.android.handlers.engine.Message> messageList;
	/**
	 * True while a help overlay from showCardHelp is open, and set false by its close button.
	 */
	private boolean SHOW_HELP = true;
	/**
	 * This method for calling on create of a fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * This method for calling on createView of a fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent,Bundle savedInstanceState) {
		// view is kept between calls of onCreateView. A layout from an earlier call may still
		// hang in its old container, so it is detached before being replaced. A null parent
		// throws, and that is swallowed.
		if (view != null) {
	        try {
	            ViewGroup viewParent = (ViewGroup) view.getParent();
	            viewParent.removeView(view);
	        } catch (Exception e) {
	        }
	    }
	    try {
			// Inflates without attaching, because the fragment framework adds the returned view to
			// parent. If inflation fails, the exception is swallowed and view keeps its earlier
			// value.
			view = inf.inflate(R.layout.add_prescription_fragment, parent,false);
			// Posting the invalidate runs it after the new layout is attached, forcing one more
			// redraw.
			view.post(new Runnable() {
		        public void run() {
		            view.invalidate();
		      }
		    });
		}
	    catch (Exception e) {            
	    }
		RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout01);
		currentFragment = 8;
		TileBackground.fixBackgroundRepeat(parentLayout);
		// Binds every widget field and listener. onResume and the watchers use these fields, so
		// this must run first.
		setUpDisplay(view);
		
		return view;
	}

	/**
	 * This method for calling onPause of a fragment
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * This method for calling onResume of a fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The cart activity sets this static flag after an item is added. On return, the cart
		// links are shown and all three fields are emptied and reopened, so another prescription
		// can be entered.
		if(RefillPrescriptionsAddToCartActivity.drugInCartFlag){
			addToCart.setVisibility(View.VISIBLE);
			goToCart.setVisibility(View.VISIBLE);
			Log.e(TAG, "Add another prescription clear texts");
			pharmacyDisplayText.setText("");
			edtPharmacy.setText("");
			edtPharmacy.setVisibility(View.VISIBLE);
			pharmacyDisplayText.setVisibility(View.GONE);
			prescDisplayText.setText("");
			edtPresc.setText("");
			edtPresc.setVisibility(View.VISIBLE);
			prescDisplayText.setVisibility(View.GONE);
			phoneDisplayText.setText("");
			edtPhone.setText("");
			edtPhone.setVisibility(View.VISIBLE);
			phoneDisplayText.setVisibility(View.GONE);
			Log.e(TAG, "Texts cleared");
		}else{
			// With no item just added, the cart hint and link stay hidden and the typed values are
			// left as they were.
			addToCart.setVisibility(View.GONE);
			goToCart.setVisibility(View.GONE);
			Log.e(TAG, "Texts NOT cleared");
		}
	}
	
	/**
	 * Watches the phone field and collapses it into a masked label once exactly four digits are
	 * present.
	 */
	TextWatcher onPhoneTextChanged = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			// Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits on every
			// edit.
			edtPhone.setInputType(2);
			imgTapToScan.setVisibility(View.INVISIBLE);
			InputMethodManager imPrescription = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imPrescription.isAcceptingText()){
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(edtPhone.hasFocus()){
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
			// Any edit clears the earlier error text, icon and red underline before the new text
			// is judged.
			errorTextPhone.setVisibility(View.INVISIBLE);
			llEdtPhone.setBackgroundResource(R.drawable.textfield_activated);
			errorPhone.setVisibility(View.INVISIBLE);
			
			// Example: typing "5551" matches four digits, so the label reads "(XXX) XXX-5551" and
			// the field is hidden. "555a" fails the pattern and leaves the flag false.
			if(s.toString().length()==4 && s.toString().matches("[0-9]+")){
				phoneNumSetFalg=true;
				phoneNumInput= s.toString();
				totalPhoneNum ="(XXX) XXX-" +phoneNumInput;
				phoneDisplayText.setText(totalPhoneNum);
				phoneDisplayText.setVisibility(View.VISIBLE);
				edtPhone.setVisibility(View.GONE);
				phoneNumReset = true;
				//Hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
				edtPhone.clearFocus();
				if(!edtPhone.hasFocus())
				imgTapToScan.setVisibility(View.VISIBLE);
				errorPhone.setTag("valid");
				errorPhone.setImageResource(R.drawable.icn_valid);
				errorPhone.setVisibility(View.VISIBLE);
				// Hides the green tick five seconds later.
				setValidatorImage(errorPhone, true);
			}
			else{
				// Any other text, whether shorter, longer or not all digits, marks the phone as
				// not set, so Continue reports it.
				phoneNumSetFalg=false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Watches the pharmacy field, tracks its length for the flags and collapses it into a
	 * "Pharmacy #" label once long enough.
	 */
	TextWatcher onPharmacyTextChanged = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			edtPharmacy.setInputType(2);
			InputMethodManager imPrescription = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imPrescription.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			if(imPrescription.isAcceptingText()){
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if(edtPharmacy.hasFocus()){
				imgTapToScan.setVisibility(View.INVISIBLE);
			}
			errorTextPharma.setVisibility(View.INVISIBLE);
			llEdtPharmacy.setBackgroundResource(R.drawable.textfield_activated);
			errorPharma.setVisibility(View.INVISIBLE);
			// Example: at "123" this sets pharmacyLocReset to true, but the length check below
			// falls to its else branch and sets it back to false. Net result: a three-character
			// entry leaves it false.
			if(s.toString().length()==3){
				pharmacyLoaction3DigitFalg =true;
				pharmacyLocReset = true;
				tempPharmacyLocation =s.toString();
			}
			// Four or more characters count as a pharmacy number for Continue and show the green
			// tick, even while the field stays open.
			if(s.toString().length()>=4){
					pharmacyLoactionSetFalg=true;
					pharmacyText= s.toString();
					tempPharmacyLocation ="";
				    
				pharmacyLocReset = true;
			// && binds tighter than ||, so this reads (length at least 3 and scanned) or length at
			// least 7. Typed "1234" stays editable, typed "1234567" collapses, and scanned "1234"
			// collapses at once.
			if(s.toString().length()>=3 && isPharmacyTextSetByScanner || s.toString().length()>=7){	
				// Resetting the flag makes later manual edits follow the seven-character rule
				// again.
				isPharmacyTextSetByScanner = false;
				
				totalPharmacyNum ="Pharmacy #" +pharmacyText;
				pharmacyDisplayText.setText(totalPharmacyNum);
				pharmacyDisplayText.setVisibility(View.VISIBLE);
				edtPharmacy.setVisibility(View.GONE);
				edtPharmacy.clearFocus();
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
				if(!edtPharmacy.hasFocus()){
					totalPharmacyNum ="Pharmacy #" +pharmacyText;
					pharmacyDisplayText.setText(totalPharmacyNum);
					pharmacyDisplayText.setVisibility(View.VISIBLE);
					edtPharmacy.setVisibility(View.GONE);
				}	
				imgTapToScan.setVisibility(View.VISIBLE);
			}
				
				errorPharma.setTag("valid");
				errorPharma.setImageResource(R.drawable.icn_valid);
				errorPharma.setVisibility(View.VISIBLE);
				setValidatorImage(errorPharma, true);
			}
			else{
				pharmacyLocReset = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Only afterTextChanged acts, so every change to the prescription field, including setText
	 * from a scan, passes through it.
	 */
	TextWatcher onPrescTextChanged = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the latest text. onPreExecute reads the field again before the request, so
			// this copy matters mainly to the Yes button path.
			precriptionNumInput = s.toString();
			// Any non-empty text gets the green tick here. Length and zero checks happen only on
			// the keyboard Done action and on Continue.
			if(s.toString().length() >0){
				errorRx.setVisibility(View.VISIBLE);
				errorRx.setTag("valid");
				errorRx.setImageResource(R.drawable.icn_valid);
				setValidatorImage(errorRx, true);
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicking a collapsed label brings back its edit field with focus, so the value can be
		// corrected; the label is not emptied.
		case R.id.txtvwPhone:/*Enable PHONE edittext*/
			phoneDisplayText.setVisibility(View.GONE);
			edtPhone.setVisibility(View.VISIBLE);
			edtPhone.requestFocus();
			edtPhone.addTextChangedListener(onPhoneTextChanged);
			break;
		case R.id.imgvwErrorInPhone:
			// The message toggles only when the icon is tagged "error". An empty field gets "Enter
			// a valid …", a filled field after a failed check gets "not on file", and otherwise
			// the text is left as it was.
			if(((String)errorPhone.getTag()).equalsIgnoreCase("error")){
				errorTextPharma.setVisibility(View.INVISIBLE);
				errorTextPres.setVisibility(View.INVISIBLE);
				if(edtPhone.getText().toString().length()==0){
					errorTextPhone.setText("Enter a valid phone number");
				}else if(!isValid){
					errorTextPhone.setText("We don't have this phone number on file");
				}
				
				// A second click on the same icon hides the message again, because visibility
				// flips on isShown.
				if(!errorTextPhone.isShown()){
					errorTextPhone.setVisibility(View.VISIBLE);
				}else{
					errorTextPhone.setVisibility(View.INVISIBLE);
				}
			}
			
			break;

		case R.id.txtvwPharmacy: /*Enable Pharmacy Location edittext*/
			pharmacyDisplayText.setVisibility(View.GONE);
			edtPharmacy.setVisibility(View.VISIBLE);
			edtPharmacy.requestFocus();
			edtPharmacy.addTextChangedListener(onPharmacyTextChanged);
			break;
		case R.id.imgvwErrorInPharmacy:
			if(((String)errorPharma.getTag()).equalsIgnoreCase("error")){
				errorTextPhone.setVisibility(View.INVISIBLE);
				errorTextPres.setVisibility(View.INVISIBLE);
				if(edtPharmacy.getText().toString().length()==0){
					errorTextPharma.setText("Enter a valid pharmacy number");
				}else if(!isValid){
					errorTextPharma.setText("We don't have this pharmacy number on file");
				}
				
				if(!errorTextPharma.isShown()){
					errorTextPharma.setVisibility(View.VISIBLE);
				}else{
					errorTextPharma.setVisibility(View.INVISIBLE);
				}
				edtPhone.requestFocus();
			}
			
			break;
			// Both scan buttons run the same flow. The scanner's callback fills the fields through
			// processBarcode, and clearing drugInCartFlag keeps onResume from wiping the scanned
			// values.
			case R.id.imgvwScanPharma:
			{
				

				BarcodeScanner mBarcodeScanner = new BarcodeScanner(getActivity(), new BarcodeScanner.ScannerListener() {
					@Override
					public void onScanned(Barcode code) {
						processBarcode(code);
						RefillPrescriptionsAddToCartActivity.drugInCartFlag= false;
					}
				});
				mBarcodeScanner.startScan();
			}				

			
			break;
			
			case R.id.imgvwScanPres:
			{
				

				BarcodeScanner mBarcodeScanner = new BarcodeScanner(getActivity(), new BarcodeScanner.ScannerListener() {
					@Override
					public void onScanned(Barcode code) {
						processBarcode(code);
						RefillPrescriptionsAddToCartActivity.drugInCartFlag= false;
					}
				});
				mBarcodeScanner.startScan();
			}	

			
			break;
			
		// Tapping the prescription field resets isValid, so its error icon stops offering the "not
		// on file" text until Continue runs again.
		case R.id.edtvwPresInput: /*Enable Prescription edittext*/
			prescDisplayText.setVisibility(View.GONE);
			edtPresc.setVisibility(View.VISIBLE);
			isValid = true;
			break;
			
		case R.id.txtvwPresInput: /*Enable Prescription edittext*/
			prescDisplayText.setVisibility(View.GONE);
			edtPresc.setVisibility(View.VISIBLE);
			break;
			
			
		case R.id.imgvwErrorInPres:
			if(((String)errorRx.getTag()).equalsIgnoreCase("error")){
				if(edtPresc.getText().toString().length()==0){
					errorTextPres.setText("Enter a valid prescription number");
				}else if(!isValid){
					errorTextPres.setText("We don't have this prescription number on file");
				}
				errorTextPhone.setVisibility(View.INVISIBLE);
				errorTextPharma.setVisibility(View.INVISIBLE);
				if(!errorTextPres.isShown()){
					errorTextPres.setVisibility(View.VISIBLE);
				}else{
					errorTextPres.setVisibility(View.INVISIBLE);
				}
			}			
			break;
		// Hides the keyboard and clears focus on all fields, so no field keeps editing behind the
		// help overlay.
		case R.id.imgHelpPresc:
			 imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtPresc.getWindowToken(), 0);
			showCardHelp(R.drawable.img_overlay_prescription_help);
			edtPhone.clearFocus();
			edtPharmacy.clearFocus();
			edtPresc.clearFocus();
			break;
		case R.id.imgHelpPharmacy:
			 imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtPresc.getWindowToken(), 0);
			showCardHelp(R.drawable.img_overlay_pharmacy_help);
			edtPhone.clearFocus();
			edtPharmacy.clearFocus();
			edtPresc.clearFocus();
			break;
		// Continue starts from isValid true and turns it false on any failed check. All checks run
		// even after one fails, so every bad field gets its red mark in a single press.
		case R.id.btnContinueRefill:
			isValid = true;
			// The watcher flags require exactly four phone digits and at least four pharmacy
			// characters; the checks below only catch empty or shorter input.
			if(phoneNumSetFalg == false || pharmacyLoactionSetFalg ==false){
				isValid = false;
			}
				
				// An empty phone, or fewer than four characters, marks the phone field in error.
				if(!edtPhone.getText().toString().equals(null) && !edtPhone.getText().toString().equals("")){
					if(edtPhone.getText().toString().length()<4){
						errorPhone.setVisibility(View.VISIBLE);
						errorPhone.setImageResource(R.drawable.icn_invalid);
						errorPhone.setTag("error");
						isValid = false;
						llEdtPhone.setBackgroundResource(R.drawable.textfield_error);
					}
				}else{
					errorPhone.setVisibility(View.VISIBLE);
					errorPhone.setImageResource(R.drawable.icn_invalid);
					errorPhone.setTag("error");
					isValid = false;
					llEdtPhone.setBackgroundResource(R.drawable.textfield_error);
				}
				
				// Only an empty pharmacy field or one of one or two characters is marked here. A
				// three-character entry passes this check and relies on pharmacyLoactionSetFalg.
				if(!edtPharmacy.getText().toString().equals(null) && (!edtPharmacy.getText().toString().equals("") || edtPharmacy.getText().toString().length() >= 4)){
					if(edtPharmacy.getText().toString().length()<3){
						errorPharma.setVisibility(View.VISIBLE);
						errorPharma.setImageResource(R.drawable.icn_invalid);
						errorPharma.setTag("error");
						isValid = false;
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_error);
					}
				}else{
					errorPharma.setVisibility(View.VISIBLE);
					errorPharma.setImageResource(R.drawable.icn_invalid);
					errorPharma.setTag("error");
					isValid = false;
					llEdtPharmacy.setBackgroundResource(R.drawable.textfield_error);
				}

				// An empty prescription is the only prescription case rejected before the zero
				// check below.
				if(edtPresc.getText().toString().equals(null) || edtPresc.getText().toString().equals("")){
					errorRx.setVisibility(View.VISIBLE);
					errorRx.setImageResource(R.drawable.icn_invalid);
					errorRx.setTag("error");
					isValid = false;
					llEdtPres.setBackgroundResource(R.drawable.textfield_error);
				}
				
				// An all-digit entry is parsed as a number, so "000" counts as zero and raises the
				// greater-than-zero dialog. Long.valueOf throws NumberFormatException for digit
				// strings beyond the long range.
				if(edtPharmacy.getText().toString() !=null && edtPharmacy.getText().toString().matches("[0-9]+")){
					
					Long pharmacyLocCheck = Long.valueOf(edtPharmacy.getText().toString());
					
					if(pharmacyLocCheck == 0){
						numContainsZeroFlag = true;
						showDialog(DIALOG_INVALID_PHARMACY_LOCATION_ERROR);
						isValid = false;
					}
				} 
				
				if(edtPresc.getText().toString() !=null && edtPresc.getText().toString().matches("[0-9]+")){
					
					Long prescriptionNumCheck = Long.valueOf(edtPresc.getText().toString());
					
					if(prescriptionNumCheck == 0){
						numContainsZeroFlag = true;
						showDialog(DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR);
						isValid = false;
					}
				} 
				
			// When everything passes, the red underlines are reset, and the request starts only if
			// Wi-Fi or mobile data reports a connection.
			if(isValid){
				edtPresc.setVisibility(View.GONE);
				llEdtPhone.setBackgroundResource(R.drawable.textfield_default_holo_light);
				llEdtPharmacy.setBackgroundResource(R.drawable.textfield_default_holo_light);
				llEdtPres.setBackgroundResource(R.drawable.textfield_default_holo_light);
				
				ConnectivityManager connec =  (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				
				if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
					edtPresc.setVisibility(View.GONE);
					prescDisplayText.setVisibility(View.VISIBLE);
					// The "Rx #" label is shown before the request. onPreExecute still reads the
					// text from the now hidden field.
					totalPrescriptionNum ="Rx #" +edtPresc.getText().toString();
					prescDisplayText.setText(totalPrescriptionNum);
					
					edtPhone.clearFocus();
					edtPharmacy.clearFocus();
					edtPresc.clearFocus();
					
					// A new task is created on every press, because an AsyncTask instance can be
					// executed only once.
					validatePrescription=new ValidatePrescriptionsTask();
					validatePrescription.execute();
				}else{
					showDialog(DIALOG_NO_INTERNET);
				}
			}
			break;
		case R.id.txtGoToCartLink:
			Intent intentGoToCart= new Intent(getActivity(), RefillPrescriptionsAddToCartActivity.class);
			startActivity(intentGoToCart);
			// Clears the add-to-order activity's static flag when leaving for the cart.
			RefillPrescriptionsAddToOrderActivity.addedToCart = false;
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void showCardHelp(int img) {
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View view = getActivity().getLayoutInflater().inflate(R.layout.help_dialog_image, null);
		view.setBackgroundResource(img);
		Button btnCancel = (Button)view.findViewById(R.id.close_btn);
		dialog.setContentView(view);
		SHOW_HELP = true;
		btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				SHOW_HELP = false;
				dialog.dismiss();
				}
			});  
		dialog.setCancelable(false);
		dialog.show();

	}
	
	/**
	 * Method to setupDisplay initial components
	 * @param view
	 */
	private void setUpDisplay(View view) {
		
		// Find shopping bag button and menu button in action bar
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		menuButton = (Button) view.findViewById(R.id.imgBanner_list);	
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay	= (View) view.findViewById(R.id.navigation_item_overlay);
		// The inherited header fields above are assigned before the base class's menu and overlay
		// listeners are set up.
		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		// From here on, the fields used by onResume, the watchers and onClick are bound, so their
		// view ids must exist in add_prescription_fragment.
		addToCart= (TextView) view.findViewById(R.id.txtAlreadyAddedInCart);
		goToCart= (TextView) view.findViewById(R.id.txtGoToCartLink);
		edtPhone=(EditText)view.findViewById(R.id.edtvwPhoneInput);
		edtPharmacy=(EditText)view.findViewById(R.id.edtvwPharmacyInput);
		edtPresc=(EditText)view.findViewById(R.id.edtvwPresInput);
		
		phoneDisplayText=(TextView)view.findViewById(R.id.txtvwPhone);
		pharmacyDisplayText=(TextView)view.findViewById(R.id.txtvwPharmacy);
		prescDisplayText=(TextView)view.findViewById(R.id.txtvwPresInput);
		
		btnContinue=(Button)view.findViewById(R.id.btnContinueRefill);
		
		// Each watcher is registered here once. The label clicks in onClick register the phone and
		// pharmacy watchers again.
		edtPhone.addTextChangedListener(onPhoneTextChanged);
		edtPharmacy.addTextChangedListener(onPharmacyTextChanged);
		edtPresc.addTextChangedListener(onPrescTextChanged);
		
		errorPhone=(ImageView)view.findViewById(R.id.imgvwErrorInPhone);
		errorPharma=(ImageView)view.findViewById(R.id.imgvwErrorInPharmacy);
		errorRx=(ImageView)view.findViewById(R.id.imgvwErrorInPres);
		
		errorTextPhone=(TextView)view.findViewById(R.id.txtvwErrorPhone);
		errorTextPharma=(TextView)view.findViewById(R.id.txtvwErrorPharmacy);
		errorTextPres=(TextView)view.findViewById(R.id.txtvwErrorPresc);
		
		imgHelpPharmacy=(ImageView)view.findViewById(R.id.imgHelpPharmacy);
		imgHelpPresc=(ImageView)view.findViewById(R.id.imgHelpPresc);
		imgTapToScan=(ImageView)view.findViewById(R.id.imgScan);
		imgScanPharma=(ImageView)view.findViewById(R.id.imgvwScanPharma);
		imgScanPresc=(ImageView)view.findViewById(R.id.imgvwScanPres);
		
		llEdtPhone=(LinearLayout)view.findViewById(R.id.llEdtPhone);
		llEdtPharmacy=(LinearLayout)view.findViewById(R.id.llEdtPharmacy);
		llEdtPres = (LinearLayout)view.findViewById(R.id.llEdtPresc);
		if(!addToCart.isShown()){
		}
		
		edtPhone.clearFocus();
		edtPharmacy.clearFocus();
		edtPresc.clearFocus();
		
		edtPresc.setOnClickListener(this);
		// Sets up the header shopping-list button with the "pharmacy" key.
		setShoppingListBtnOnClickLstner("pharmacy");
		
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
		// Opens the cart on the touch-down event, with the extra goToCart set to true. Returning
		// false lets the normal click handling run afterwards.
		goToCart.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				Intent intentGoToCart= new Intent(AddPharmacyFragment.this.getActivity(), RefillPrescriptionsAddToCartActivity.class);
				intentGoToCart.putExtra("goToCart", true);
				startActivity(intentGoToCart);
				RefillPrescriptionsAddToOrderActivity.addedToCart = false;
				}
				return false;
			} 
		});
		
		edtPhone.setOnClickListener(this);
		edtPharmacy.setOnClickListener(this);
		edtPresc.setOnClickListener(this);
		phoneDisplayText.setOnClickListener(this);
		pharmacyDisplayText.setOnClickListener(this);
		prescDisplayText.setOnClickListener(this);
		// The keyboard's Next action on the phone field opens the pharmacy field, even if it was
		// collapsed into its label.
		edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        	edtPharmacy.setVisibility(View.VISIBLE);
	        	pharmacyDisplayText.setVisibility(View.GONE);
	        	imgTapToScan.setVisibility(View.INVISIBLE);
	        }
	        	return false;
	        	
	    }});
		
		// Next on the pharmacy field opens the prescription field in the same way.
		edtPharmacy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        	edtPresc.setVisibility(View.VISIBLE);
	        	prescDisplayText.setVisibility(View.GONE);
	        	imgTapToScan.setVisibility(View.INVISIBLE);
	        }
	        	return false;
	        	
	    }});
		
		// Done on the prescription field marks short entries without starting a request:
		// prescription under four characters, pharmacy under three, phone empty. For example,
		// "123" gets the red icon and underline. Only Continue sends anything.
		edtPresc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            String edtPrescValue="";
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtPresc.getWindowToken(), 0);
					edtPrescValue = edtPresc.getText().toString();
					if(edtPrescValue.length()<4){
						errorRx.setVisibility(View.VISIBLE);
						errorRx.setTag("error");
						errorRx.setImageResource(R.drawable.icn_invalid);
						llEdtPres.setBackgroundResource(R.drawable.textfield_error);
						edtPresc.clearFocus();
					
					}
					if(edtPharmacy.getText().toString().length()<3){
						errorPharma.setVisibility(View.VISIBLE);
						errorPharma.setTag("error");
						errorPharma.setImageResource(R.drawable.icn_invalid);
						llEdtPharmacy.setBackgroundResource(R.drawable.textfield_error);
						edtPharmacy.clearFocus();
					}
					if(edtPhone.getText().toString().length()==0){
						errorPhone.setVisibility(View.VISIBLE);
						errorPhone.setTag("error");
						errorPhone.setImageResource(R.drawable.icn_invalid);
						llEdtPhone.setBackgroundResource(R.drawable.textfield_error);
						edtPhone.clearFocus();
					}
					imgTapToScan.setVisibility(View.VISIBLE);
		        	}                
	        	return false;
	        }
	    });
		
		// Done on the prescription label only brings back the scan hint.
		prescDisplayText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		imgTapToScan.setVisibility(View.VISIBLE);
	        }
	        	return false;
	    }});
		
		// Keeps the keyboard closed when the screen first appears.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
		
	}
	
	/**
	 * Waits five seconds and then hides the given icon when isValid is true. The non-daemon Timer
	 * cancels itself on its only run, and the UI change is posted to the main thread.
	 */
	public void setValidatorImage(final ImageView imgView, final boolean isValid){
		final Timer t = new Timer(false);  
    	t.schedule(new TimerTask() {  
                 public void run() {  
                     t.cancel();
                     try{
                    	 getActivity().runOnUiThread(new Runnable() {
 							public void run() {
 								if(isValid){
 	 								imgView.setVisibility(View.GONE);
 	 							imgView.setTag("valid");
 								}
 							}

 						});
                     }catch(Exception e){
                     
                     }
                 }
             },5000);
	}
	
	/**
	 * Same five-second, one-shot timer as setValidatorImage, but it makes the given text invisible
	 * without any condition.
	 */
	public void setError(final TextView value){
		final Timer t = new Timer(false);  
    	t.schedule(new TimerTask() {  
                 public void run() {  
                     t.cancel();
                     try{
                    	 getActivity().runOnUiThread(new Runnable() {
 							public void run() {
 								value.setVisibility(View.INVISIBLE);
 							}

 						});
                     }catch(Exception e){
                     
                     }
                 }
             },5000);
	}
	
	
	
	/**
	 * 
	 * @param id
	 * 1001-Error Message
	 * 1002-Parsing Error
	 * 1004-No refill allowed for this prescription
	 */
	protected void showDialog(int id) {
		// Every case builds an alert that cannot be cancelled and uses keyListener. Any id without
		// a case, including HTTP status codes such as 400, 401 or 500 passed from doInBackground,
		// reaches default and shows nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       switch(id){
		
			 // Shows errorMessage, which the catch blocks in doInBackground last set.
			 case DIALOG_ERROR_MESSAGE:
				 connectionFlag= false;
	        	 builder.setMessage(errorMessage);
	    		 builder.setCancelable(false);
	    		 builder.setOnKeyListener(keyListener);
	    		 builder.setNeutralButton(R.string.ok, null);
	    		 builder.show();
				 break;

			 case DIALOG_PARSING_ERROR:
				 parsingFlag= false;
				 builder.setMessage(errorMessage);
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
				 
			 case DIALOG_NO_INPUT:
				 builder.setMessage("Please provide correct details.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_INPUT:
				 builder.setMessage("Should contain only numbers.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_PHONE_NUMBER:
				 builder.setMessage("Please enter a correct phone number.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_PHARMACY_LOCATION:
				 builder.setMessage("Please enter a correct pharmacy number.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_PRESCRIPTION_NUMBER:
				 builder.setMessage("Please enter a correct prescription number.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_PHARMACY_LOCATION_ERROR:
				 builder.setMessage("Pharmacy Number must be greater than zero.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 case DIALOG_INVALID_PRESCRIPTION_NUMBER_ERROR:
				 builder.setMessage("Prescription Number must be greater than zero.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;	
			 case DIALOG_NO_INTERNET:
				 builder.setMessage("No internet connection.");
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 // Shows the server's message stored by onPostExecute, or a built-in text when none is
			 // stored. Yes runs onClickYes and No runs onClickNo.
			 case DIALOG_NO_REFILL_ERROR:
				 parsingFlag= false;
				 
				 if(!Utils.isStringNull(LocalDb.getPrescriptionNoRefillMsg())){
					 builder.setMessage(LocalDb.getPrescriptionNoRefillMsg());
				 }else{
					 builder.setMessage("This prescription cannot be refilled. Please contact your physician for a new prescription");
				 }
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setPositiveButton("Yes", onClickYes);
		   		 builder.setNegativeButton("No", onClickNo);
		   		 builder.show();
				 break;
			 case 97:
				 builder.setMessage(LocalDb.getFaultMsg());
		   		 builder.setCancelable(false);
		   		 builder.setOnKeyListener(keyListener);
		   		 builder.setNeutralButton(R.string.ok, null);
		   		 builder.show();
				 break;
			 default:
				 break;
		 }
	}
	
	/**
	 * Dismisses whichever progress dialog was created last. The task and the success paths each
	 * show their own dialog through the same field.
	 */
	private void callCloseDialog(){
		if(progress!=null)
			progress.dismiss();
	}
	
	
	
	
	/**
	 * Splits a scanned code into pharmacy and prescription numbers, stages them in LocalDb, and
	 * writes them into the fields, or shows an error dialog when the prescription part is too
	 * short.
	 */
	public void processBarcode(Barcode code){
		String pharmacyLocation="";
		String prescriptionNum="";
		String codeString = code.rawValue;
		// CODE_128: the first character is skipped, the next four are the pharmacy, and the rest
		// is the prescription. Example: "A1234567890" gives pharmacy "1234" and prescription
		// "567890".
		if (code.format == Barcode.CODE_128 && codeString.length() >= 5)
		{
			pharmacyLocation=codeString.substring(1, 5);
			prescriptionNum=codeString.substring(5, codeString.length());
		}
		else if (code.format == Barcode.QR_CODE && codeString.length() >= 19)
		{
			// QR_CODE: the pharmacy is characters 2 to 6 (five characters) and the prescription is
			// characters 12 to 18 (seven characters). Any other format, or a shorter code, leaves
			// both empty, and no field is filled.
			pharmacyLocation=codeString.substring(2, 7);
			prescriptionNum=codeString.substring(12, 19);
		}
			
	
		// Both parts pass through LocalDb, are read back below, and are set to empty strings again
		// on both branches.
		LocalDb.setPharmacyLocation(pharmacyLocation);
		LocalDb.setPharmacyPrescriptionNum(prescriptionNum);
		// The scan is logged as a success before the parts are checked.
		FlurryTrackerHelper.onPharmacyRefillAction
		("Scan Rx", "Success");
		
		if(pharmacyLocation.length()>0 && prescriptionNum.length()>0){
			// A CODE_128 pharmacy part is always four characters, so its result depends on the
			// prescription. "X12345" gives pharmacy "1234" and prescription "5", which opens the
			// error dialog. A QR result always has a five-character pharmacy part, so it always
			// takes the else branch.
			if(pharmacyLocation.length()<=4 && prescriptionNum.length()<4){
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.requestWindowFeature(-1);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pharmacy_error, null);
				Button btnCancel = (Button)view.findViewById(R.id.close_btn);
				dialog.setContentView(view);
				
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						dialog.dismiss();
						}
					});
				
				dialog.setCancelable(false);
				dialog.show();
				
				LocalDb.setPharmacyLocation("");
				LocalDb.setPharmacyPrescriptionNum("");
			}else{
				edtPhone.clearFocus();
				edtPharmacy.clearFocus();
				edtPresc.clearFocus();
				edtPharmacy.setVisibility(View.GONE);
				// The flag must be set before setText, because setText runs the pharmacy watcher
				// synchronously, and the flag lets a four-character value collapse into its label.
				isPharmacyTextSetByScanner = true;
				edtPharmacy.setText(LocalDb.getPharmacyLocation());
				// pharmacyText was assigned by that watcher during setText whenever the value had
				// four or more characters.
				totalPharmacyNum = "Pharmacy #" +pharmacyText;
				// This setText also runs the prescription watcher, which copies the value into
				// precriptionNumInput and shows the green tick.
				edtPresc.setText(LocalDb.getPharmacyPrescriptionNum());
				edtPresc.setVisibility(View.GONE);
				prescDisplayText.setVisibility(View.VISIBLE);
				totalPrescriptionNum = "Rx #" + edtPresc.getText().toString();
				prescDisplayText.setText(totalPrescriptionNum);
				LocalDb.setPharmacyLocation("");
				LocalDb.setPharmacyPrescriptionNum("");
			}
		} 
	}
	
	/**
	 * Yes on the no-refill dialog stores the same LocalDb values as the success path in
	 * onPostExecute, using the first reply in msgList, and then asks the handler to open the order
	 * screen.
	 */
	DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int id){
        	stopBackEvent=false;
        	if(msgList!=null && msgList.size()>0){
        		 progress = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.dialog_getting_prescriptions));
        		LocalDb.setPharmacyPhoneNum(phoneNumInput);
    			if(pharmacyLocReset){
    				LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
    			}else{
    				LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
    			}
    			
    			LocalDb.setPharmacyPrescriptionNum(precriptionNumInput);
    			// These keys match the ones filled in doInBackground, so a key that is absent or
    			// renamed there yields whatever getString returns for a missing value.
    			LocalDb.setPharmacyNewPrescriptionNumber(msgList.get(0).getString("newScriptNum"));
    			LocalDb.setPharmacyStoreAddress(msgList.get(0).getString("storeAddress"));
    			LocalDb.setPharmacyStoreCity(msgList.get(0).getString("storeCity"));
    			LocalDb.setPharmacyStoreState(msgList.get(0).getString("storeState"));
    			LocalDb.setPharmacyDrugName(msgList.get(0).getString("drugName"));
    			LocalDb.setPharmacyStoreName(msgList.get(0).getString("storeName"));
    			phoneNumReset = false;
    			pharmacyLocReset = false;
        		handler.sendEmptyMessage(VALIDATION_SUCCESSFUL);
        	}
        }
    };
    
    /**
     * No dismisses the dialog and posts VALIDATION_FAILED to the handler.
     */
    DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
        	dialog.cancel();
        	handler.sendEmptyMessage(VALIDATION_FAILED);
        }
    };

    /**
     * Consumes the first press of the search key, so that press has no effect while these dialogs
     * are open; every other key event is passed on.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
        	return true;
        }                   
        return false;
	
	}
    };
    
    
    
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case VALIDATION_SUCCESSFUL: {
					callCloseDialog();
					
					Intent intentAddToOrder= new Intent(getActivity(), RefillPrescriptionsAddToOrderActivity.class);
					// CLEAR_TOP makes an existing add-to-order activity in the task come to the
					// front, with the activities above it removed, instead of a second copy being
					// stacked.
					intentAddToOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FlurryTrackerHelper.onPharmacyRefillAction
					("Enter Rx info", "Success");
					startActivity(intentAddToOrder);
					break;
				}
				default:
					break;
			}

		}
	};
	
	/**
	 * Sends the three inputs to the refill service and returns the parsed replies. It is executed
	 * with no URL arguments; the request URL is built inside doInBackground.
	 */
	public class ValidatePrescriptionsTask extends AsyncTask<URL, Void, List<com.ixvito.mobile.android.handlers.engine.Message>> {
		
		Response resp;
		/**
		 * Authorization value sent with the request: "apikey " followed by the pharmacy key
		 * constant.
		 */
		String authToken="apikey "+IxvitoConstants.PHARMACY_GUID;
		Gson gsonObj = new Gson();
		
		@Override
		protected void onPreExecute() { 
			// Shows a loading dialog that ignores the search key and marks a request as in
			// progress.
			progress = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loading));
			progress.setOnKeyListener(keyListener);
			stopBackEvent=true;			
			
			// Reads the field values on the UI thread, before the background work starts.
			precriptionNumInput = edtPresc.getText().toString();
			editpharmacyInput = edtPharmacy.getText().toString();
			
			super.onPreExecute();
		}
		
		@Override
		protected List<com.ixvito.mobile.android.handlers.engine.Message> doInBackground(URL... urls) {

			// Fresh lists on each run, so a new request does not see the previous replies. Because
			// msgList is static, this also changes what onClickYes reads.
			messageList = new ArrayList<com.ixvito.mobile.android.handlers.engine.Message>();
			msgList = new ArrayList<com.ixvito.mobile.android.handlers.engine.Message>();
			
			// The phone number stored in LocalDb replaces the typed one unless the user typed four
			// new digits since the last success.
			if(LocalDb.getPharmacyPhoneNum()!=null && LocalDb.getPharmacyPhoneNum().length()>0 && !phoneNumReset){
				phoneNumInput = LocalDb.getPharmacyPhoneNum();
			}
			
			// Strips leading zeros but keeps at least one character: "00123" becomes "123", while
			// "000" becomes "0", because the lookahead stops the match before the end of the
			// string.
			precriptionNumInput = precriptionNumInput.replaceFirst("^0+(?!$)", "");
			
			// The path ends with pharmacy/prescription/phone, for example ".../1234/567890/5551".
			String url = IxvitoConstants.url + getString(R.string.url_pharmacy_refill_prescriptions)  +editpharmacyInput+"/"+precriptionNumInput+"/"+phoneNumInput;
			
			Log.e(TAG, url);
			try {
				resp = ConnectionHelper.executeHttpsGetAuthPharmacy(url, authToken);
				
				JSONObject json;
				int statusCode = resp.code();
				Log.e(TAG, "Status Code"+statusCode);
				
				// These three status codes skip parsing, so msgList stays empty and onPostExecute
				// shows the generic error dialog.
				if(statusCode == 401 || statusCode == 500 || statusCode == 400){
					
					showDialog(statusCode);
				
				}else{

					Log.v(TAG, "Successfull response, parsing data");
					// Only the first line of the body is read, so the JSON reply must arrive on a
					// single line.
					DataInputStream input = new DataInputStream( resp.body().byteStream() );
					json = new JSONObject(input.readLine());
					Log.v(TAG,json.toString());
					// Gson maps the JSON to the POJO, and its fields are copied under string keys
					// that onPostExecute and onClickYes read back.
					RefilPrescriptionsPojo refilPrescriptions = gsonObj.fromJson(json.toString(), RefilPrescriptionsPojo.class);

					com.ixvito.mobile.android.handlers.engine.Message ads = new com.ixvito.mobile.android.handlers.engine.Message();
					ads.setValue("storeName", refilPrescriptions.getStoreName());
					ads.setValue("message", refilPrescriptions.getMessage());
					ads.setValue("storeAddress", refilPrescriptions.getStoreAddress());
					ads.setValue("result", refilPrescriptions.getResult());
					ads.setValue("faultCode", refilPrescriptions.getFaultCode());
					ads.setValue("drugName", refilPrescriptions.getDrugName());
					ads.setValue("storeCity", refilPrescriptions.getStoreCity());
					ads.setValue("storeState", refilPrescriptions.getStoreState());
					ads.setValue("newScriptNum", refilPrescriptions.getNewScriptNum());
					// Any other non-success status is kept only when it carries a fault code.
					if(resp.isSuccessful() || ads.getString("faultCode") != null){
						msgList.add(ads);
					}
				}
				
			}catch (IOException e){
				// On a network failure, msgList stays empty and parsingFlag stays false, so
				// onPostExecute shows the generic error dialog with this text.
				e.printStackTrace();
				errorMessage = "Unable to reach the pharmacy service. Please try again.";
			} catch (JSONException e ) {
				e.printStackTrace();
				// On a JSON failure, parsingFlag makes onPostExecute show the parsing-error dialog
				// instead.
				parsingFlag = true;
				errorMessage = "Unable to read the pharmacy service response. Please try again.";
			} finally {
				// Closes the response in every case, including after a status-code or parsing
				// failure.
				if(resp != null){
					resp.close();
				}
			}
			return msgList;
		}
		
		/**
		 * Runs on the UI thread. The parameter hides the static field of the same name but refers
		 * to the same list that doInBackground returned.
		 */
		protected void onPostExecute( List<com.ixvito.mobile.android.handlers.engine.Message> msgList) {
			stopBackEvent=false;
			callCloseDialog();
			if(isCancelled()){
				
			}
			else{	
				if(msgList!=null && msgList.size()>0){
					
					Log.e(TAG, " validation is not Null");
					// With a fault code, "1001" leads to the no-refill prompt. Any other code
					// shows the service message in the not-found card and logs a failure.
					if(msgList.get(0).getString("faultCode")!=null){
						// 1001 - no refill error
						Log.e(TAG, " faultCode present");
						if(msgList.get(0).getString("faultCode").equals("1001")){
							LocalDb.setPrescriptionNoRefillMsg(msgList.get(0).getString("message"));
							showDialog(DIALOG_NO_REFILL_ERROR);
						}
						else{
							Log.e(TAG, " faultCode not equal to 1001");
							LocalDb.setFaultMsg(msgList.get(0).getString("message"));
							Utils.showCardHelp(getActivity(), R.layout.dialog_prescrip_not_found, LocalDb.getFaultMsg());
							
							FlurryTrackerHelper.onPharmacyRefillAction
							("Enter Rx Info", "Failure");
						}
					}
					else{
						Log.e(TAG, "Message Received "+msgList.toString());
						// Success path: a second progress dialog stays up until the handler's
						// callCloseDialog dismisses it.
						progress = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.dialog_getting_prescriptions));
						
						LocalDb.setPharmacyPhoneNum(phoneNumInput);
						
						//Dont overwrite Pharmacy location
						if(pharmacyLocReset){
							LocalDb.setPharmacyLocation(edtPharmacy.getText().toString());
						}
						
						LocalDb.setPharmacyPrescriptionNum(precriptionNumInput);
						
						
						LocalDb.setPharmacyNewPrescriptionNumber(msgList.get(0).getString("newScriptNum"));
						LocalDb.setPharmacyStoreAddress(msgList.get(0).getString("storeAddress"));
						LocalDb.setPharmacyStoreCity(msgList.get(0).getString("storeCity"));
						LocalDb.setPharmacyStoreState(msgList.get(0).getString("storeState"));
						LocalDb.setPharmacyDrugName(msgList.get(0).getString("drugName"));
						LocalDb.setPharmacyStoreName(msgList.get(0).getString("storeName"));
						// The handler runs this message after this method returns, so the flag
						// resets below happen before the order screen is opened.
						handler.sendEmptyMessage(VALIDATION_SUCCESSFUL);
						phoneNumReset = false;
						pharmacyLocReset=false;
					}
				}else{
					
					// An empty list means no usable reply. parsingFlag separates a parse failure
					// from every other case, and both dialogs show errorMessage.
					if(parsingFlag){
						Log.e(TAG, " parsing error!");
						showDialog(DIALOG_PARSING_ERROR);
						parsingFlag= false;
						FlurryTrackerHelper.onPharmacyRefillAction
						("Enter Rx Info", "Failure");
					}
					else{
						Log.e(TAG, " unknown error!");
						showDialog(DIALOG_ERROR_MESSAGE);
						connectionFlag= false;
						FlurryTrackerHelper.onPharmacyRefillAction
						("Enter Rx Info", "Failure");
					}
				}
			}
		}
	}
	
}
