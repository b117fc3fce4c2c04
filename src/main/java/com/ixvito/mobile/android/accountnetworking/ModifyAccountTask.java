/*
 * Sends the locally stored first name, last name, email and an optional alternate id to the
 * account endpoint as JSON, showing a progress dialog while a background thread does the work.
 * doInBackground posts the request and branches on the HTTP status: 400 and 401 go to
 * processStatusCode, 500 to processFaultCodeData, and 200 saves the alternate id locally. Outcomes
 * reach the user as message codes sent to asynchandler, which shows one toast per code.
 */
package com.ixvito.mobile.android.accountnetworking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.businessobjects.MyAccountUpdatePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.utils.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class ModifyAccountTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Same object as asynchandler, because field initializers run before the constructor body.
	 */
	private final Handler handler;
	private ProgressDialog progDialog;
	Activity activity;
	/**
	 * When null, no alternate id is sent and the stored id is left unchanged.
	 */
	private String cardLessIdInput;
	
	public ModifyAccountTask(Activity activity,String cardlessId){		
		this.activity =  activity;	
		cardLessIdInput = cardlessId;
		handler = asynchandler;
	}	
	
	@Override
	protected void onPreExecute() {			
		// Runs on the UI thread before doInBackground; the dialog is dismissed in onPostExecute,
		// and also by the handler for code 44.
		progDialog = ProgressDialog.show(activity,  "Saving", "Please Wait..."); 
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
        String modifyAccountUrl = IxvitoConstants.url + activity.getResources().getString(R.string.json_account_url);
        try {

            // Set authentication
            String encodeString = LocalDb.getUserName() + ":" + LocalDb.getPassword();
            // Encode
            String authToken = Base64.encode(encodeString.getBytes());
           
            // Request body: names and email are copied from LocalDb, and the alternate id is set
            // only when one was given.
            Gson gsonObj = new Gson();
            MyAccountUpdatePojo ac = new MyAccountUpdatePojo();
            ac.setFirstName(LocalDb.getFirstName());
            ac.setLastName(LocalDb.getLastName());
            ac.setNewEmailAddress(LocalDb.getEmailId());
            if(cardLessIdInput != null){
            	ac.setAlternateId(cardLessIdInput);
            }
            String jsonInput = gsonObj.toJson(ac);

            // An IOException here or while reading skips all status handling and is reported as
            // code 44.
            Response resp = ConnectionHelper.executeHttpsPostAuth(modifyAccountUrl, authToken, jsonInput);

            int statusCode = resp.code();
            // Statuses other than 200, 400, 401 and 500 send no message and change nothing
            // locally.
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            	processStatusCode(statusCode);
            }else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
            	processFaultCodeData(handler, resp);
            }else if(statusCode == HttpURLConnection.HTTP_OK){
            	if(cardLessIdInput != null){
            		LocalDb.setCardLessId(cardLessIdInput);
            	}
            }
            // Closed after the branches so that processFaultCodeData can read the body first.
            resp.close();
        } catch (IOException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(44);
		}
		return null;
	}	
	
	/**
	 * Reads the whole body line by line, with line breaks dropped, parses it as a FaultCodePojo,
	 * and stores any non-null code and message in LocalDb; it then sends code 47 whatever the
	 * parse result.
	 */
	private void processFaultCodeData(Handler handler,Response resp){
		StringBuilder sb = null;
		try{
	        BufferedReader br = null;
            InputStream is = null;
            is = resp.body().byteStream();
            br = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		}catch (IllegalStateException ise) {			
			ise.printStackTrace();
	    } catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Gson gson = new Gson();
		FaultCodePojo faultCodeObj = null;
		try {
			// Invalid JSON leaves faultCodeObj null, so nothing is stored but code 47 is still
			// sent.
			faultCodeObj = gson.fromJson(sb.toString(),FaultCodePojo.class);
		} catch (JsonSyntaxException jse) {
			jse.printStackTrace();
		}
		if(faultCodeObj != null){
			if(faultCodeObj.getFaultCode() != null){
				LocalDb.setFaultCode(faultCodeObj.getFaultCode());
			}
			if(faultCodeObj.getFaultMsg() != null){
				LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
			}
		}
		handler.sendEmptyMessage(47);
	}	
	
	@Override
	protected void onPostExecute(final String result) {
		// Called after doInBackground returns, whatever the outcome; the null result is ignored.
		progDialog.dismiss();
	}	
	
	/**
	 * Sends code 48 for 400 and code 46 for 401; any other value sends nothing.
	 */
	private void processStatusCode(int statusCodeValue) {
		if (statusCodeValue == HttpURLConnection.HTTP_BAD_REQUEST) {
			asynchandler.sendEmptyMessage(48);
        } else if (statusCodeValue == HttpURLConnection.HTTP_UNAUTHORIZED) {
        	asynchandler.sendEmptyMessage(46);
        } 
	}	

	/**
	 * Codes 44, 46, 47 and 48 each show a toast built from the application context, and code 44
	 * also dismisses the dialog; other codes are ignored.
	 */
	private Handler asynchandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
	
			case 46:
				Toast.makeText(activity.getApplicationContext(), "Invalid", Toast.LENGTH_SHORT).show();
				break;
	
			case 48:
				Toast.makeText(activity.getApplicationContext(), "Bad Request", Toast.LENGTH_SHORT).show();
				break;
				
			case 47:
				Toast.makeText(activity.getApplicationContext(), "An error occurred, please try again", Toast.LENGTH_SHORT).show();
				break;
				
			case 44:
	    		progDialog.dismiss();
	    		Toast.makeText(activity.getApplicationContext(), "Failed, please try again", Toast.LENGTH_SHORT).show();
	    		break;				
	
			default:
				break;
			}
		}
	};	
}
