/*
 * Wraps OkHttp to build and run HTTP GET, POST and PUT requests against service URLs, plus one
 * asynchronous GET, an image download, and two helpers that copy server fault and status data into
 * LocalDb. Every request carries App-Version and OS-Version headers, and most first replace spaces
 * in the URL with %20. Authentication differs by method: a bare GUID, a "Basic " token with a GUID
 * Token header, a "Bearer " GUID, or a value passed in by the caller. Most methods get a new
 * client from getHttpClient on each call, so calls share no client. Responses come back open, and
 * the caller reads and closes them.
 */
package com.ixvito.mobile.android.handlers.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.gson.Gson;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xml.sax.InputSource;

/**
 * Handles http/s requests to the defined url
 */
public class ConnectionHelper {
	@SuppressWarnings("unused")
	private static final String TAG = "SV_ConnectionHelper";
	/**
	 * Sent as the App-Version header on every request built here.
	 */
	public static final String appVersion = "2.2.8";
	private static final MediaType TEXT = MediaType.parse("text/x-markdown; charset=utf-8");
	/**
	 * Media type for every POST and PUT body built from a string; its charset makes
	 * RequestBody.create encode the string as UTF-8.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Computed once when the class loads, from the device release string, for example "Android
	 * 13"; sent as the OS-Version header.
	 */
	public static final String osVersion = "Android "
			+ Build.VERSION.RELEASE;

	/**
	 * executes the given URL request
	 * 
	 * @param url
	 *            service URL
	 * @return InputSource with response received from the server
	 * @throws IOException 
	 */
	public static InputSource executeHttpsGet(final String url)
			throws IOException {
		// A new client with 120 second timeouts is built for each call.
		OkHttpClient client = getHttpClient();

			// Only spaces are escaped, so "a b" becomes "a%20b"; any other character must already
			// be encoded by the caller.
			String s = url.replaceAll(" ", "%20");
			Request request = new Request.Builder().url(s)
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			// The status code is not checked, so the body of an error response is parsed the same
			// way as a success.
			Response response = client.newCall(request).execute();
	

			// The stream stays tied to the open response, so the connection is held until whoever
			// parses this InputSource reads and closes the stream.
			InputStream inputStream= response.body().byteStream();
	
			return new InputSource(inputStream);
	
	}

	public static Response executeHttpGetResp(final String url)
			throws IOException {
		OkHttpClient client = getHttpClient();

		String s = url.replaceAll(" ", "%20");
		Request request = new Request.Builder().url(s)
				.addHeader("Content-Type", "application/json")
				.addHeader("App-Version", appVersion)
				.addHeader("OS-Version", osVersion).build();

		// Returned unread; the caller checks code(), reads the body and closes the response.
		return client.newCall(request).execute();

	}
	
	public static void  executeHttpGetResp(final String url, Callback callBack)
			throws IOException {
		// Built with OkHttp defaults, so the 120 second timeouts and the logging interceptor from
		// getHttpClient do not apply to this call.
		OkHttpClient client = new OkHttpClient();
	
				String s = url.replaceAll(" ", "%20");
				Request request = new Request.Builder().url(s)
						.addHeader("Content-Type", "application/json")
						.addHeader("App-Version", appVersion)
						.addHeader("OS-Version", osVersion).build();
				// enqueue returns at once, and the Callback runs later on OkHttp's dispatcher
				// thread, not on the caller's thread.
				client.newCall(request).enqueue(callBack);
		
	}
	
	public static Response executeHttpsGetAuth(final String url)
			throws IOException {

		OkHttpClient client = getHttpClient();
	
			String s = url.replaceAll(" ", "%20");
			// The GUID goes into Authorization as is, with no scheme prefix.
			Request request = new Request.Builder().url(s)
					.addHeader("Authorization", IxvitoConstants.GUID)
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			Response response = client.newCall(request).execute();
		
		return response;

	}

	/**
	 * executes the given URL request with authentication
	 * 
	 * @param url
	 *            service URL
	 * @return Response received from the server
	 * @throws IOException 
	 */
	public static Response executeHttpsGetAuthToken(
			final String url, String authToken) throws IOException {

		OkHttpClient client = getHttpClient();

		// The URL is used as given, with no space escaping.
		Request request = new Request.Builder().url(url)
				.addHeader("Authorization", "Basic " + authToken)
				.addHeader("Token", IxvitoConstants.GUID)
				.addHeader("Content-Type", "application/json")
				.addHeader("App-Version", appVersion)
				.addHeader("OS-Version", osVersion).build();

		return client.newCall(request).execute();
	
	}
	
	
	public static Response executeHttpsGetAuthPharmacy(final String url, String authToken)
			throws IOException {
		
		OkHttpClient client = getHttpClient();
			
		// The caller's token is sent as the whole Authorization value, with no scheme added.
		Request request = new Request.Builder().url(url)
				.addHeader("Authorization", authToken)
				.addHeader("Content-Type", "application/json")
				.addHeader("App-Version", appVersion)
				.addHeader("OS-Version", osVersion).build();

		return client.newCall(request).execute();
	
	}

	public static Response executeHttpsPostAuth(String url,
			String authToken, String jsonInput) throws IOException {

		OkHttpClient client = getHttpClient();
			String s = url.replaceAll(" ", "%20");

			Request request = new Request.Builder().url(s)
					.post(RequestBody.create(JSON, jsonInput))
					.addHeader("Authorization", "Basic " + authToken)
					.addHeader("Token", IxvitoConstants.GUID)
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			return client.newCall(request).execute();
	}
	
	
	
	public static Response executeHttpsPostPushAuth(final String url,
			final String authToken, final String jsonInput) throws IOException {

		OkHttpClient client = getHttpClient();
		
			String s = url.replaceAll(" ", "%20");
			Request request = new Request.Builder().url(s)
					.post(RequestBody.create(JSON, jsonInput))
					.addHeader("Authorization", "Bearer " + IxvitoConstants.GUID)
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			return client.newCall(request).execute();
	}

	/**
	 * executes the given URL request as a POST with the given authorization
	 * 
	 * @param url
	 *            service URL
	 * @param parameters
	 *            service parameters
	 * @return Response received from the server
	 * @throws IOException 
	 */
	public static Response executeHttpsPost(final String url,
			final String parameters, final String auth) throws IOException {

		OkHttpClient client = getHttpClient();

		String s = url.replaceAll(" ", "%20");
			Request request = new Request.Builder()
					.url(s)
					.post(RequestBody.create(JSON, parameters))
					.addHeader("Authorization", auth)
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			return client.newCall(request).execute();

	}

	/**
	 * executes the given URL request as a POST without authentication
	 * 
	 * @param url
	 *            service URL
	 * @param parameters
	 *            service parameters
	 * @return Response received from the server
	 * @throws IOException 
	 */
	public static Response executeHttpsPostNoAuth(final String url,
			final String parameters) throws IOException {

		OkHttpClient client = getHttpClient();

			Request request = new Request.Builder()
					.url(url)
					.post(RequestBody.create(JSON, parameters))
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			return client.newCall(request).execute();

	}
	
	public static Response executeHttpsPutPushAuth(final String url,
			final String jsonInput) throws IOException {

		OkHttpClient client = getHttpClient();
	
	
				String s = url.replaceAll(" ", "%20");
				Request request = new Request.Builder().url(s)
						.put(RequestBody.create(JSON, jsonInput))
						.addHeader("Content-Type", "application/json")
						.addHeader("Authorization", "Bearer " + IxvitoConstants.GUID)
						.addHeader("App-Version", appVersion)
						.addHeader("OS-Version", osVersion).build();

				return client.newCall(request).execute();
	}
	
	public static Response executeHttpsPutAuthenticate(final String url) throws IOException {

		OkHttpClient client = getHttpClient();
		// OkHttp requires a body for PUT, so a zero-byte body with no media type is sent.
		RequestBody reqbody = RequestBody.create(null, new byte[0]);

			Request request = new Request.Builder().url(url)
					.put(reqbody)
					.addHeader("Content-Type", "application/json")
					.addHeader("Token", IxvitoConstants.GUID)
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			return client.newCall(request).execute();
	}


	/**
	 * Gets image from the server, given the complete url
	 * 
	 * @param imgUrl
	 *            the complete url of the image
	 * @return Bitmap the downloaded image
	 * @throws IOException 
	 */
	public static Bitmap loadImageFromUrl(final String imgUrl) throws IOException {

		Bitmap bt = null;
		OkHttpClient client = getHttpClient();
		String s;
		Request request;

		// When Utils.isStringNull reports the URL as absent, no request is made and null is
		// returned.
		if (! Utils.isStringNull(imgUrl)) {
			s = imgUrl.replaceAll(" ", "%20");
			request = new Request.Builder().url(s).build();
			Response response = client.newCall(request).execute();
			try {
				InputStream is= response.body().byteStream();
				// decodeStream returns null when the bytes are not a decodable image, so a null
				// result can also mean an error page or a broken image; the status code is not
				// checked first.
				bt = BitmapFactory.decodeStream(is);
			} finally {
				// Closing in finally frees the connection even when decoding throws.
				response.close();
			}
		}
		return bt;

	}

	/**
	 * create custom http client
	 */
	public static OkHttpClient getHttpClient() {

		// headers and bodies carry auth tokens, so only request lines are logged
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		// Connect and read timeouts are 120000 ms each, which is two minutes.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(120000, TimeUnit.MILLISECONDS)
				.readTimeout(120000, TimeUnit.MILLISECONDS)
				.addInterceptor(interceptor).build();

		return client;

	}

	/**
	 * process Fault code and save it in db
	 * 
	 * @param resp
	 *            response received from server
	 */
	public static void processFaultCodeData(String resp) {
		Gson gson = new Gson();
		// Gson returns null for an empty string, which the null check below handles. Malformed
		// JSON throws JsonSyntaxException, which is not caught here and reaches the caller.
		FaultCodePojo faultCodeObj = gson.fromJson(resp, FaultCodePojo.class);
		if (faultCodeObj != null) {
			// Each field is stored only when present, so a value saved by an earlier response
			// stays when the new one leaves it out.
			if (faultCodeObj.getFaultCode() != null)
				LocalDb.setFaultCode(faultCodeObj.getFaultCode());
			if (faultCodeObj.getFaultMsg() != null)
				LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
		}

	}

	/**
	 * process Status code from the header response and save it in db
	 * 
	 * @param resp
	 *            response received from server
	 */
	public static void processStatusCode(Response resp) {
		// Starts as an empty string, so if message() throws, an empty message is still written and
		// replaces the one stored before.
		String message="";

		try {
			message= resp.message();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LocalDb.setErrorMessage(message);

	}

	/**
	 * executes the given URL request with authentication
	 * 
	 * @param url
	 *            service URL
	 * @return Response received from the server
	 * @throws IOException 
	 */
	public static Response executeHttpsTrustAll(final String url) throws IOException {

		// Uses a client built with OkHttp defaults instead of getHttpClient, so the 120 second
		// timeouts and request logging do not apply here.
		OkHttpClient client = getUnsafeOkHttpClient();

			String s = url.replaceAll(" ", "%20");
			Request request = new Request.Builder().url(s)
					.addHeader("Authorization", IxvitoConstants.GUID)
					.addHeader("Content-Type", "application/json")
					.addHeader("App-Version", appVersion)
					.addHeader("OS-Version", osVersion).build();

			// Returned open and unchecked; the caller reads the code and body and closes the
			// response.
			Response response = client.newCall(request).execute();

		return response;

	}

	/**
	 * Create an OkHttp client that uses the platform's default certificate
	 * and hostname verification
	 * 
	 * @return the OkHttp client
	 */
	private static OkHttpClient getUnsafeOkHttpClient() {
		// Unlike getHttpClient, this adds no logging interceptor and keeps OkHttp's default
		// timeouts.
		return new OkHttpClient.Builder().build();
	}

	
}
