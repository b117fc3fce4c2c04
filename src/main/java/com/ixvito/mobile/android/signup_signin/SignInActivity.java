/*
 * Runs a sign-in screen that offers two logins: email and password, or a Facebook account. Both
 * paths call LoginWebService.requestLogin with the shared `handler`, and that handler reacts to
 * the result code. On success it clears cached coupon images, fetches and then syncs shopping
 * lists, routes to the next screen, refreshes the privacy-terms version, logs analytics, updates
 * push registration, and can add a pushed coupon to the card. On failure it restores the form and
 * shows a dialog. State flows through fields: the `navigatedFrom`, `navigatedTo` and `couponId`
 * extras decide routing, `typeOfLogin` is set once a request is issued, and `firstName` and
 * `lastName` are filled by whichever Facebook source answers.
 */
package com.ixvito.mobile.android.signup_signin;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.handlers.BannerServices;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.signup.SignUpAddCardLessIdActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import com.ixvito.mobile.android.weeklyad.WeeklyAdService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends LoginBaseActivity, which declares the shared form fields used here, such as the edit
 * texts, notices, validator, accessToken and the name fields. This class assigns them and wires
 * their listeners.
 */
public class SignInActivity extends LoginBaseActivity {
    /**
     * Compared case-insensitively with the "navigatedFrom" extra. Coming from the shopping list
     * skips the list fetch on success and skips further navigation in logInReturningUser.
     */
    public static final String NAVIGATED_FROM_SHOPPING_LIST = "ShoppingList";
    /**
     * Coming from coupons makes logInReturningUser only set RESULT_OK instead of starting another
     * screen. This value is also passed on to the card-preference screen.
     */
    public static final String NAVIGATED_FROM_COUPONS = "Coupons";
    private static final String SLTAG = "ShoppingListSignIn";
    /**
     * Message code handled by `handler`: it starts LocusActivity and WeeklyAdService, then
     * finishes this screen.
     */
    public static final int MSG_STORELOCATOR_COMPLETE = 7799;
    /**
     * Alias of this activity, used inside anonymous click listeners, where `this` would mean the
     * listener.
     */
    final Activity activity = this;
    /**
     * Login type sent with email and password requests. Facebook requests use `facebookLogin`
     * instead.
     */
    final LoginTypeEnum loginType = LoginTypeEnum.NATIVE;
    private String TAG = SignInActivity.class.getSimpleName();
    TextView signUpBtn;
    View signInProgress;
    ProgressBar signInProgressBar;
    TextView mOrText;
    CallbackManager callbackManager;
    /**
     * Set from the "COUPON_ID" extra. When it is non-empty, onCreate re-reads the banner config,
     * and a successful login adds this coupon to the card.
     */
    private String couponId;

    /**
     * The three injected fields stay null until the Dagger injection near the end of onCreate. For
     * that reason `mAppPreferences` is null-checked wherever it is used.
     */
    @Inject
    CouponsModel mCouponsModel;
    @Inject
    AppPreferences mAppPreferences;
    @Inject
    ShoppingListModel mShoppingListModel;

    /**
     * Set from the "navigatedFrom" extra and read when routing after login. onResume overwrites it
     * with "" after showing the "rewards" dialog.
     */
    private String navigatedFrom;
    private Button fb_btn;
    /**
     * Kept as a field so the tracker's own callback can stop it after the first profile change.
     */
    private ProfileTracker mProfileTracker;
    private String facebookFirstName, facebookLastName;
    /**
     * Only the value "navmenu" (any case) changes routing; it sends the user to rewards or to
     * cardless-id setup.
     */
    private String navigatedTo;
    /**
     * Either "NATIVE" or "FACEBOOK". It is recorded as the "Action" in the "Sign In" analytics
     * events for success and failure.
     */
    private String typeOfLogin;
    final LoginTypeEnum facebookLogin = LoginTypeEnum.FACEBOOK;


    /**
     * Views are found and listeners wired before super.onCreate runs, and injection happens after
     * it. Everything sits in one try block, so an exception at any step skips all later steps and
     * is only printed.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Set before super.onCreate runs, on an inherited flag.
            isEmailOnly = true;
            couponId = getIntent().getStringExtra("COUPON_ID");
            navigatedFrom = getIntent().getStringExtra("navigatedFrom");
            navigatedTo = getIntent().getStringExtra("navigateTo");
            IxvitoConstants.setBannerId(getResources().getString(R.string.banner_no));
            setContentView(R.layout.sign_in_layout);
            // The Facebook SDK is initialised before the CallbackManager is created and before any
            // login call can happen.
            FacebookSdk.sdkInitialize(this);
            callbackManager = CallbackManager.Factory.create();
            fb_btn = (Button) findViewById(R.id.fb_btn);
            fb_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the stored user is a Facebook user, the current Facebook session is
                    // logged out before a new login starts.
                    if (LocalDb.isFacebookUser()) {
                        LoginManager.getInstance().logOut();

                    }
                    // The connectivity check runs before the Facebook flow. When offline, only an
                    // alert is shown.
                    if (!NetworkUtils.isConnectionAvailable(SignInActivity.this)) {

                        Utils.showAlert(SignInActivity.this, getString(R.string.no_internet));
                    } else {
                        onfbClick();
                    }

                }
            });

            emailUsernameEditTextView = (EditText) findViewById(R.id.signin_username_email);


            passwordEditTextView = (EditText) findViewById(R.id.sign_in_password_edit);


            clearTextBtn = (ImageView) findViewById(R.id.clear_text_btn);
            usernameRequiredErrorNotice = (Button) findViewById(R.id.firstname_req_notice);
            passwordRequiredErrorNotice = (Button) findViewById(R.id.password_req_notice);
            passwordHelper = findViewById(R.id.password_helper);
            passwordHelperAcceptedCharsHint = (TextView) findViewById(R.id.accepted_chars_hint);
            passwordHelperLengthHint = (TextView) findViewById(R.id.pass_length_hint);
            passwordReminderIcn = (ImageView) findViewById(R.id.pass_remind_icn);

            confirmationBtn = (Button) findViewById(R.id.sign_in_btn);

            signUpBtn = (TextView) findViewById(R.id.sign_up_text);
            mOrText = (TextView) findViewById(R.id.or_text);

            signInProgress = findViewById(R.id.sign_in_progress);
            signInProgressBar = (ProgressBar) findViewById(R.id.sign_in_progressBar);

            termsLink = (TextView) findViewById(R.id.terms_link);
            termsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SignInActivity.this, LocusActivity.class);
                    // Extra read by LocusActivity to choose its first fragment: 19 for the terms
                    // link here, 18 for the privacy link below.
                    intent.putExtra("loadFragment", 19);
                    Log.v(TAG, "Initial Fragment Launch set to 18");
                    startActivity(intent);
                }
            });

            policyLink = (TextView) findViewById(R.id.privacy_policy_signin);
            policyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SignInActivity.this, LocusActivity.class);
                    intent.putExtra("loadFragment", 18);
                    Log.v(TAG, "Initial Fragment Launch set to 17");
                    startActivity(intent);
                }
            });

            cancelActivityButton = (ImageView) findViewById(R.id.cancel_activity_btn);
            cancelActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();

                }

            });

            // Validator instance assigned to the inherited field.
            validator = new ValidationHelper(this);

            // These three listeners need signUpBtn, passwordReminderIcn and confirmationBtn, so
            // they must be set after the findViewById calls above.
            setSignUpBtnClickListener();
            setForgotPassReminderClickListener();
            setSignInButtonClickListener();
            super.onCreate(savedInstanceState);


            // The application object is cast to LocalDb to reach its app component. Until this
            // line runs, mCouponsModel, mAppPreferences and mShoppingListModel are null.
            DaggerGenericComponent.builder().appComponent(LocalDb.class.cast(getApplication()).getAppComponent()).build().inject(this);


            // Only a screen opened with a coupon re-reads the bundled banner config. Otherwise the
            // stored Facebook flag is used as it is.
            if (!TextUtils.isEmpty(couponId)) {
                isBannerSupportFacebookLogin();

            }

            // The flag is stored as a string. Any value other than "true" (case-insensitive) hides
            // both the Facebook button and the "or" separator.
            if (!LocalDb.getBannerSupportFacebookLogin().equalsIgnoreCase("true")) {
                fb_btn.setVisibility(View.GONE);

                mOrText.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the bundled raw banner config with SaxEngine and stores the first message's
     * FACEBOOK_LOGIN value as the Facebook flag. A blank value stores "false", and so does any
     * parse exception. A null or empty result leaves the stored flag unchanged.
     */
    private void isBannerSupportFacebookLogin() {
        InputStream is = null;
        try {

            is = getApplicationContext().getResources().openRawResource(R.raw.defaultbannerconfig);
            InputSource iso = new InputSource(is);

            // Only element 0 is read, so any further messages in the parsed list are ignored.
            List<com.ixvito.mobile.android.handlers.engine.Message> msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(iso, R.string.default_banner_config, BannerServices.mListener);

            if (msg != null && msg.size() > 0) {
                if (!Utils.isStringNull(msg.get(0).getString("FACEBOOK_LOGIN"))) {
                    LocalDb.setBannerSupportFacebookLogin(msg.get(0).getString("FACEBOOK_LOGIN"));
                } else {
                    LocalDb.setBannerSupportFacebookLogin("false");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LocalDb.setBannerSupportFacebookLogin("false");
        } finally {
            // The raw stream is closed in finally, whether parsing succeeded or threw. A failure
            // while closing is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A new CallbackManager replaces the one from onCreate on each click, so onActivityResult
     * forwards to the manager holding this callback. The login result arrives later through
     * onActivityResult, after registerCallback below has already run.
     */
    private void onfbClick() {

        try {
            callbackManager = CallbackManager.Factory.create();

            // Requests the "email" and "public_profile" read permissions. The same pair is asked
            // for again in the onError retry.
            LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("email", "public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override


                        public void onSuccess(LoginResult loginResult) {
                            Log.i(TAG, "SuccessTriggered");

                            // The token is stored in the inherited accessToken field.
                            accessToken = loginResult.getAccessToken();
                            Log.e(TAG + "onSuccess", "--------" + loginResult.getAccessToken());

                            Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions());

                            // The current profile may not be loaded yet right after login. In that
                            // case a ProfileTracker waits for it and saves the names once they
                            // arrive.
                            Profile profile = Profile.getCurrentProfile();
                            if (profile == null) {

                                mProfileTracker = new ProfileTracker() {
                                    @Override protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                                        Log.v("facebook - profile", profile2.getFirstName());
                                        firstName = profile2.getFirstName();
                                        lastName = profile2.getLastName();
                                        // Names that are null, empty or the literal text "null"
                                        // are not stored.
                                        if (!(firstName == null || firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase("")))
                                            LocalDb.setFirstName(firstName);
                                        if (!(lastName == null || lastName.equalsIgnoreCase("null") || lastName.equalsIgnoreCase("")))
                                            LocalDb.setLastName(lastName);

                                        // Tracking stops after the first change, so the names are
                                        // saved only once.
                                        mProfileTracker.stopTracking();

                                    }

                                };

                                mProfileTracker.startTracking();

                            } else {

                                Log.e(TAG + "ProfileDataNameF", "--" + profile.getFirstName());
                                firstName = profile.getFirstName();
                                Log.e(TAG + "ProfileDataNameL", "--" + profile.getLastName());
                                lastName = profile.getLastName();

                            }

                            // The Graph "me" request asks for the fields set below. Its callback
                            // may run before or after the ProfileTracker fills in the names, so it
                            // falls back to the Graph's own name fields.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {

                                            try {
                                                String emailId = null, facebookId = null;
                                                // A null JSON object is treated as a connection
                                                // problem and no login request is sent.
                                                if (object != null) {

                                                    if (object.has("email")) {
                                                        emailId = object.getString("email");

                                                    }
                                                    if (object.has("id")) {
                                                        facebookId = object.getString("id");

                                                    }
                                                    // The form is locked and the progress view shown
                                                    // before the backend login is requested. Every
                                                    // failure path in `handler` reverses this.
                                                    deactivateBtnsAndEditTxts();

                                                    signInProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                                                    initiateProgressBar();


                                                    // Names taken from the Facebook profile win. Only
                                                    // when firstName is null, empty or "null" is the
                                                    // Graph "first_name" used. Last names follow the
                                                    // same rule.
                                                    if (!(firstName == null || firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase(""))) {
                                                        if (!(firstName == null || firstName.equalsIgnoreCase("null") || firstName.equalsIgnoreCase(""))) {
                                                            LocalDb.setFirstName(firstName);
                                                        }
                                                    } else if (object.has("first_name")) {
                                                        firstName = object.getString("first_name");
                                                        LocalDb.setFirstName(firstName);
                                                    }
                                                    if (!(lastName == null || lastName.equalsIgnoreCase("null") || lastName.equalsIgnoreCase("")))
                                                        LocalDb.setLastName(lastName);
                                                    else if (object.has("last_name")) {
                                                        lastName = object.getString("last_name");
                                                        LocalDb.setLastName(lastName);
                                                    }

                                                    // Has its own try so that a missing "email" key (for
                                                    // example, when email permission was not granted)
                                                    // only prints a trace and the login still goes
                                                    // ahead.
                                                    try {
                                                        LocalDb.setEmailId(object.getString("email"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (NetworkUtils.isConnectionAvailable(SignInActivity.this)) {

                                                        Log.i(TAG + "facebook_id: ", facebookId);
                                                        // Facebook logins send the Graph id as the
                                                        // identifier and the literal string "null" as the
                                                        // password, marked with the FACEBOOK login type.
                                                        LoginWebService.requestLogin(handler, SignInActivity.this, facebookId, "null", facebookLogin);

                                                        typeOfLogin = "FACEBOOK";


                                                    } else {
                                                        // When offline at this point, the sign-in button and
                                                        // form are restored before the connection dialog is
                                                        // shown.
                                                        confirmationBtn.setVisibility(View.VISIBLE);
                                                        signInProgress.setVisibility(View.GONE);
                                                        activateBtnsAndEditTxts();
                                                        showConnectionError();
                                                    }


                                                } else {
                                                    showConnectionError();


                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,last_name,first_name,email");
                            request.setParameters(parameters);
                            request.executeAsync();

                            Log.i(TAG, "SuccessTriggered");


                        }


                        @Override
                        public void onCancel() {
                            Log.i(TAG, "cancelTriggered");

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.i(TAG, "errorTriggered" + exception);
                            // Only authorization errors while a token still exists trigger a
                            // logout and a fresh login with the same permissions. Other errors are
                            // only logged.
                            if (exception instanceof FacebookAuthorizationException) {
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("email", "public_profile"));


                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Forwards every activity result to callbackManager. This is how the Facebook login callbacks
     * registered in onfbClick are reached.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.i(TAG, "result code not correct  " + resultCode + " ---" + requestCode + " --- " + data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ForgotPasswordActivity with the default animation turned off, then applies a slide-in
     * from the bottom instead.
     */
    private void setForgotPassReminderClickListener() {

        passwordReminderIcn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(activity, ForgotPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
            }
        });

    }

    /**
     * Passes navigatedFrom on to the sign-up screen so that it can route the same way after
     * registration.
     */
    private void setSignUpBtnClickListener() {
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(activity, SignUpActivity.class);
                if (navigatedFrom != null) {
                    intent.putExtra("navigatedFrom", navigatedFrom);
                }
                startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);

            }
        });
    }

    /**
     * Sends the current text of both fields as typed, with the NATIVE type, once the device is
     * online. typeOfLogin is set right after the request is issued.
     */
    private void setSignInButtonClickListener() {
        confirmationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!NetworkUtils.isConnectionAvailable(SignInActivity.this)) {

                    Utils.showAlert(SignInActivity.this, getString(R.string.no_internet));
                } else {

                    deactivateBtnsAndEditTxts();

                    signInProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

                    initiateProgressBar();
                    LoginWebService.requestLogin(handler, SignInActivity.this, emailUsernameEditTextView.getText().toString(), passwordEditTextView.getText().toString(), loginType);
                    typeOfLogin = "NATIVE";
                }
            }
        });
    }

    /**
     * Swaps the sign-in button for the spinning progress view. Failure branches in `handler` swap
     * them back.
     */
    public void initiateProgressBar() {

        signInProgressBar.setIndeterminate(true);
        confirmationBtn.setVisibility(View.GONE);
        signInProgress.setVisibility(View.VISIBLE);

    }

    /**
     * Greys out and disables only the two text fields. The sign-in button is hidden separately by
     * initiateProgressBar.
     */
    private void deactivateBtnsAndEditTxts() {
        try {
            emailUsernameEditTextView.setTextColor(getResources().getColor(R.color.grey));
            passwordEditTextView.setTextColor(getResources().getColor(R.color.grey));
            emailUsernameEditTextView.setEnabled(false);
            passwordEditTextView.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses deactivateBtnsAndEditTxts by restoring white text and enabling both fields.
     */
    private void activateBtnsAndEditTxts() {
        try {
            emailUsernameEditTextView.setTextColor(getResources().getColor(R.color.white));
            passwordEditTextView.setTextColor(getResources().getColor(R.color.white));
            emailUsernameEditTextView.setEnabled(true);
            passwordEditTextView.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * First requests the saved store's details, using a URL built from the store-by-id template
     * with the store id and banner id, and `handler` as the reply target. Then it routes on
     * navigatedFrom and navigatedTo. Example: with navigatedFrom null, every
     * equalsIgnoreCase(null) is false, so the code reaches the inner block. With navigatedTo also
     * null, it takes the "Normal Launch" branch to LocusActivity.
     */
    public void logInReturningUser() {
        Log.v(TAG, "Log In return user");
        String url = IxvitoConstants.url
                + String.format(getResources().getString(R.string.url_store_by_id),
                LocalDb.getStoreId() + "",
                getResources().getString(R.string.banner_id));
        StoreLocatorServices.setStoreIdDetails(handler, url);
        // Coming from shopping list, "weeklyad" or "weeklyaddetails" matches no branch. Only the
        // store request runs, and the screen is closed later by cancelActivity in the success
        // case.
        if (NAVIGATED_FROM_COUPONS.equalsIgnoreCase(navigatedFrom)) {
            Log.v(TAG, "Coupons Launch");
            setResult(Activity.RESULT_OK);
        } else if (!NAVIGATED_FROM_SHOPPING_LIST.equalsIgnoreCase(navigatedFrom)
                && !"weeklyad".equalsIgnoreCase(navigatedFrom)
                && !"weeklyaddetails".equalsIgnoreCase(navigatedFrom)) {
            if ((navigatedTo != null && navigatedTo.equalsIgnoreCase("navmenu"))) {
                Log.v(TAG, "Rewards Launch");
                // A cardless id counts as present only when it is not null, not "" and not "null".
                // With one, rewards open in LocusActivity on fragment 3; without one, the user
                // goes to cardless-id setup.
                if (LocalDb.getCardLessId() != null && !LocalDb.getCardLessId().equals("") && !LocalDb.getCardLessId().equals("null")) {
                    Intent i = new Intent(this, LocusActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("loadFragment", 3);
                    Log.v(TAG, "Initial Fragment Launch set to 1");
                    PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(this, SignUpAddCardLessIdActivity.class);
                    intent.putExtra("navigatedFrom", "navmenu");
                    startActivity(intent);
                }
            } else {
                Log.v(TAG, "Normal Launch");
                Intent locusActivityIntent = new Intent(getApplicationContext(), LocusActivity.class);
                // Marks coupons for refresh so the main screen reloads them after the new login.
                if (mAppPreferences != null) {
                    mAppPreferences.putBoolean("refreshCoupons", true);

                }
                // A store id of -1 means no store is chosen, so the weekly ad service is not
                // started.
                if (LocalDb.getStoreId() != -1) {
                    startService(new Intent(getApplicationContext(), WeeklyAdService.class));
                }
                locusActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(locusActivityIntent);
                overridePendingTransition(0, R.anim.exit_to_bottom);
                Log.v(TAG, "Signed In");
            }

        }
    }

    /**
     * Receives result codes from the login and store requests. It is created with the activity on
     * the main thread, so all its UI work runs there. The three int fields are the dialog layouts
     * passed to the inherited showLoginError(int).
     */
    private Handler handler = new Handler() {
        int accountNotFoundError = R.layout.sign_in_error;
        int genericError = R.layout.default_login_error;
        int noConnectionError = R.layout.sign_in_no_connection;

        @Override
        public void handleMessage(final Message msg) {
            // A fresh map for each message. Only the success and generic-failure cases fill it for
            // analytics.
            HashMap<String, String> params = new HashMap<>();
            switch (msg.what) {
                // Account-not-found and invalid email format (92) both clear the stored login flag
                // and show the same not-found layout.
                case 44: // account not found
                    LocalDb.setLogin(false);
                    showLoginError(accountNotFoundError);
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    break;

                // Only routes onward. Unlike 121, it does no cache clearing, list fetch or
                // analytics.
                case 99: // returning user
                    logInReturningUser();
                    break;
                case 121: // login success
                    Log.v(TAG, "HANDLER: Login Success");
                    // Cached coupon images are dropped before the new user's data is loaded.
                    UrlCacheHelper.deleteUrlCache(getApplicationContext(), "CPN_IMGS");
                    // Opened from the shopping list, the fetch-and-sync is skipped here.
                    if (!NAVIGATED_FROM_SHOPPING_LIST.equalsIgnoreCase(navigatedFrom)) {
                        getAllShoppingLists();
                    }

                    logInReturningUser();
                    UpdateProfileWebService.updatePrivacyTermsVerNo(SignInActivity.this, signInPrivacyHandler);
                    params.put("Status", "Success");
                    params.put("Action", typeOfLogin);
                    // The analytics user id is the stored card number.
                    FlurryAgent.setUserId(LocalDb.getCardNumber());
                    FlurryAgent.logEvent("Sign In", params);
                    //To update the sign in status for push notifications
                    updateLoginIdForPush();
                    // Adds the pushed coupon to the card only when the screen was opened with one.
                    if (!TextUtils.isEmpty(couponId)) {
                        pushFlowAddToCard();
                    }

                    // Called last, after every success step above has been started.
                    cancelActivity();

                    break;
                // Clears the login flag and shows the inherited failure dialog, then restores the
                // form.
                case 120: // login failure
                    FlurryAgent.onEvent("Login failure: 500,Internal server error");
                    LocalDb.setLogin(false);
                    showLoginFailure();
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    break;
                // Uses the no-argument dialog with a fixed not-found layout and does not change
                // the stored login flag.
                case 46: // authorization denied
                    FlurryAgent.onEvent("Login failure: authorization denied");
                    showLoginError();
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    break;


                case 92: // invalid email format
                    FlurryAgent.onEvent("Login failure: invalid email format");
                    LocalDb.setLogin(false);
                    showLoginError(accountNotFoundError);
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    break;

                case 500: // internal server error
                    FlurryAgent.onEvent("Login failure: 500,Internal server error");
                    LocalDb.setLogin(false);
                    showInternalError();
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    break;

                // Opens the main screen without the extra flags used elsewhere, starts the weekly
                // ad service unconditionally and finishes this activity.
                case MSG_STORELOCATOR_COMPLETE:
                    Intent successfulInt = new Intent(getApplicationContext(), LocusActivity.class);
                    startService(new Intent(getApplicationContext(), WeeklyAdService.class));
                    startActivity(successfulInt);
                    finish();
                    break;
                // Shows the generic error layout and records a "Failure" event with the login
                // type. The stored login flag is not changed.
                case 47: // generic sign in failure
                    showLoginError(genericError);
                    confirmationBtn.setVisibility(View.VISIBLE);
                    signInProgress.setVisibility(View.GONE);
                    activateBtnsAndEditTxts();
                    params.put("Status", "Failure");
                    params.put("Action", typeOfLogin);
                    FlurryAgent.logEvent("Sign In", params);
                    break;
                case 59: // no network
                    // A duration of 0 is Toast.LENGTH_SHORT. Nothing else happens for this code.
                    Toast.makeText(getApplicationContext(), "No network", 0).show();
                    break;

                // The user still has to choose a card preference, so that screen is opened as if
                // coming from sign-up and this one is finished.
                case 98: // card preference still to be chosen
                    Intent cardPrefIntent = new Intent(getApplicationContext(), SignUpCardPrefActivity.class);
                    cardPrefIntent.putExtra("fromSignUp", true);
                    startActivity(cardPrefIntent);
                    overridePendingTransition(R.anim.anim_static, R.anim.enter_in_from_bottom);
                    finish();
                    break;

            }
        }
    };


    /**
     * Result of the privacy-terms version update started on login success: 100 marks terms as
     * verified, 47 marks them as not verified, and other codes are ignored.
     */
    private Handler signInPrivacyHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

                case 100:
                    LocalDb.setTermsVerified(true);
                    break;

                case 47:
                    LocalDb.setTermsVerified(false);
                    break;
            }
        }

    };

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Arriving from "rewards" shows the id-taken dialog. navigatedFrom is then reset to "", so
     * later resumes skip the dialog and later routing treats the screen as opened from nowhere in
     * particular.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("rewards")) {
            showLoginError(R.layout.id_taken_dialog);
            navigatedFrom = "";
        }
    }


    /**
     * Replaces the base text watcher. Each edit re-wires the clear-text button, and the latest
     * text is kept in emailUsernameInput.
     */
    @Override
    protected void setEmailUsernameTextChangedListener() {
        emailUsernameEditTextView.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                setClearTextButtonListener();

            }

            public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {

            }

            public void afterTextChanged(final Editable editable) {
                emailUsernameInput = editable.toString();

                // Any non-empty text sets emailUsernameIsValid to true; this watcher never sets it
                // back to false.
                if (editable.toString() != null && !editable.toString().equalsIgnoreCase("")) {
                    emailUsernameIsValid = true;
                }

            }
        });

    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Used only for authorization denied (46). It always shows the login_notfound_error layout,
     * and because it is not cancelable, only its close button dismisses it.
     */
    private void showLoginError() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.login_notfound_error, null);

        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Overrides the base connection dialog with a transparent, title-less, non-cancelable dialog
     * that only its close button dismisses.
     */
    @Override
    protected void showConnectionError() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.login_connection_error_dialog, null);

        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Updates the push registration with the new login only when online; otherwise it is skipped
     * without notice.
     */
    public void updateLoginIdForPush() {
        if (NetworkUtils.isConnectionAvailable(this)) {
            new PushRegistration(getApplicationContext(), PushRegistration.Operation.UPDATE_LOGIN_ID).execute(new String[0]);
        }
    }

    /**
     * Banners with a loyalty card need a chosen card preference first. Banners without one add the
     * coupon straight away.
     */
    public void pushFlowAddToCard() {
        if (LocalDb.isBannerSupportLoyaltyCard()) {
            executeCardedFlow();
        } else {
            executeCardlessFlow();
        }
    }


    private void executeCardlessFlow() {
        loadcouponToCard();
    }


    /**
     * A preference of "YES", "GETONE" or "NO" (any case) lets the coupon load at once. Any other
     * value opens card-preference selection, marked as coming from coupons, instead.
     */
    private void executeCardedFlow() {
        if (!LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES")
                && !LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE")
                && !LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO")) {
            Intent cardPref = new Intent(SignInActivity.this, SignUpCardPrefActivity.class);
            cardPref.putExtra("navigatedFrom", NAVIGATED_FROM_COUPONS);
            cardPref.putExtra("fromBargainModule", true);
            startActivity(cardPref);
        } else {
            FlurryAgent.onEvent("Circular: Load Print Coupon to Card"); /* Flurry Tracking */
            loadcouponToCard();
        }
    }


    /**
     * Needs a chosen store (store id not -1). It sends a Coupon holding only couponId, labelled
     * "Push notification", on a new thread, with results delivered on the main thread. All three
     * callbacks only log.
     */
    private void loadcouponToCard() {
        Utils.addLogToFlurry("Sign in activity", "loadcouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());
        if (LocalDb.getStoreId() != -1) {
            Coupon selectedCoupon = new Coupon();
            selectedCoupon.couponId = couponId;
            mCouponsModel
                    .addCouponToCard(selectedCoupon, "Push notification")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            Log.d(TAG, "onNext");
                        }
                    });

        }
    }


    /**
     * Fetches the user's lists on a new thread and handles them on the main thread. An error sets
     * the "getShoppingLists" preference to true, and a result sets it to false. After a result,
     * the list sync runs.
     */
    private void getAllShoppingLists() {
        mShoppingListModel.getAllShoppingListsFromService()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingList>>() {
                    @Override
                    public void onCompleted() {
                        Log.e(SLTAG, "ON Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(SLTAG, "ON ERROR---" + e.toString());
                        if (mAppPreferences != null) {
                            mAppPreferences.putBoolean("getShoppingLists", true);
                        }
                    }

                    @Override
                    public void onNext(List<ShoppingList> shoppingLists) {
                        if (mAppPreferences != null) {
                            mAppPreferences.putBoolean("getShoppingLists", false);
                        }
                        // Each list with status "ACTIVE" overwrites the stored active id, name and
                        // item count, so with several active lists the last one in the response
                        // wins.
                        for (ShoppingList shoppingList : shoppingLists) {
                            if (shoppingList.status.equalsIgnoreCase("ACTIVE")) {
                                LocalDb.setActiveListId(shoppingList.listId);
                                LocalDb.setActiveShoppingList(shoppingList.description);
                                LocalDb.setTotalItemsInList(shoppingList.totalItemsInList);
                            }
                            Log.e(SLTAG, "------List------\n"
                                    + "ListId---" + shoppingList.listId + "\n"
                                    + "Name---" + shoppingList.description + "\n"
                                    + "Total Items---" + shoppingList.totalItemsInList + "\n"
                                    + "Status---" + shoppingList.status + "\n");

                        }

                        synchroniseShoppingList();
                    }
                });
    }




    /**
     * Runs after getAllShoppingLists succeeds. A sync error, or a null item list sent through
     * onError, shows the generic login error, restores the form and records a "Sign In" failure
     * event.
     */
    private void synchroniseShoppingList() {
        mShoppingListModel.synchroniseShoppingList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingListItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(SLTAG, "sync error---" + e);
                        showLoginError(R.layout.default_login_error);
                        confirmationBtn.setVisibility(View.VISIBLE);
                        signInProgress.setVisibility(View.GONE);
                        activateBtnsAndEditTxts();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Status", "Failure");
                        params.put("Action", typeOfLogin);
                        FlurryAgent.logEvent("Sign In", params);
                    }

                    @Override
                    public void onNext(List<ShoppingListItem> shoppingListItems) {
                        if (shoppingListItems != null) {
                            Log.e(SLTAG, "sync resp---" + shoppingListItems.size() + "\n");
                            for (ShoppingListItem item : shoppingListItems) {
                                Log.e(SLTAG, item.toString());
                            }
                        } else {
                            onError(new Throwable("Null Response"));
                        }
                    }
                });
    }
}
