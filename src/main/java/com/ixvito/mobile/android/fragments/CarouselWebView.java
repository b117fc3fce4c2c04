/*
 * Shows a web page whose address arrives in the fragment arguments, with a back button, and a
 * shopping-list button shown only when the page was opened from the carousel. onCreateView
 * configures the WebView, keeps it hidden and starts a spinner. WebPageAsyncTask then hands the
 * stored URL back to the main thread, where onPostExecute loads it, swaps in the certificate-error
 * client and reveals the view. That client lets the user cancel and return to LocusActivity, or
 * continue loading.
 */
package com.ixvito.mobile.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.customviews.WebViewClientSubClass;
import com.ixvito.mobile.android.navigation.LocusActivity;

public class CarouselWebView extends NavigationItemFragment  implements View.OnClickListener, View.OnTouchListener 
{
	WebView webView;
	String webViewUrl;
	ProgressDialog pDialog;	
	ProgressBar pbImgDownloadProgress, fetchDataProgressBar;
	private WebPageAsyncTask webPageAsyncTask;
	String clickedWebPage;
	View fetchProgressView;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inf, final ViewGroup parent, Bundle savedInstanceState) 
	{ 
		String url = null ;
		boolean navFromCarousel = false;
		try{
			// If there are no arguments this call throws and the stack trace is printed; the
			// finally block still stores the null URL, and navFromCarousel stays false.
			url = getArguments().getString("link");
			navFromCarousel = getArguments().getBoolean("navFromCarousel");
		} catch(Exception e){
			e.printStackTrace();
		}

		finally
		{
			webViewUrl = url ;
		}

		final View view = inf.inflate(R.layout.website_webview, parent, false);
		
		webView = (WebView) view.findViewById(R.id.website_webview);
		// Stays hidden until WebPageAsyncTask finishes, so only the progress view shows while the
		// page is being set up.
		webView.setVisibility(View.GONE); 
		pbImgDownloadProgress = (ProgressBar) view.findViewById(R.id.progressBarImageLoader);
		
		currentFragment = 0;

		menuButton = (Button)view.findViewById(R.id.imgBanner_list);
		menuButton.setBackgroundResource(R.drawable.icn_back);
		logoButton = (ImageView)view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		menuButton.setOnClickListener(this);

		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		if (navFromCarousel) {
			shoppingListBtn.setVisibility(View.VISIBLE);
		} else {
			shoppingListBtn.setVisibility(View.GONE);
		}

		fetchDataProgressBar=(ProgressBar) view.findViewById(R.id.progressBar);
		fetchProgressView = view.findViewById(R.id.view_progress);
		// Progress bar code
		startProgressAnimation();

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setPadding(0, 0, 0, 0);
		webView.setInitialScale(getScale());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClientSubClass());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnTouchListener(this); 
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		loadPrivacyPolicyPage();
		

		setShoppingListBtnOnClickLstner("Terms of Use");
		return view; 
	}

	/**
	 * Divides the display width by itself, so any nonzero width yields 1.0 times 100; for example
	 * 1080 / 1080 * 100 = 100.
	 */
	private int  getScale(){
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width)/new Double(width);
		val = val * 100d;
		return val.intValue();
	}
	
	public void onResume()
	{
		super.onResume();
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Replaces WebViewClientSubClass once onPostExecute runs, so certificate errors get a user
	 * choice and a finished page hides the image spinner.
	 */
	private class SSLTolerentWebViewClient extends WebViewClient  {

		// Asks the user whether to go back or continue loading despite the certificate error
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			try{
				// Any failure building or showing the dialog is caught and only printed, so the
				// handler then receives neither cancel nor proceed.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				LayoutInflater inflater = (LayoutInflater)getActivity().getLayoutInflater();

				View view1 = inflater.inflate(R.layout.dialog_invalid_certificate, null);

				final Button btnClose = (Button) view1.findViewById(R.id.close_btn);
				final Button btnCancel = (Button) view1.findViewById(R.id.btnGoBack);
				final Button btnContinue = (Button) view1.findViewById(R.id.btnContinue);


				dialog.setContentView(view1);

				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { 
						// Close and go back behave the same: cancel the load, dismiss, and start
						// LocusActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
						// above an existing instance.
						handler.cancel(); 
						dialog.dismiss();

						Intent intentLanding = new Intent(getActivity(),LocusActivity.class);
						intentLanding.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLanding);
					}
				}); 
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { 
						handler.cancel(); 
						dialog.dismiss();

						Intent intentLanding = new Intent(getActivity(),LocusActivity.class);
						intentLanding.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLanding);
					}
				});

				btnContinue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { 
						// proceed lets the WebView continue loading despite the certificate error.
						handler.proceed(); 
						dialog.dismiss();
					}
				}); 
				// Not cancelable, so back or outside taps cannot dismiss it; one of the three
				// buttons must settle the handler.
				dialog.setCancelable(false);
				dialog.show();
			} catch(Exception e){
				e.printStackTrace();
			}

		}

		public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);

			pbImgDownloadProgress.setVisibility(View.GONE);
		}
	}

	private void loadPrivacyPolicyPage()
	{	

		// Passes an empty string that doInBackground ignores; the task only relays webViewUrl.
		webPageAsyncTask = new WebPageAsyncTask();
		pbImgDownloadProgress.setVisibility(View.VISIBLE);
		webPageAsyncTask.execute("");
	}

	@Override 
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgBanner_list:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) { 
		// Scrollbars appear only while the gesture is down or moving and hide on up or cancel;
		// returning false leaves scrolling and zooming to the WebView.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		}
		else {
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		}
		return false;
	}


	private class WebPageAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute()
		{
			pbImgDownloadProgress.setVisibility(View.VISIBLE);
			displayProgressView();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... address) {

			// No work is done off the main thread: the field is returned unchanged, and
			// onPostExecute reads webViewUrl itself rather than this result.
			return webViewUrl;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(String privacyURL )
		{
			super.onPostExecute(privacyURL);
			// Runs on the main thread, as WebView calls require; the view set GONE in onCreateView
			// becomes visible at the end of this method.
			webView.loadUrl(webViewUrl);
			pbImgDownloadProgress.setVisibility(View.VISIBLE);
			webView.setWebViewClient(new CarouselWebView.SSLTolerentWebViewClient());
			webView.setPictureListener(new WebView.PictureListener() {
			    public void onNewPicture(WebView view, Picture picture) {
			    }
			});
			hideProgressView();
			webView.setVisibility(View.VISIBLE);
		}
	}


	public void initiateProgressBar()
	{
		// Indeterminate mode animates without a progress value.
		fetchDataProgressBar.setIndeterminate(true);

		fetchProgressView.setVisibility(View.VISIBLE);
		 
	}

	public void startProgressAnimation()
	{
		displayProgressView();
		// Tints the indeterminate spinner white through SRC_IN, which keeps the drawable's shape
		// and replaces its color.
		fetchDataProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		initiateProgressBar();
	}
	
	private void displayProgressView() {
		fetchProgressView.setVisibility(View.VISIBLE);
	}
	
	private void hideProgressView() {
		// Called from onPostExecute right after the load starts, not when the page finishes; page
		// completion only hides pbImgDownloadProgress.
		fetchProgressView.setVisibility(View.GONE);
	
	}
}
