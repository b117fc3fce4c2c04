/*
 * Requests a password reset by validation type and email address and reports the result through
 * the handler. HTTP 200 sends message 102, a 500 response has its body logged before message 47,
 * and any other status or an IOException sends 47. The GET runs on a new thread and is
 * authenticated with the user name and password stored in LocalDb.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.utils.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class ResetPasswordService {
    static int bannerId = IxvitoConstants.BANNER_ID;

    private static final String TAG = ResetPasswordService.class.getSimpleName();
    private static final int UNAUTHORIZED = 401;
    private static final int UNEXPECTED = 500;

    public static void requestPasswordReset(final Handler handler, Context context, String VALIDATION_TYPE, String emailAddress) {
        String resetPasswordPath = context.getResources().getString(R.string.reset_password_path);
        // Example: type "T" and address "E" give "T/E/", followed directly by the banner id; the
        // address is inserted into the path as given, without URL encoding.
        final String emailtoRecover = VALIDATION_TYPE+ "/" + emailAddress+ "/";
        final String url = IxvitoConstants.url + resetPasswordPath + emailtoRecover + bannerId;
        String encodeString = LocalDb.getUserName() + ":" + LocalDb.getPassword();
        final String authToken = Base64.encode(encodeString.getBytes());



        // Every branch except the 500 one closes resp itself before sending its message. The 500
        // branch hands the response to processFaultCodeData, which closes only its reader.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	Response resp = ConnectionHelper.executeHttpsGetAuthToken(url, authToken);
                    int statusCode = resp.code();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                		resp.close();
                		handler.sendEmptyMessage(102);
					} else if (statusCode == UNAUTHORIZED) {
						resp.close();
						handler.sendEmptyMessage(47);
					} else if (statusCode == UNEXPECTED) {
						processFaultCodeData(handler, resp);
					} else {
						resp.close();
						handler.sendEmptyMessage(47);
					}
                } catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(47);
				}
            }
        }).start();
    }

	/**
	 * Only logs the raw error body, joined without line breaks, and then sends message 47. Unlike
	 * the other services' versions, it stores no fault code or message in LocalDb.
	 */
	private static void processFaultCodeData(Handler handler, Response resp) {
		InputStream is;
		StringBuilder sb = null;
		try {
			is = resp.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		String faultCodeObj = sb.toString();
		Log.v(TAG, faultCodeObj);
		handler.sendEmptyMessage(47);
	}
}
