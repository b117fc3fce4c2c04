/*
 * Shows the terms of use in a WebView, fetched as JSON rather than loaded by URL. onCreateView
 * configures the header and the WebView and, when a connection is available, starts
 * TermsOfUseAsyncTask; a "settings" argument of "back" turns the menu button into a back button.
 * The task reads the JSON in the background, takes its "text" field as HTML and renders it, or
 * shows an error dialog when nothing was read. The nested client hides the progress bar when
 * rendering ends, asks the user about certificate errors and sends link clicks through openUrl.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsofUseFragment extends NavigationItemFragment
{
	WebView webView;
	ProgressBar pbImgDownloadProgress;
	/**
	 * A new task is created on each loadTermsOfUsePage call, because an AsyncTask instance can be
	 * executed only once.
	 */
	private TermsOfUseAsyncTask webPageAsyncTask;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState)
	{
		View view = inf.inflate(R.layout.website_webview, parent, false);
		// Fixed value written to the inherited currentFragment field for this screen.
		currentFragment = 19;

		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		shoppingListBtn.setVisibility(View.VISIBLE);

		pbImgDownloadProgress = (ProgressBar) view.findViewById(R.id.progressBarImageLoader);
		webView = (WebView) view.findViewById(R.id.website_webview);

		setMenuTouchListener();
		setOverlayTouchListener(overlay);

		setShoppingListBtnOnClickLstner("Terms of Use");
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		// Without a connection the task is never started and only the alert is shown.
		if (NetworkUtils.isConnectionAvailable(getActivity())) {
			loadTermsOfUsePage();
		} else {
			Utils.showAlert(getActivity(), getString(R.string.no_internet));
		}

		// Only a "settings" value equal to "back", ignoring case, changes the header: the menu
		// button gets a back icon that calls onBackPressed, and the shopping list button is hidden
		// again. A missing bundle or any other value leaves the header as set up above.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String bundleValue = bundle.getString("settings");
			if ("back".equalsIgnoreCase(bundleValue)) {
				menuButton.setBackgroundResource(R.drawable.icn_back);
				shoppingListBtn.setVisibility(View.GONE);
				menuButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();

					}
				});
			}
		}
		return view;

	}

	private void loadTermsOfUsePage()
	{
		final String termsURL;
		if (IxvitoConstants.TEST) {
			termsURL = getActivity().getResources().getString(R.string.terms_stg_url);
		} else {
			termsURL = getActivity().getResources().getString(R.string.terms_prod_url);
		}
		webPageAsyncTask = new TermsOfUseAsyncTask();
		webPageAsyncTask.execute(termsURL);

	}

	private class TermsOfUseAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		public void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the bar is visible for the whole
			// request.
			pbImgDownloadProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Only the first parameter is read; loadTermsOfUsePage passes exactly one URL.
			final String termsURL = params[0];
			String textContent = null;
			JSONObject jsonObject;

			// try-with-resources closes the Response whether or not its body was read.
			try (Response response = ConnectionHelper.executeHttpsTrustAll(termsURL)) {

					// Any status other than 200, an IOException, malformed JSON or a missing
					// "text" key (getString throws JSONException) leaves textContent null.
					if (response.code() == 200) {
						jsonObject = new JSONObject(response.body().string());
						textContent = jsonObject.getString("text");
					}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return textContent;
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A non-null result is rendered as UTF-8 HTML with no base URL, and onPageFinished
			// later hides the bar. For null, the bar is hidden here and showCardHelp runs, but
			// only while getActivity() is non-null, since the dialog needs an activity.
			if (result != null) {
				webView.loadDataWithBaseURL(null, result, "text/html;charset=utf-8", "utf-8", null);
				webView.setWebViewClient(new SSLTolerentWebViewClient());
			} else {

				if (getActivity() != null) {
					pbImgDownloadProgress.setVisibility(View.GONE);
					showCardHelp();
				}
			}

		}
	}

	private class SSLTolerentWebViewClient extends WebViewClient
	{

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// Any exception while building or showing the dialog is printed and otherwise ignored.
			try {

				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View popupView = inflater.inflate(R.layout.dialog_invalid_certificate, null);

				Button btnClose = (Button) popupView.findViewById(R.id.close_btn);
				Button btnCancel = (Button) popupView.findViewById(R.id.btnGoBack);
				Button btnContinue = (Button) popupView.findViewById(R.id.btnContinue);

				dialog.setContentView(popupView);
				// Close and Go back behave the same: cancel the load, dismiss the dialog and
				// return to LocusActivity, clearing activities above it.
				btnClose.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						handler.cancel();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), LocusActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						handler.cancel();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), LocusActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
				});
				btnContinue.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Lets the WebView continue loading despite the reported certificate
						// error.
						handler.proceed();
						dialog.dismiss();
					}
				});
				// Not cancelable, so the dialog closes only through one of its three buttons, each
				// of which answers the handler.
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pbImgDownloadProgress.setVisibility(View.GONE);
		}

		/**
		 * Both overloads delegate to openUrl; returning true tells the WebView not to load the URL
		 * itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return openUrl(url);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return openUrl(request.getUrl().toString());
		}
	}

	public boolean openUrl(String url)
	{
		// URLs ending in "json" stay in the WebView; any other URL is handed
		// to an external app through an implicit VIEW intent.
		boolean retVal = false;
		// For example, a link ending in ".pdf" is opened externally and returns true, while one
		// ending in "json" returns false.
		if (!url.endsWith("json")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			retVal = true;
		}
		// else retVal is false
		return retVal;
	}

	/**
	 * Shown when the terms text could not be fetched; its close button starts LocusActivity
	 * without intent flags, unlike the certificate dialog, and then dismisses the dialog.
	 */
	private void showCardHelp()
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.requestWindowFeature(-1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View popupView = inflater.inflate(R.layout.dialog_terms_notloading, null);
		Button btnCancel = (Button) popupView.findViewById(R.id.close_btn);
		dialog.setContentView(popupView);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getContext(), LocusActivity.class);
				startActivity(mIntent);
				dialog.dismiss();
			}
		});
		// Not cancelable, so the close button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}
}
