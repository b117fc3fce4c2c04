/*
 * Fetches the home page carousel JSON as a string. downloadFromServer builds the URL from a test
 * or live base string resource plus a carousel path resource. getJson then runs the HTTPS request
 * through ConnectionHelper, falls back to a fixed alternate link when no response object comes
 * back, and reads the whole body into memory. Any failure, including a non-200 status, surfaces as
 * ApiException.
 */
package com.ixvito.mobile.android.landingPageNetworkTasks;

import android.content.Context;
import android.util.Log;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Helper class for downloading data from the internet.
 *
 */
class CarouselJSONGetter {
	/**
	 * A single shared read buffer; calls using it are serialized because getJson is reached only
	 * through the synchronized downloadFromServer, including its own recursive fallback.
	 */
	private static final byte[] buff = new byte[1024];

	private static final int HTTP_STATUS_OK = 200;

	private static final String link = IxvitoConstants.myjsonURL + "/bins/2g2gr";

	/**
	 * Download the carousel JSON from the server and return it
	 */
	static synchronized String downloadFromServer(Context mContext) throws ApiException {
        String returnValue;
        String url;

        if (IxvitoConstants.TEST) {
            url = mContext.getResources().getString(R.string.websiteValueTest);
        } else {
            url = mContext.getResources().getString(R.string.websiteValue);
        }
        String carousel_path = mContext.getResources().getString(R.string.homepage_carousel_path);
        url = url + carousel_path;
        returnValue = CarouselJSONGetter.getJson(url);
        Log.v("JSONGETTER", returnValue);
		return returnValue;
	}

	/**
	 * Retrieve a JSON page
	 */
	private static String getJson(String urlString) throws ApiException {

		// Try-with-resources closes a non-null response on each exit, whether by return, the
		// recursive fallback or a thrown exception.
		try (Response response = ConnectionHelper.executeHttpsTrustAll(urlString)) {

            if(response == null) {
                // A null response makes the request again against the fixed alternate link, and
                // whatever that call returns or throws is passed on.
                return getJson(link);
            }

			if (response.code() != HTTP_STATUS_OK) {
				throw new ApiException("Invalid response from grocer.example"
						+ response.message());
			}
			InputStream inStream = response.body().byteStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int readCount;
			while ((readCount = inStream.read(buff)) != -1) {
				content.write(buff, 0, readCount);
			}

            String returnValue = new String(content.toByteArray());
            Log.e("CarouselJson", " ="+ returnValue);
			return returnValue;
		} catch (Exception e) {
			throw new ApiException("Problem connecting to the server "
					+ e.getMessage(), e);
		}

	}



	/**
	 * Represents an API Exception.
	 */
	public static class ApiException extends Exception {

		private static final long serialVersionUID = 2L;

		public ApiException(String message) {
			super(message);

		}

		public ApiException(String message, Throwable throwable) {
			super(message, throwable);
		}

	}

}
