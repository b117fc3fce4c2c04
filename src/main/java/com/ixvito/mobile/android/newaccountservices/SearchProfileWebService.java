/*
 * Looks up a profile on the server, either by loyalty card number and associate number or by
 * card-less id, each together with a last name, and reports the outcome to the caller's Handler.
 * Each public method builds the query URL on the calling thread and then sends an authenticated
 * PUT through ConnectionHelper on a new background thread. A 200 body is delivered as the string
 * obj of a message. A 500 response goes through processFaultCodeData, which saves the server's
 * fault details to LocalDb. Every other outcome, including a failed connection, is sent as the
 * empty message 47.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Response;

public class SearchProfileWebService
{

   private static String                 TAG = SearchProfileWebService.class.getSimpleName();

   /**
    * Status codes that get their own branch, though 401 is still answered with 47, the same as the
    * default case.
    */
   private static final int                UNAUTHORIZED 			= 401;
   private static final int                UNEXPECTED 			= 500;

   
   public static void requestProfileSearchWithCardNumber(final Handler handler, final Context context, String cardNumber, String lastName, String associateId) {
		
		String searchProfilePath = context.getResources().getString(R.string.search_profile_path);

		// Only the last name is URL-encoded, so "Van Dam" becomes "Van%20Dam"; the card number and
		// associate id are appended as given.
		String parameters = "?cardNumber=" + cardNumber + "&svuAssociateNumber=" + associateId + "&lastName=" + Uri.encode(lastName);

		final String url = IxvitoConstants.url + searchProfilePath + IxvitoConstants.BANNER_ID + parameters;
		Log.v(TAG, "Search Profile Url: "+url);
	 
		new Thread(new Runnable() {
			Response resp = null;
			// Stays 0 when the request throws, which sends the flow to the final else and message
			// 47.
			int statusCode = 0;
			public void run() {
				
				try {
					resp = ConnectionHelper.executeHttpsPutAuthenticate(url);
					statusCode = resp.code();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if (statusCode == 200) {
						
					// Message.obtain() leaves what at 0, so the receiver tells this success apart
					// from the empty messages by its non-null string obj.
					Message msg = Message.obtain();
					Log.e(TAG,"Msg:"+msg.toString());
					try {
						msg.obj = resp.body().string();
						}
					catch(Exception e) {
							e.printStackTrace();
							// The return stops the success message from also being sent without a
							// body.
							handler.sendEmptyMessage(47);
							return;
					}
					handler.sendMessage(msg);
				}

				else if (statusCode == UNAUTHORIZED) {
					handler.sendEmptyMessage(47);
				}
				else if (statusCode == UNEXPECTED) {
					processFaultCodeData(handler, resp);
				} 
				else{
					handler.sendEmptyMessage(47);
				}

			}
		}).start();	
	}
	
	public static void requestProfileSearchWithCardLessId(final Handler handler, final Context context, String cardlessId,
			String lastName) {
		
		String searchProfilePath = context.getResources().getString(R.string.search_profile_path);

		String parameters = "?cardLessId=" + cardlessId + "&lastName=" + Uri.encode(lastName);

		final String url = IxvitoConstants.url + searchProfilePath + IxvitoConstants.BANNER_ID + parameters;
		Log.v(TAG, "Search Profile Url: "+url);
	 
		new Thread(new Runnable() {
			Response resp = null;
			public void run() {
				
				try {
					resp = ConnectionHelper.executeHttpsPutAuthenticate(url);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// A failed connection leaves resp null, and this check sends 47 before code() is
				// read.
				if (resp != null) {
					int statusCode = resp.code();
					
					if (statusCode == 200) {
						Message msg = Message.obtain();
						try {
							msg.obj = resp.body().string();
						}
						catch(Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(47);
								return;
						}
						handler.sendMessage(msg);
					}

					else if (statusCode == UNAUTHORIZED) {
						handler.sendEmptyMessage(47);
					}
					else if (statusCode == UNEXPECTED) {
						processFaultCodeData(handler, resp);
					} 
					else {
						handler.sendEmptyMessage(47);
					}
				} 
				else {
					handler.sendEmptyMessage(47);
				}
			}
		}).start();	
	}

	/**
	 * Reads the whole body line by line, joining the lines without separators, and parses the
	 * result with Gson into FaultCodePojo. Only a non-null code or message overwrites the value in
	 * LocalDb, so a missing field keeps the earlier one.
	 */
	private static void processFaultCodeData(Handler handler, Response resp) {
		String line = "";
		StringBuilder sb = null;
		try {
			InputStream is = resp.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			while((line = br.readLine()) != null){
				sb.append(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Gson gson = new Gson();
			FaultCodePojo faultCodeObj = null;
			if (sb != null) {
				faultCodeObj = gson.fromJson(sb.toString(), FaultCodePojo.class);
			}
			if(faultCodeObj != null) {
				if(faultCodeObj.getFaultCode() != null) {
					LocalDb.setFaultCode(faultCodeObj.getFaultCode());
				}
				if(faultCodeObj.getFaultMsg() != null) {
					LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
				}
			}
			Log.v(TAG, "Fault Message: "+LocalDb.getFaultCode()+ " "+LocalDb.getFaultMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent whether or not the body could be read or parsed, so the receiver must look in
		// LocalDb for any fault details.
		handler.sendEmptyMessage(47);
	}
}
