/*
 * Shows the rewards program web page inside a WebView. onCreateView inflates the shared web view
 * layout, assigns the header controls to fields inherited from NavigationItemFragment, configures
 * the WebView and starts the load only when a connection is available; otherwise it shows an
 * alert. loadRewardsPrograms picks the test or production URL from string resources, shows the
 * progress bar and loads the page. The nested client hides the bar when a page finishes and asks
 * the user about certificate errors.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.Utils;

@SuppressLint("NewApi")
public class RewardsProgramFragment extends NavigationItemFragment implements View.OnClickListener
{
	WebView webView;
	ProgressBar pbImgDownloadProgress;
	String webViewUrl;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState)
	{
		View view = inf.inflate(R.layout.website_webview, parent, false);
		// Fixed value written to the inherited currentFragment field for this screen.
		currentFragment = 17;

		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		shoppingListBtn.setVisibility(View.VISIBLE);

		pbImgDownloadProgress = (ProgressBar) view.findViewById(R.id.progressBarImageLoader);

		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		setShoppingListBtnOnClickLstner("rewards");

		webView = (WebView) view.findViewById(R.id.website_webview);

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setPadding(0, 0, 0, 0);

		// getScale returns a percentage, so the page starts at the scale it computes.
		webView.setInitialScale(getScale());

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		// Without a connection nothing is requested, and only the alert appears over an empty
		// WebView.
		if (NetworkUtils.isConnectionAvailable(getActivity())) {
			loadRewardsPrograms();

		} else {

			Utils.showAlert(getActivity(), getString(R.string.no_internet));
		}

		return view;
	}

	/**
	 * The width is divided by itself, so any nonzero width, for example 1080, gives 1.0, and
	 * multiplying by 100 gives 100. A zero width gives NaN, which intValue turns into 0.
	 */
	private int getScale()
	{
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		Double val = Double.valueOf((double) width / (double) width);
		val = val * 100d;
		return val.intValue();
	}

	private void loadRewardsPrograms()
	{
		// IxvitoConstants.TEST chooses between the two string resources, and webViewUrl keeps the
		// chosen address.
		if (IxvitoConstants.TEST) {
			webViewUrl = getActivity().getResources().getString(R.string.rewardsProgramURL_Test);
		} else {
			webViewUrl = getActivity().getResources().getString(R.string.rewardsProgramURL_Prod);
		}
		// Shown before loading and hidden again in SSLTolerentWebViewClient.onPageFinished.
		pbImgDownloadProgress.setVisibility(View.VISIBLE);

		webView.loadUrl(webViewUrl);
		webView.setWebViewClient(new SSLTolerentWebViewClient());

	}

	private class SSLTolerentWebViewClient extends WebViewClient
	{

		/**
		 * The handler is answered only from the dialog buttons: continue lets the load go on and
		 * cancel stops it.
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Invalid certificate.");
			builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pbImgDownloadProgress.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.imgBannerLogo : {
				Intent intent = new Intent(getActivity(), LocusActivity.class);
				// With CLEAR_TOP, an existing LocusActivity in the task is brought forward and the
				// activities above it are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			default :
				break;
		}
	}

}
