/*
 * Runs the account sign-up screen, which offers an email/password path and a Facebook path. The
 * email path starts when the sign-up button is tapped. It posts the address to a validation
 * service, and an accepted address leads to SignUpWebService.requestCreateProfile. The Facebook
 * path logs in through LoginManager, reads the user's Graph profile and calls
 * LoginWebService.requestLogin with the Facebook id. Both paths report to the same handler, whose
 * message codes decide between showing an error, finishing a new account or sending a returning
 * user on to the next screen. Between calls they share emailAddress, password, loginType and
 * navigatedFrom.
 */
package com.ixvito.mobile.android.signup_signin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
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
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListHistoryDatabase;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.landingpageCarousel.VolleyController;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.newaccountservices.SignUpWebService;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.signup.NoCardWelcomeActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup.SignupSearchStoreActivity;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps a spinner in place of the sign-up button while a request is running; each error branch
 * hides the spinner and shows the button again.
 */
public class SignUpActivity extends LoginBaseActivity {
	private Button fb_btn;
	private TextView mOrText, signInBtn;
	private ProgressBar signUpProgressbar;
	View signupProgress;
	/**
	 * Kept so anonymous listeners can call Activity methods such as overridePendingTransition
	 * without qualifying the outer class.
	 */
	private Activity activity = this;
	/**
	 * Sent as the Auth-Token header of the email validation request.
	 */
	private String QasAuthToken = "YOUR_QAS_AUTH_TOKEN";

	/**
	 * Static, so other screens can read it after this activity has finished; set to true only when
	 * a new account has just been created.
	 */
	public static boolean newAccountCreated = false;
	CallbackManager callbackManager;
	private String emailAddress;
	private String password;
	private List<StoreList> storeList;
	/**
	 * navigatedFrom is read once in onCreate and may be null. loginType holds "NATIVE" or
	 * "FACEBOOK" and becomes the "Action" value in the sign-up analytics events.
	 */
	private String navigatedFrom, loginType;
	private ProfileTracker mProfileTracker;
	/**
	 * Filled by the Dagger injection in onCreate and null before that.
	 */
	@Inject
	ShoppingListModel mShoppingListModel;
	private static final String SLTAG = "ShoppingListSignUP";
	@Inject
	AppPreferences mAppPreferences;

	/**
	 * Starts a Facebook login with the email and public_profile read permissions. The result
	 * reaches the registered callback only because onActivityResult forwards it to
	 * callbackManager.
	 */
	private void onfbClick() {
		// Replaces the CallbackManager made in onCreate; onActivityResult reads the field, so the
		// callback registered below is the one that receives the result.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("email", "public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {

						// Stored in the inherited accessToken field for later use by the base
						// class.
						accessToken = loginResult.getAccessToken();
						Log.i("Permision", "--------"
								+ loginResult.getRecentlyGrantedPermissions());
						Profile profile = Profile.getCurrentProfile();

						// Right after login the SDK may not have loaded the profile yet, so a
						// tracker catches the first profile change instead.
						if (profile == null) {
							// profile not loaded yet: wait for it and store the names
							mProfileTracker = new ProfileTracker() {
								@Override
								protected void onCurrentProfileChanged(
										Profile oldProfile, Profile currentProfile) {
									Log.i("facebook - profile",
											currentProfile.getFirstName());
									// Stops after the first change so the names are stored at most
									// once per tracker.
									mProfileTracker.stopTracking();
									firstName = currentProfile
											.getFirstName();
									lastName = currentProfile.getLastName();
									// A name is kept only when it is non-null and neither empty
									// nor the literal text "null" in any case.
									if (firstName != null
											&& ! firstName.equalsIgnoreCase("null")
											&&! firstName.equalsIgnoreCase(""))
									{
										LocalDb.setFirstName(firstName);
									}
									if (lastName != null
											&&! lastName.equalsIgnoreCase("null")
											&&! lastName.equalsIgnoreCase(""))
									{
										LocalDb.setLastName(lastName);
									}
								}

							};
							mProfileTracker.startTracking();
						} else {

							Log.i("ProfileDataNameF",
									"--" + profile.getFirstName());
							firstName = profile.getFirstName();
							Log.i("ProfileDataNameL",
									"--" + profile.getLastName());
							lastName = profile.getLastName();

							String fbDetails = loginResult.getAccessToken()
									+ " " + loginResult.getAccessToken().getToken() + " " + loginResult.getRecentlyGrantedPermissions() + " " + profile.getFirstName() + " " + profile.getLastName();
						}

						// Asks the Graph API for the user's own record; the fields requested are
						// set on the Bundle below.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										try {
											String facebook_id = null;
											String email1 = null;
											// A null object means the Graph call failed, and only
											// a connection error is shown. A missing "email" or
											// "id" key leaves that value null instead of throwing.
											if (object != null) {
												if(object.has("email")){
													email1 = object.getString("email");
												}
												if(object.has("id")){
													facebook_id = object
															.getString("id");
												}	
												
												// Tints the indeterminate spinner white and swaps it
												// in for the sign-up button while the login request
												// runs.
												signUpProgressbar
														.setIndeterminate(true);
												signUpProgressbar
														.getIndeterminateDrawable()
														.setColorFilter(
																getResources()
																		.getColor(
																				R.color.white),
																PorterDuff.Mode.SRC_IN);

												initiateProgressBar();
												// If the tracker has not set firstName yet, the
												// Graph "first_name" value is used instead. That
												// fallback fills only the field and is not written
												// to LocalDb, and the same holds for lastName below.
												if (firstName != null
														&& !firstName.equalsIgnoreCase("null")
														&&! firstName.equalsIgnoreCase(""))
												{
													LocalDb.setFirstName(firstName);
												}else if(object.has("first_name")){
													firstName = object.getString("first_name");
												}
												if (lastName != null
														&&! lastName.equalsIgnoreCase("null")
														&&! lastName.equalsIgnoreCase(""))
												{
													LocalDb.setLastName(lastName);
												}else if(object.has("last_name")){
													lastName = object.getString("last_name");
												}
												try {
													LocalDb.setEmailId(email1);
												} catch(Exception e){
													e.printStackTrace();
												}

												// Logs in with the Facebook id and the literal text
												// "null" as password; the outcome comes back to
												// handler as a message code.
												LoginWebService
														.requestLogin(
																handler,
																SignUpActivity.this,
																facebook_id,
																"null",
																LoginTypeEnum.FACEBOOK);
												// Set so the handler's analytics events record this
												// attempt as a Facebook one.
												loginType = "FACEBOOK";

											} else {
												showConnectionError();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});

						// Restricts the Graph response to these fields, which are the keys
						// onCompleted looks for.
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name,first_name,last_name,email");
						request.setParameters(parameters);
						request.executeAsync();

					}

					@Override
					public void onCancel() {
						Log.i(TAG, "cancelTriggered");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i(TAG, "errorTriggered" + exception);

					}
				});
	}

	/**
	 * Every activity result goes through callbackManager. It is created in onCreate, so a result
	 * arriving before onfbClick still has a manager to receive it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a signed-in existing user onward. First it requests details for the saved store, with
	 * the reply going to handler. Then it picks the next screen from navigatedFrom.
	 */
	public void logInReturningUser()
	{
		// Fills the url_store_by_id format with the saved store id and the banner id, then appends
		// the result to the base URL.
		String storeUrl = IxvitoConstants.url
				+ String.format(
				getResources().getString(
						R.string.url_store_by_id),
				LocalDb.getStoreId()
						+ "",
				getResources().getString(
						R.string.banner_id));
		StoreLocatorServices
				.setStoreIdDetails(
						handler,
						storeUrl);

		// navigatedFrom is matched without regard to case. "Coupons" opens LocusActivity on
		// fragment 2, reusing an existing instance through CLEAR_TOP and SINGLE_TOP.
		if (navigatedFrom != null
				&& navigatedFrom.equalsIgnoreCase("Coupons")) {
			Intent couponsIntent = new Intent(
					SignUpActivity.this,
					LocusActivity.class);
			couponsIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			couponsIntent.putExtra(
					"loadFragment", 2);
			Log.v(TAG,
					"Initial Fragment Launch set to 2");
			PendingIntent
					.getActivity(
							SignUpActivity.this,
							0,
							couponsIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			startActivity(couponsIntent);
		}else if ("weeklyad".equalsIgnoreCase(navigatedFrom)) {
			Intent wkAdsIntent = new Intent(
					SignUpActivity.this,
					WeeklyAdActivity.class);
			wkAdsIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(wkAdsIntent);
		} else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom)) {
			Intent wkAdsIntent = new Intent(
					SignUpActivity.this,
					WeeklyAdDetailsActivity.class);
			wkAdsIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(wkAdsIntent);
		} else {
			Intent intent = new Intent(
					getApplicationContext(),
					LocusActivity.class);
			// Tells the main screen to reload coupons for the newly signed-in user.
			if (mAppPreferences != null) {
				mAppPreferences.putBoolean("refreshCoupons", true);
			}
			// A store id of -1 means no store is saved yet, so the weekly ad download is started
			// only when a store exists.
			if (LocalDb.getStoreId() != -1) {
				startService(new Intent(
						getApplicationContext(),
						WeeklyAdService.class));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0,
					R.anim.exit_to_bottom);
			Log.v(TAG, "Signed In");

		}
	}

	private String TAG = SignInActivity.class
			.getSimpleName(), TAG1 = SignUpActivity.class
			.getSimpleName();

	/**
	 * Binds the form, the Facebook button and the links, then injects dependencies and attaches
	 * the sign-in and sign-up listeners. Any exception is only printed, which can leave the screen
	 * partly set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			isEmailOnly = true;
			navigatedFrom = getIntent().getStringExtra(
					"navigatedFrom");

			// The SDK is initialised here, before onfbClick can use LoginManager.
			FacebookSdk.sdkInitialize(getApplicationContext());
			setContentView(R.layout.sign_up_layout);
			callbackManager = CallbackManager.Factory.create();

			fb_btn = (Button) findViewById(R.id.fb_btn);
			// Without a connection an alert is shown and no Facebook login is started.
			fb_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!NetworkUtils
							.isConnectionAvailable((SignUpActivity.this))) {

						Utils.showAlert(SignUpActivity.this,
								getString(R.string.no_internet));
					} else {
						onfbClick();
					}
				}
			});
			// These widgets go into fields inherited from LoginBaseActivity, whose helpers show
			// and hide the error notices and the password hints.
			emailUsernameEditTextView = (EditText) findViewById(R.id.signup_username_email);
			passwordEditTextView = (EditText) findViewById(R.id.sign_in_password_edit);
			clearTextBtn = (ImageView) findViewById(R.id.clear_text_btn);
			usernameRequiredErrorNotice = (Button) findViewById(R.id.firstname_req_notice);
			passwordRequiredErrorNotice = (Button) findViewById(R.id.password_req_notice);
			passwordHelper = findViewById(R.id.password_helper);
			passwordHelperAcceptedCharsHint = (TextView) findViewById(R.id.accepted_chars_hint);
			passwordHelperLengthHint = (TextView) findViewById(R.id.pass_length_hint);

			cancelActivityButton = (ImageView) findViewById(R.id.cancel_activity_btn);
			confirmationBtn = (Button) findViewById(R.id.sign_up_btn);
			signInBtn = (TextView) findViewById(R.id.sign_in_text);
			validator = new ValidationHelper(this);
			signupProgress = findViewById(R.id.signup_progress);
			signUpProgressbar = (ProgressBar) findViewById(R.id.signup_progressbar);

			mOrText = (TextView) findViewById(R.id.or_text);
			// The terms link opens LocusActivity on fragment 19, and the privacy link below opens
			// it on fragment 18.
			termsLink = (TextView) findViewById(R.id.terms_link);
			termsLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent termsIntent = new Intent(SignUpActivity.this, LocusActivity.class);
					termsIntent.putExtra("loadFragment", 19);
					Log.v(TAG, "Initial Fragment Launch set to 18");
					startActivity(termsIntent);
				}
			});
			policyLink = (TextView) findViewById(R.id.privacy_policy_signin);
			policyLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent policyIntent = new Intent(SignUpActivity.this, LocusActivity.class);
					policyIntent.putExtra("loadFragment", 18);
					Log.v(TAG, "Initial Fragment Launch set to 17");
					PendingIntent.getActivity(SignUpActivity.this, 0, policyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					startActivity(policyIntent);
				}
			});

			super.onCreate(savedInstanceState);
			// Fills mShoppingListModel and mAppPreferences from the application's component. This
			// casts the Application to LocalDb, so the app must run with that Application class.
			DaggerGenericComponent.builder().appComponent(((LocalDb)getApplication()).getAppComponent()).build().inject(this);

			// After the listeners are attached, the Facebook button and the "or" text are hidden
			// when the banner setting is "false" in any case.
			setSignInBtnClickListener();
			continueButtonClickListener();

			//check for bannerInfo and based on it you have to show hide facebook login button and "-or-" text
			if(LocalDb.getBannerSupportFacebookLogin().equalsIgnoreCase("false")){
				fb_btn.setVisibility(View.GONE);
				mOrText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setSignInBtnClickListener() {
		signInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

				activity.overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
			}
		});
	}



	/**
	 * The sign-up button checks the connection, shows the spinner and captures the entered email
	 * and password. Profile creation waits until requestQASValidator accepts the address.
	 */
	private void continueButtonClickListener() {
		confirmationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isConnectionAvailable((SignUpActivity.this))) {

					Utils.showAlert(SignUpActivity.this,
							getString(R.string.no_internet));
				} else 
				{
					signUpProgressbar.setIndeterminate(true);
					signUpProgressbar
					.getIndeterminateDrawable()
					.setColorFilter(
							getResources().getColor(R.color.white),
							PorterDuff.Mode.SRC_IN);
					initiateProgressBar();
					
					// Puts the password field back into masked password input before its text is
					// read.
					passwordEditTextView
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEditTextView.setTransformationMethod(new PasswordTransformationMethod());
					emailAddress = emailUsernameEditTextView
							.getText().toString();
					password = passwordEditTextView
							.getText().toString();
					hidePasswordHelper();
					// the profile is created only after the email passes validation
					requestQASValidator(emailAddress);

					loginType = "NATIVE";
				}
			}
		});

	}

	public void initiateProgressBar() {
		confirmationBtn.setVisibility(View.GONE);
		signupProgress.setVisibility(View.VISIBLE);
	}



	/**
	 * Receives result codes from the web services that are given this handler. Every branch runs
	 * on the thread that created the handler.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int preExistingAccountError = R.layout.sign_up_in_system_error, genericError = R.layout.default_login_error;
			HashMap<String, String> params = new HashMap<String, String>();
			switch (msg.what) {
			// Generic failure: logs a failed sign-up event, shows the default error layout and
			// brings the button back.
			case 47:
				if (loginType != null) {
					params.put("Action", loginType);
				}
				params.put("Status", "Failure");
				FlurryAgent.logEvent("Sign Up - Create Account", params);
				showLoginError(genericError);
				confirmationBtn.setVisibility(View.VISIBLE);
				signupProgress.setVisibility(View.GONE);
				break;
			// Clears the coupon image cache, logs success with the card number as user id, marks
			// the user logged in and updates the push login id.
			case 121:
				// account created


				UrlCacheHelper.deleteUrlCache(getApplicationContext(),
						"CPN_IMGS");

				if (loginType != null) {
					params.put("Action", loginType);
				}
				params.put("Status", "Success");
				FlurryAgent.setUserId(LocalDb.getCardNumber());
				FlurryAgent.logEvent("Sign Up - Create Account", params);

				// Must be set before updateLoginIdForPush so the push registration runs for a
				// logged-in user.
				LocalDb.setLogin(true);
				updateLoginIdForPush();

				// Reset just before the check below, so the next-screen step runs on this pass.
				SignUpCardPrefActivity.launched = false;
				LocusActivity.newSignUp = true;
				// Clears the active list, history and pharmacy tables and the
				// Shopping_List_Details table, so no data stored before this account was created
				// remains.
				ActiveShoppingListDatabase db5 = new ActiveShoppingListDatabase(
						getApplicationContext());
				ShoppingListHistoryDatabase db6 = new ShoppingListHistoryDatabase(
						getApplicationContext());
				new ShoppingListDatabase(
						getApplicationContext());
				PharmacyDatabase db8 = new PharmacyDatabase(
						getApplicationContext());
				db5.cleardata();
				db6.cleardata();
				db8.cleardata();
				String sql = "Delete from Shopping_List_Details";
				db6.execSQL(sql);
				// Reads the static store list left by SignupSearchStoreActivity.
				storeList = SignupSearchStoreActivity.storesListNew;
				if(!"ShoppingList".equalsIgnoreCase(navigatedFrom))
					getAllShoppingLists();

				// Sends the privacy and terms version for the new account; the outcome goes to
				// signUpPrivacyHandler rather than to this handler.
				UpdateProfileWebService.updatePrivacyTermsVerNo(SignUpActivity.this, signUpPrivacyHandler);

				if (!SignUpCardPrefActivity.launched)
				{
					Intent intent;

					// Banners with a loyalty card go to the card preference screen. Otherwise a
					// saved store (id not -1) leads to the no-card welcome screen, and no store
					// leads to store search.
					if (LocalDb.isBannerSupportLoyaltyCard()) {
						intent = new Intent(
								SignUpActivity.this,
								SignUpCardPrefActivity.class);
					} else if (LocalDb.getStoreId() != -1) {
						intent = new Intent(
								SignUpActivity.this,
								NoCardWelcomeActivity.class);
					} else {
						intent = new Intent(
								SignUpActivity.this,
								SignupSearchStoreActivity.class);
					}

					// fromSignUp and navigatedFrom let the next screen continue the flow and
					// return the user to where sign-up began.
					intent.putExtra("fromSignUp", true);
					newAccountCreated = true;
					SignUpActivity.this.overridePendingTransition(R.anim.anim_static, R.anim.enter_in_from_bottom);
					if (navigatedFrom != null)
					{
						intent.putExtra("navigatedFrom", navigatedFrom);
					}
					startActivity(intent);
					SignUpActivity.this.finish();

				}
				break;
			// Shown when the email already has an account; the form comes back so the user can try
			// again.
			case 51:
				showLoginError(preExistingAccountError);
				confirmationBtn.setVisibility(View.VISIBLE);
				signupProgress.setVisibility(View.GONE);
				break;
			// Code 104 starts profile creation with the stored emailAddress and password, so those
			// fields must already be filled by the sign-up button.
			case 104:
				SignUpWebService.requestCreateProfile(handler,
						SignUpActivity.this, emailAddress, password, LoginTypeEnum.NATIVE);

				break;
			// Existing account signed in, the result of the Facebook path. It refreshes the push
			// id and shopping lists and then routes through logInReturningUser.
			case 45:
				// signed in with an existing account
				updateLoginIdForPush();
				// Shopping lists are not fetched when the user came from the shopping list screen.
				if (!"ShoppingList".equalsIgnoreCase(navigatedFrom))
					getAllShoppingLists();
				logInReturningUser();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * When there is no connection the push login id is not updated, and nothing retries it here.
	 */
	public void updateLoginIdForPush() {
		if (NetworkUtils.isConnectionAvailable(this)) {
			PushRegistration pushRegistrationTask = new PushRegistration(getApplicationContext(), PushRegistration.Operation.UPDATE_LOGIN_ID);
			pushRegistrationTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Leaves sign-up for the main LocusActivity and clears any activities above it in the task.
	 */
	@Override
	protected void cancelActivity() {
		Intent intent = new Intent(getApplicationContext(), LocusActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
	}

	/**
	 * This screen has no password reminder icon, so both reminder hooks do nothing.
	 */
	@Override
	protected void hidePasswordReminderIcon() {

	}

	@Override
	protected void displayPasswordReminderIcon() {

	}


	/**
	 * Posts the address to the email validation service with a "Timeout" of "5". The "Certainty"
	 * value in the reply decides between creating the profile and showing the invalid address
	 * notice.
	 */
	private void requestQASValidator(final String emailAddress) {
		final String emailFinal = emailAddress;

		// The service path is appended to emailValidationURL, so that constant must not end with
		// this path already.
		String url = IxvitoConstants.emailValidationURL + "/sync/queryresult/EmailValidate/1.0/";
		String tag_json_obj = "json_obj_req";

		// Post params to be sent to the server
		JSONObject jsonObjectPostReq = new JSONObject();
		try {
			jsonObjectPostReq.put("Email", emailAddress);
			jsonObjectPostReq.put("Timeout", "5");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The JSON object is sent as the request body, with the headers below.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				url, jsonObjectPostReq, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String respCertaintyString = null;
				Boolean validEmail = false;
				try {
					Log.v(TAG,
							response.toString());
					// If "Certainty" is missing, getString throws, the exception is caught and the
					// value stays null, which leads to the error branch below.
					respCertaintyString = response
							.getString("Certainty");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A response without Certainty and a network error both show an error and bring
				// the button back.
				if (respCertaintyString != null) {
					// "Verified", "Unknown" and "disposable" are accepted in any case. Any other
					// value, such as "Unverified", is rejected.
					validEmail = (respCertaintyString
							.equalsIgnoreCase("Verified") || respCertaintyString
							.equalsIgnoreCase("Unknown") || respCertaintyString
							.equalsIgnoreCase("disposable"));
					Log.v(TAG,
							validEmail.toString());
					// A rejected address marks the email field and shows a toast. An accepted one
					// goes on to profile creation, whose result arrives at handler.
					if (!validEmail) {
						displayInvalidAttemptNotice();
					} else {
						loginValidAttempt();
					}
				} else {
					showLoginError(R.layout.default_login_error);
					hideProgressbar();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG,
						error.toString());
				showLoginError(R.layout.default_login_error);
				hideProgressbar();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Email", emailFinal);
				params.put("Timeout", "5");
				Log.v(TAG, params.keySet().toString());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Auth-Token", QasAuthToken);
				params.put("Content-Type", "application/json; charset=utf-8");
				params.put("Accept", "application/json");
				Log.v(TAG, params.keySet().toString());
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};
		// Volley's DefaultRetryPolicy with a 5000 ms timeout, one retry and multiplier 1.0. The
		// retry waits 5000 + 5000 × 1.0 = 10000 ms, so a failing request can take about 15 seconds
		// before onErrorResponse runs.
		req.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		Log.v(TAG, req.toString());
		// The tag lets requests queued under "json_obj_req" be found or cancelled by tag in the
		// shared queue.
		VolleyController.getInstance().addToRequestQueue(req, tag_json_obj);

	}

	/**
	 * Starts profile creation on the UI thread with the email and password captured when the
	 * sign-up button was tapped; codes 121, 51 or 47 then arrive at handler.
	 */
	private void loginValidAttempt() {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/*
					 * Call sign up service
					 */
					SignUpWebService.requestCreateProfile(handler,
							SignUpActivity.this, emailAddress, password, LoginTypeEnum.NATIVE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Marks the email field as invalid, hides its clear button, shows a toast and brings the
	 * sign-up button back.
	 */
	private void displayInvalidAttemptNotice() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					displayEmailUsernameInvalidIcon();
					hideClearTextButton();
					Toast.makeText(SignUpActivity.this, "Invalid email address",
							Toast.LENGTH_SHORT).show();
					hideProgressbar();
				}
			});
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reverses initiateProgressBar by showing the button again and hiding the spinner.
	 */
	private void hideProgressbar() {
		confirmationBtn.setVisibility(View.VISIBLE);
		signupProgress.setVisibility(View.GONE);
	}

	/**
	 * Loads the user's shopping lists on a new thread and handles the result on the main thread.
	 * On success it then synchronises list items.
	 */
	private void getAllShoppingLists() {
		mShoppingListModel.getAllShoppingListsFromService().subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<List<ShoppingList>>() {
				@Override
				public void onCompleted() {
					Log.e(SLTAG, "ON Completed");
				}

				@Override
				public void onError(Throwable e) {
					Log.e(SLTAG, "ON ERROR---" + e.toString());
					// A failed fetch sets "getShoppingLists" to true, and a successful one sets it
					// to false in onNext.
					if (mAppPreferences != null) {
						mAppPreferences.putBoolean("getShoppingLists", true);
					}
				}

				@Override
				public void onNext(List<ShoppingList> resp) {
					if (mAppPreferences != null) {
						mAppPreferences.putBoolean("getShoppingLists", false);
					}
					// Each list with status "ACTIVE" overwrites the stored active list, so when
					// several are active the last one in the response is kept.
					for (ShoppingList list : resp) {
						if (list.status.equalsIgnoreCase("ACTIVE")) {
							LocalDb.setActiveListId(list.listId);
							LocalDb.setActiveShoppingList(list.description);
							LocalDb.setTotalItemsInList(list.totalItemsInList);		}
					}
					// Synchronising starts only after the active list id has been saved.
					synchroniseShoppingList();

				}
			});


	}


	/**
	 * Synchronises shopping list items on a new thread and handles the outcome on the main thread.
	 * A failure is reported to the user as a sign-up error.
	 */
	private void synchroniseShoppingList() {
		mShoppingListModel.synchroniseShoppingList().subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<ShoppingListItem>>() {

					@Override
					public void onCompleted() {
					}

					// Shows the system error layout, brings back the sign-up button and logs a
					// failed sign-up event with the current loginType.
					@Override
					public void onError(Throwable e) {
						Log.e(SLTAG, "sync error---" + e);
						HashMap<String, String> params = new HashMap<String, String>();
						showLoginError(R.layout.sign_up_in_system_error);
						confirmationBtn.setVisibility(View.VISIBLE);
						signupProgress.setVisibility(View.GONE);
						if (loginType != null) {
							params.put("Action", loginType);
						}
						params.put("Status", "Failure");
						FlurryAgent.logEvent("Sign Up - Create Account", params);
					}

					@Override
					public void onNext(List<ShoppingListItem> resp) {
						// A null item list is treated like a failure and goes through onError.
						if (resp != null) {
							Log.e(SLTAG, "sync resp---" + resp.size() + "\n");
							for (ShoppingListItem item : resp) {
								Log.e(SLTAG, item.toString());
							}
						} else
							onError(new Throwable("Null Response"));

					}
				});
	}

	/**
	 * Stores the result of the privacy and terms version update: code 100 marks the terms verified
	 * and code 47 marks them unverified.
	 */
	private Handler signUpPrivacyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case 47:
					LocalDb.setTermsVerified(false);
					break;
				case 100:
					LocalDb.setTermsVerified(true);
					break;
				default:
					break;
			}
		}
	};
}
