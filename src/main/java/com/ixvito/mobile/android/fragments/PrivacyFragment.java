/*
 * Fetches a privacy-policy page as JSON and shows its HTML in a WebView inside a navigation
 * screen. onCreateView sets up the header and WebView and, when a connection is available, calls
 * loadPrivacyPolicyPage, which starts PrivacyPolicyAsyncTask. The task reads the JSON "text" field
 * off the main thread; onPostExecute either loads that HTML with SSLTolerentWebViewClient attached
 * or opens the dialog built by showCardHelp. The progress bar shown in onPreExecute is hidden by
 * the client's onPageFinished on success, or directly on the failure branch. Links the page
 * follows are routed through openUrl.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyFragment extends NavigationItemFragment {
    WebView webView;
    /**
     * Holds the most recently started fetch; a new instance is made for each load because an
     * AsyncTask can execute only once.
     */
    private PrivacyPolicyAsyncTask privacyAsyncTask;

    /**
     * Made visible when the fetch starts and hidden when the page finishes or the fetch yields
     * nothing.
     */
    ProgressBar pbImgDownloadProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.website_webview, container, false /* attachToRoot */);

        currentFragment = 18;

        menuButton = (Button) view.findViewById(R.id.imgBanner_list);
        logoButton = (ImageView) view.findViewById(R.id.headerLogo);
        overlay = (View) view.findViewById(R.id.navigation_item_overlay);
        shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
        // Shown by default; the "back" argument below hides it again.
        shoppingListBtn.setVisibility(View.VISIBLE);

        pbImgDownloadProgress = (ProgressBar) view.findViewById(R.id.progressBarImageLoader);

        setMenuTouchListener();
        setOverlayTouchListener(overlay);
        setShoppingListBtnOnClickLstner("Privacy Policy");

        webView = (WebView) view.findViewById(R.id.website_webview);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Without a connection only an alert is shown, so the task never runs and the progress bar
        // is never made visible.
        if (NetworkUtils.isConnectionAvailable(getActivity()))
            loadPrivacyPolicyPage();
        else
            Utils.showAlert(getActivity(), getString(R.string.no_internet));

        Bundle bundle = this.getArguments();
        // When the "settings" argument equals "back", ignoring case, the menu button becomes a
        // back button that triggers the activity's back press.
        if (bundle != null && "back".equalsIgnoreCase(bundle.getString("settings"))) {
            menuButton.setBackgroundResource(R.drawable.icn_back);
            shoppingListBtn.setVisibility(View.GONE);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return view;
    }


    private void loadPrivacyPolicyPage() {

        String privacyURL;
        // IxvitoConstants.TEST chooses the staging URL resource; otherwise the production one is
        // used.
        if (IxvitoConstants.TEST) {
            privacyURL = getActivity().getResources().getString(R.string.privacy_stg_url);
        } else {
            privacyURL = getActivity().getResources().getString(R.string.privacy_prod_url);

        }
        privacyAsyncTask = new PrivacyPolicyAsyncTask();
        privacyAsyncTask.execute(privacyURL);
    }

    private class PrivacyPolicyAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pbImgDownloadProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            String privacyURL = params[0];
            String privacyDetails = null;
            // Try-with-resources closes the response on every path, including when parsing throws.
            try (Response response = ConnectionHelper.executeHttpsTrustAll(privacyURL)) {


                // Any status other than 200 leaves privacyDetails null, which onPostExecute treats
                // as a failure.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    // A missing "text" key or a body that is not JSON throws JSONException; the
                    // catch then returns null.
                    privacyDetails = jsonResponse.getString("text");
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return privacyDetails;
        }

        @Override
        protected void onPostExecute(String privacyDetails) {
            super.onPostExecute(privacyDetails);
            if (privacyDetails != null) {
                // The HTML is loaded with no base URL and as UTF-8. The client is attached right
                // after the load is issued, and on this path its onPageFinished is what hides the
                // progress bar.
                webView.loadDataWithBaseURL(null, privacyDetails, "text/html;charset=utf-8", "utf-8", null);
                webView.setWebViewClient(new SSLTolerentWebViewClient());
            } else {
                // The fragment may have detached while the task ran, and showCardHelp needs an
                // activity to build its dialog.
                if (getActivity() != null) {
                    pbImgDownloadProgress.setVisibility(View.GONE);
                    showCardHelp();
                }
            }
        }
    }

    // Opens non-JSON links in an external viewer instead of the WebView.
    public boolean openUrl(String url) {
        // For example, ".../policy.html" launches an ACTION_VIEW intent and returns true so the
        // WebView does not load it, while ".../data.json" returns false and the WebView loads it
        // itself.
        if (!url.endsWith("json")) {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(privacyIntent);
            return true;
        }
        return false;
    }

    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            try {

                // Asks the user how to handle a certificate error: the close and go-back buttons
                // cancel the load and return to LocusActivity with CLEAR_TOP, while continue
                // proceeds with the page.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View viewDialog = inflater.inflate(R.layout.dialog_invalid_certificate, null);

                Button btnClose = (Button) viewDialog.findViewById(R.id.close_btn);
                Button btnCancel = (Button) viewDialog.findViewById(R.id.btnGoBack);
                Button btnContinue = (Button) viewDialog.findViewById(R.id.btnContinue);
                dialog.setContentView(viewDialog);

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        handler.cancel();
                        dialog.dismiss();
                        Intent mIntent = new Intent(getActivity(), LocusActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                    }
                });
                btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {

                        handler.cancel();
                        dialog.dismiss();
                        Intent mIntent = new Intent(getActivity(), LocusActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                    }
                });
                btnContinue.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {

                        handler.proceed();
                        dialog.dismiss();
                    }
                });
                // Since the dialog cannot be dismissed by back press or an outside tap, the
                // handler is resolved only through one of the three buttons.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                // If the dialog cannot be built, for instance because there is no activity, the
                // exception is only printed.
                e.printStackTrace();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbImgDownloadProgress.setVisibility(View.GONE);
        }

        /**
         * Covers the String-based callback used before Lollipop; the request-based overload below
         * covers newer releases, and both delegate to openUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openUrl(request.getUrl().toString());
        }
    }

    /**
     * Tells the user the policy could not be loaded; its close button starts LocusActivity without
     * CLEAR_TOP, unlike the certificate dialog, and then dismisses.
     */
    private void showCardHelp() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(-1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_privacy_notloading, null);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.close_btn);
        dialog.setContentView(viewDialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), LocusActivity.class);
                startActivity(mIntent);
                dialog.dismiss();
            }
        });
        // Non-cancelable, so the close button is the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

}
