/*
 * Loads each requested URL back into the same WebView and returns true, reporting the load as
 * handled.
 */
package com.ixvito.mobile.android.customviews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientSubClass extends WebViewClient
{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
