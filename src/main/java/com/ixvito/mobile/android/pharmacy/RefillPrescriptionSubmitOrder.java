/*
 * Lets the user confirm a pharmacy pickup store and pickup time for refill prescriptions, then
 * submits the order. onCreate fills static lists from intent extras and shows either one address
 * or a spinner of addresses, with headings chosen by drug count. Pressing Submit reads the pickup
 * time and runs SubmitOrder, which loads the chosen prescriptions from the local pharmacy
 * database, matches the chosen address to a store entry, posts a JSON order and turns a 201 reply
 * into a status message. On a SUCCESS status, onPostExecute signals the handler, which clears the
 * shared lists through resetList and opens LocusActivity with the pickup time and store id.
 */
package com.ixvito.mobile.android.pharmacy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.businessobjects.PrecriptionDetails;
import com.ixvito.mobile.android.businessobjects.PrescriptionList;
import com.ixvito.mobile.android.businessobjects.RefillPrescriptionAddtoCartPojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.MenuActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillPrescriptionSubmitOrder extends MenuActivity implements OnClickListener {
	/**
	 * Static lists shared by every instance; onCreate replaces them from intent extras and
	 * resetList empties them after a successful order.
	 */
	private static ArrayList<String> addressList = new ArrayList<String>();
	private static ArrayList<String> drugNameList = new ArrayList<String>();
	private static ArrayList<String> prescriptionList = new ArrayList<String>();
	private static List<String> storeList = new ArrayList<String>();
	private Spinner multipleAddressDetails;
	private ImageView imgBannerLogo;
	private TextView singleAddressDetails;
	private Button btnSubmit;
	private RadioGroup pickUpTimeOptions;
	/**
	 * Set in doInBackground from the pharmacy database rows and used to build both the details
	 * object and the JSON refill array.
	 */
	private Vector<PrescriptionList> list;
	private TextView prescPickHeading;
	private TextView prescPickOrderTimeText;
	private String selectedPickUpTime;
	private String selectedStoreAddress;
	private String addressDetails;
	public static String heading;
	/**
	 * Each Submit click creates a new task instance, because an AsyncTask can be executed only
	 * once.
	 */
	private SubmitOrder submitOrder;
	/**
	 * Chooses the address source for store matching: addressDetails when true, the spinner's
	 * selectedStoreAddress when false.
	 */
	boolean oneAddressCheckFlag = false;
	/**
	 * Set on the background thread when no store id is found or the request fails, then read and
	 * reset in onPostExecute.
	 */
	private boolean error = false;
	public static final int PHARMACY_SUBMIT_ORDER_SUCCESS = 1009;
	RadioButton pickUpTimeOptions1;
	RadioButton pickUpTimeOptions2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refillprescription_addtocart_verify_3);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);

		// Getting the layout instances
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		singleAddressDetails = (TextView) findViewById(R.id.txtAddress2);
		multipleAddressDetails = (Spinner) findViewById(R.id.spinnerPickupAddress);
		prescPickHeading = (TextView) findViewById(R.id.txtPrescPick);
		prescPickOrderTimeText = (TextView) findViewById(R.id.rlPickOrderTimeText);
		imgBannerLogo.setVisibility(View.INVISIBLE);

		TextView storeNameText = (TextView) findViewById(R.id.txtAddress1);
		// Store name comes from LocalDb, not from the intent extras.
		storeNameText.setText(LocalDb.getPharmacyStoreName());
		Button upButton = (Button) findViewById(R.id.up_action);
		upButton.setVisibility(View.VISIBLE);
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Getting the lists passed in the intent
		addressList = getIntent().getStringArrayListExtra("Address");
		// Store entries are later split on "-" and their first part is used as the store id, so
		// each entry is expected to start with the id.
		storeList = getIntent().getStringArrayListExtra("Store");
		drugNameList = getIntent().getStringArrayListExtra("Drugs");
		pickUpTimeOptions = (RadioGroup) findViewById(R.id.rgTimeSelection);
		pickUpTimeOptions1 = (RadioButton) findViewById(R.id.rdToday);
		pickUpTimeOptions2 = (RadioButton) findViewById(R.id.rdTomorrow);
		btnSubmit = (Button) findViewById(R.id.btnRefillSubmit);

		btnSubmit.setOnClickListener(this);
		imgBannerLogo.setOnClickListener(this);
		// The submit task reads selectedPickUpTime; Submit sets it again from the checked button.
		readPickUpTime();
		populateSpinner();
		checkAddressCount();

		checkDrugListCount();
		// Detects when one address from list selected
		multipleAddressDetails.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stays null until the spinner reports a selection; with several addresses and no
				// selection the submit task finds no store id and ends in the error dialog.
				selectedStoreAddress = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void checkDrugListCount() {
		// Single prescription
		if (drugNameList.size() == 1) {
			prescPickHeading.setText(getString(R.string.RefillPrescSinglePrescPickUpText));
			prescPickOrderTimeText.setText(getString(R.string.RefillPrescSinglePickUpTimeText));
		}// Multiple prescriptions
		else if (drugNameList.size() > 1) {
			prescPickHeading.setText(getString(R.string.RefillPrescMultiPrescPickUpText));
			prescPickOrderTimeText.setText(getString(R.string.RefillPrescMultiPickUpTimeText));
		}
		// Copies whichever heading ended up showing into the static field, including the layout
		// default when no branch ran.
		heading = prescPickHeading.getText().toString();
	}

	private void checkAddressCount() {
		// List of single address
		if (addressList.size() == 1) {
			oneAddressCheckFlag = true;
			for (String singleAddress : addressList) {
				// Splits at the first comma and expects one to be present, e.g. "12 Main St,
				// Springfield" shows "12 Main St" and then " Springfield" on the next line.
				String address = singleAddress.substring(0, (singleAddress.indexOf(",")));
				String city = singleAddress.substring(singleAddress.indexOf(",") + 1, singleAddress.length());
				singleAddressDetails.setText(address + "\n " + city);
				// The full unsplit string is kept, because store matching tests whether a store
				// entry contains it.
				addressDetails = singleAddress;
			}
		}// Multiadress
		else {
			oneAddressCheckFlag = false;
			multipleAddressDetails.setVisibility(View.VISIBLE);
			singleAddressDetails.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the given layout resource, which must contain close_btn; the dialog is not
	 * cancelable, so only that button dismisses it.
	 */
	protected void showLoginError(int errorDialog) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = getLayoutInflater().inflate(errorDialog, null);

		TextView overlayText = (TextView) view.findViewById(R.id.imgCardLessHelpOverlay);
		Button btnCancel = (Button) view.findViewById(R.id.close_btn);
		dialog.setContentView(view);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Parses the raw reply text a second time as a fault object and copies any non-null fault code
	 * and message into LocalDb.
	 */
	private void processFaultCodeData(String resp) {
		Gson gson = new Gson();
		FaultCodePojo faultCodeObj = gson.fromJson(resp, FaultCodePojo.class);
		if (faultCodeObj != null) {
			if (faultCodeObj.getFaultCode() != null)
				LocalDb.setFaultCode(faultCodeObj.getFaultCode());
			if (faultCodeObj.getFaultMsg() != null)
				LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
		}
	}

	/**
	 * Clears this screen's lists and also the cart screen's lists and flags, plus the stored
	 * pharmacy fields, so a new refill flow starts empty.
	 */
	public static void resetList() {
		drugNameList.clear();
		prescriptionList.clear();
		addressList.clear();
		storeList.clear();
		RefillPrescriptionsAddToCartActivity.addressList.clear();
		RefillPrescriptionsAddToCartActivity.storeList.clear();
		RefillPrescriptionsAddToCartActivity.drugNameList.clear();
		RefillPrescriptionsAddToCartActivity.drugInCartFlag = false;
		RefillPrescriptionsAddToOrderActivity.addedToCart = false;
		RefillPrescriptionsAddToCartActivity.prescriptionList.clear();
		LocalDb.setPharmacyPhoneNum(null);
		LocalDb.setPharmacyLocation(null);
		LocalDb.setPharmacyPrescriptionNum(null);
		LocalDb.setPharmacyDrugName(null);
		LocalDb.setPharmacyStoreAddress(null);
		LocalDb.setPharmacyStoreCity(null);
		LocalDb.setPharmacyStoreState(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBannerLogo:
			Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		case R.id.btnRefillSubmit:
			// Reads the button state again so the task uses the choice made after onCreate.
			readPickUpTime();
			submitOrder = new SubmitOrder();
			submitOrder.execute("");
			break;
		default:
			break;
		}
	}

	// Returns to the refill home screen when no drugs are left, otherwise to the cart.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// resetList runs only after a successful submit, so an empty list here means the order
		// went through.
		if (drugNameList.size() == 0) {
			Intent intentHome = new Intent(getApplicationContext(), RefillPrescriptionsHomeActivity.class);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
		} else {
			Intent intentAddToOrder = new Intent(getApplicationContext(), RefillPrescriptionsAddToCartActivity.class);
			intentAddToOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentAddToOrder);
		}
	}

	/** Sets selectedPickUpTime from the checked pick-up time button. */
	private void readPickUpTime() {
		// Any id other than the first button, including -1 when nothing is checked, maps to the
		// tomorrow option.
		int selectedValueId = pickUpTimeOptions.getCheckedRadioButtonId();
		if (selectedValueId == pickUpTimeOptions1.getId()) {
			selectedPickUpTime = "Today in 2 hours";
		} else {
			selectedPickUpTime = "Tomorrow at 10 am";
		}
	}

	private void populateSpinner() {
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, addressList);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Attaching data adapter to spinner
		if (addressList.size() == 0) {
			multipleAddressDetails.setEnabled(false);
			multipleAddressDetails.setClickable(false);
		} else {
			multipleAddressDetails.setEnabled(true);
			multipleAddressDetails.setClickable(true);
		}
		multipleAddressDetails.setAdapter(dataAdapter);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHARMACY_SUBMIT_ORDER_SUCCESS:
				// Position 1 in the group is the second option, so the tomorrow text is set again
				// from the group's child order.
				int index = pickUpTimeOptions.indexOfChild(findViewById(pickUpTimeOptions.getCheckedRadioButtonId()));
				if (index == 1) {
					selectedPickUpTime = "Tomorrow at 10 am";
				}
				Intent intentSelect = null;
				if (Utils.hasSupport("com.google.android.maps.MapActivity")) {
					intentSelect = new Intent(getApplicationContext(), LocusActivity.class);
					intentSelect.putExtra("loadFragment", 8);

				} else {
					intentSelect = new Intent(getApplicationContext(), LocusActivity.class);
					intentSelect.putExtra("loadFragment", 8);
				}
				Bundle bundle = new Bundle();
				bundle.putString("selectedTime", selectedPickUpTime);
				if (oneAddressCheckFlag == true) {
					// Store id here is the raw first part before "-", without the zero padding
					// used in the request; if several entries match, the last one wins.
					for (String storeSelect : storeList) {
						if (storeSelect.contains(addressDetails)) {
							String[] store = storeSelect.split("-");
							String storeId = store[0];
							bundle.putString("storeId", storeId);
							System.out.println("storeId" + storeId);
						}
					}
				} else {
					if (selectedStoreAddress != null) {
						for (String storeSelect : storeList) {
							if (storeSelect.contains(selectedStoreAddress)) {
								String[] store = storeSelect.split("-");
								String storeId = store[0];
								bundle.putString("storeId", storeId);
							}
						}
					}
				}
				// Clears the static lists only after the store id lookup above, which still needs
				// storeList.
				resetList();
				intentSelect.putExtras(bundle);
				startActivity(intentSelect);
				break;
			}
		}
	};

	/**
	 * Submits the refill order for the selected store and pickup time
	 */
	class SubmitOrder extends AsyncTask<String, Void, List<com.ixvito.mobile.android.handlers.engine.Message>> {
		String response;
		ProgressDialog progressBar;

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(RefillPrescriptionSubmitOrder.this);
			// Shown on the UI thread before doInBackground runs and dismissed at the end of
			// onPostExecute.
			progressBar.show();
			super.onPreExecute();
		}

		@Override
		protected List<com.ixvito.mobile.android.handlers.engine.Message> doInBackground(String... params) {
			String url = IxvitoConstants.url + getResources().getString(R.string.url_pharmacy_submit_order);
			String storeId = null;
			String pickUpDate = null;
			PharmacyDatabase database = new PharmacyDatabase(getApplicationContext());
			Cursor prescriptionAdded = database.getAllRows();
			// The cursor is closed right after conversion, so list holds the only copy of the
			// rows.
			list = Utils.generateJSONArray(prescriptionAdded);
			prescriptionAdded.close();

			if (oneAddressCheckFlag == true) {
				for (String storeSelect : storeList) {
					if (storeSelect.contains(addressDetails)) {
						storeId = storeSelect.split("-")[0];
						// Pads the id to at least five characters: "123" becomes "00123", "4567"
						// becomes "04567", and "12" becomes "012".
						boolean threeDigitLength = storeId != null & storeId.length() == 3;
						if (threeDigitLength) {
							storeId = "00" + storeId;
						} else
							storeId = "0" + storeId;
					}
				}
			} // if there are multiple addresses
			else {
				if (selectedStoreAddress != null) {
					for (String storeSelect : storeList) {
						if (storeSelect.contains(selectedStoreAddress)) {
							storeId = storeSelect.split("-")[0];
							boolean threeDigitLength = storeId != null & storeId.length() == 3;
							if (threeDigitLength) {
								storeId = "00" + storeId;
							} else
								storeId = "0" + storeId;
						}
					}
				}
			}
			// The today option is sent as pickup date "0", anything else as "1".
			if (selectedPickUpTime.contains("Today in 2 hours"))
				pickUpDate = "0";
			else
				pickUpDate = "1";

			Vector<com.ixvito.mobile.android.handlers.engine.Message> messages = new Vector<com.ixvito.mobile.android.handlers.engine.Message>();
			// No matching store means no request is sent; the empty list plus the error flag lead
			// to dialog 50.
			if (TextUtils.isEmpty(storeId)) {
				error = true;
				return messages;
			}
			PrecriptionDetails details = new PrecriptionDetails();
			if (!TextUtils.isEmpty(storeId))
				details.setStoreId(Integer.parseInt(storeId));
			details.setPickUpDate(Integer.parseInt(pickUpDate));
			details.setPrescriptionList(list);

			JSONObject jsonObject = new JSONObject();
			try {
				// Integer.parseInt drops any leading zeros, so the JSON store field holds the
				// plain number.
				jsonObject.put("store", Integer.parseInt(storeId));
				jsonObject.put("pickupDate", pickUpDate);
				JSONArray refillJsonArray = new JSONArray();
				for (PrescriptionList prescription : list) { // Adding drug
																// details to
																// JsonArray
					JSONObject refillObj = new JSONObject();
					refillObj.put("lineItemNumber", prescription.getLineItemNumber());
					refillObj.put("prescriptionNumber", prescription.getPrescriptionNumber());
					refillJsonArray.put(refillObj);
				}
				JSONObject refillPrescriptionsObj = new JSONObject();
				refillPrescriptionsObj.put("refill", refillJsonArray);
				JSONObject refillPrescriptionsObj2 = new JSONObject();
				// The refill array is nested as prescriptionList.refillPrescriptions.refill, each
				// item holding a line item number and a prescription number.
				refillPrescriptionsObj2.put("refillPrescriptions", refillPrescriptionsObj);

				jsonObject.put("prescriptionList", refillPrescriptionsObj2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonDetails = jsonObject.toString();

			// The authorization header value is the constant pharmacy key prefixed with the
			// "apikey " scheme.
			String auth = "apikey " + IxvitoConstants.PHARMACY_GUID;

			try {
				Response resp = ConnectionHelper.executeHttpsPost(url, jsonDetails, auth);
				int statusCode = resp.code();
				// For 401, 500 and 400 a dialog is shown with the status code and no message is
				// added, so onPostExecute gets an empty list and only dismisses the progress
				// dialog.
				switch (statusCode) {
				case 401:
				case 500: {
					pharmacyShowDialogFragment(statusCode);
					break;
				}
				case 400: {
					pharmacyShowDialogFragment(statusCode);
					break;
				}
				default: {
					// Only the first line of the body is read and parsed as one JSON object; the
					// response is closed even if reading fails.
					DataInputStream input = new DataInputStream(resp.body().byteStream());
					String line;
					try {
						line = input.readLine();
					} finally {
						resp.close();
					}
					JSONObject json = new JSONObject(line);
					// Kept so onPostExecute can hand the same reply text to processFaultCodeData.
					response = json.toString();
					Log.e("################# ", "" + json.toString());
					// Other non-error codes are parsed but add no message.
					if (statusCode == 201) {
						Gson gsonObj = new Gson();
						String successMessage = json.toString();
						RefillPrescriptionAddtoCartPojo refilAddToCart = gsonObj.fromJson(successMessage, RefillPrescriptionAddtoCartPojo.class);
						com.ixvito.mobile.android.handlers.engine.Message statusMessage = new com.ixvito.mobile.android.handlers.engine.Message();
						statusMessage.setValue("submitOrderStatus", refilAddToCart.getResult());
						statusMessage.setValue("submitOrderFaultCode", refilAddToCart.getFaultCode());
						statusMessage.setValue("submitOrderMessage", refilAddToCart.getMessage());
						messages.add(statusMessage);
					}
				}
				}
			} catch (ClientProtocolException e) {
				error = true;
				Logger.printStackTrace(e);
			} catch (IOException e) {
				error = true;
				Logger.printStackTrace(e);
			} catch (JSONException e) {
				error = true;
				e.printStackTrace();
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<com.ixvito.mobile.android.handlers.engine.Message> result) {
			// Error takes priority over any messages and is reset here, so the next submit starts
			// clean.
			if (error) {
				error = false;
				pharmacyShowDialogFragment(50);
			} else if (result != null && result.size() > 0) {
				// Only the first message is read; doInBackground adds at most one.
				String resultMessage = result.get(0).getString("submitOrderStatus");
				String resultFaultCode = result.get(0).getString("submitOrderFaultCode");
				// A case-insensitive "SUCCESS" result hands control to the handler, which
				// navigates away.
				if (resultMessage != null && resultMessage.equalsIgnoreCase("SUCCESS"))
					handler.sendEmptyMessage(PHARMACY_SUBMIT_ORDER_SUCCESS);
				else if (resultFaultCode != null && !resultFaultCode.isEmpty()) {
					// A non-empty fault code stores the fault details before dialog 97; any other
					// result falls back to dialog 50.
					processFaultCodeData(response);
					pharmacyShowDialogFragment(97);
				} else
					pharmacyShowDialogFragment(50);
			}
			progressBar.dismiss();
			super.onPostExecute(result);
		}

	}
}
