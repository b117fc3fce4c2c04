/*
 * Asks whether the user has a rewards card and routes from the answer, using one layout with a
 * Cancel button inside sign-up or the bargain module and an account-style layout with an Up button
 * elsewhere. "Yes" and radio_no only open the next screen, while radio_dont and Cancel store a
 * card preference in LocalDb and send it, with the stored name and email, as a profile update.
 * While that request runs, calledID remembers which control started it and touches and Back are
 * blocked. welcomeHandler later uses calledID and the navigatedFrom extra to pick the screen to
 * open.
 */
package com.ixvito.mobile.android.signup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.contactInformation.ContactInformationSignUpActivity;
import com.ixvito.mobile.android.contactInformation.MyAccountContactInformationReskin;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCardPrefActivity extends Activity implements View.OnClickListener
{
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();
	protected RadioGroup radioGroupCardType;
	private RadioButton radioDont, radioNo;
	private Button btnContinue;
	private ImageView progressImg;
	private TextView progressText;
	protected boolean navigateFromSignUp;
	private boolean navigateBargainModule;
	protected String navigatedFrom;
	private int calledID;
	public boolean isIndependentBanner;
	/**
	 * When true, Continue does nothing in this class.
	 */
	protected boolean isRequestCardActivity = false;
    /**
     * Set to true whenever this screen is created; nothing in this class sets it back to false.
     */
    public static boolean launched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        launched = true;

        // getStringExtra gives null when the extra is missing, so later comparisons put the
        // constant first or test for null.
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
		navigateBargainModule = getIntent().getBooleanExtra("fromBargainModule" ,false);
		navigateFromSignUp = getIntent().getBooleanExtra("fromSignUp", false);

		// Opened from neither sign-up nor the bargain module: account-style layout whose Up button
		// just finishes the screen.
		if (!(navigateFromSignUp || navigateBargainModule))
		{
			setContentView(R.layout.my_account_rewards_welcome_layout);
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.parentLayout);
			TileBackground.fixBackgroundRepeat(mainLayout);

			TextView headerLabel = (TextView) findViewById(R.id.header_text);
			headerLabel.setText(R.string.rewardsCard);
			Button btnUp = (Button) findViewById(R.id.up_action);
			btnUp.setVisibility(View.VISIBLE);

			btnUp.setOnClickListener(this);
		}
		else
		{
			// Sign-up or bargain layout, whose Cancel button stores the preference "UNASKED" and
			// sends it before leaving.
			setContentView(R.layout.welcome_layout);
			Button btnCancel = (Button) findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(this);
		}

		btnContinue = (Button) findViewById(R.id.btn_continue);
		progressImg = (ImageView) findViewById(R.id.update_prefprogressImg);
		progressText = (TextView) findViewById(R.id.progressText);
		radioGroupCardType = (RadioGroup) findViewById(R.id.radioCardType);
		radioDont = (RadioButton) findViewById(R.id.radio_dont);
		radioNo = (RadioButton) findViewById(R.id.radio_no);

		// When the banner does not mail cards, radio_no is hidden and radio_dont gets the
		// independent-banner wording.
		if (!LocalDb.getBannerCardMailing())
		{
			radioNo.setVisibility(View.GONE);
			radioDont.setText(R.string.radioNoTextIndependentBanner);
		}

		btnContinue.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	// Closes this screen on return once the card-linking screen's static finished flag is set.
	if(SignUpConfrimRewardsCardActivity.linkingIsFinished)	
	{
		finish();
	}
	}

	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		// Filled with one "Action" value per choice and sent to Flurry under "Rewards - Card
		// Inquiry".
		HashMap<String, String> params = new HashMap<String, String>();
		switch (vId)
		{
			case R.id.btn_cancel:
				// The preference is stored before updateUserProfile, which reads it back from
				// LocalDb into the request.
				LocalDb.setLoyaltyCardPreference("UNASKED");
				updateUserProfile(R.id.btn_cancel);
				params.put("Action", "Abandon Flow");
				FlurryAgent.logEvent("Rewards - Card Inquiry", params);
				break;
			case R.id.up_action:
				finish();
				break;
			case R.id.btn_continue:
				if (!isRequestCardActivity)
				{
					// With nothing checked the id is -1, which falls to default, so Continue does
					// nothing.
					int selected = radioGroupCardType.getCheckedRadioButtonId();

					switch (selected)
					{
						case R.id.radio_yes:
							// Passes the sign-up flag and origin on so the confirmation screen can
							// route the same way.
							Intent intent = new Intent(this, SignUpConfrimRewardsCardActivity.class);
							intent.putExtra("fromSignUp", navigateFromSignUp);
							intent.putExtra("navigatedFrom", navigatedFrom);
							startActivity(intent);
							finish();
							params.put("Action", "Yes, I have a Rewards Card");
							FlurryAgent.logEvent("Rewards - Card Inquiry", params);
							break;
						case R.id.radio_no:
							// In sign-up this screen stays on the back stack; from elsewhere it
							// finishes after opening the account contact screen.
							if (navigateFromSignUp)
							{
								Intent noCardIntent = new Intent(this, ContactInformationSignUpActivity.class);
								noCardIntent.putExtra("navigatedFrom", navigatedFrom);
								startActivity(noCardIntent);
							}
							else
							{
								Intent noCardIntent = new Intent(getApplicationContext(),MyAccountContactInformationReskin.class);	
								noCardIntent.putExtra("navigatedFrom", navigatedFrom);
								startActivity(noCardIntent);
								finish();
							}
							params.put("Action", "No, but I would like to get one");
							FlurryAgent.logEvent("Rewards - Card Inquiry", params);
							break;
						case R.id.radio_dont:
							// Both stored values become "NO" before the update reads the
							// preference.
							LocalDb.setRewardCardYes("NO");
							LocalDb.setLoyaltyCardPreference("NO");
							updateUserProfile(R.id.radio_dont);
							params.put("Action", "No, I don't want one");
							FlurryAgent.logEvent("Rewards - Card Inquiry", params);
							break;

						default:
							break;
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Replies from UpdateProfileWebService: 100 routes onward based on calledID, 47 shows a
	 * failure toast, and any other value only restores the screen. Each branch first calls
	 * resetUIAndFlags so touches work again.
	 */
	private Handler welcomeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case 100:
					resetUIAndFlags();
					// calledID was set in updateUserProfile before the request, so it names the
					// control that started it.
					switch (calledID)
					{
						case R.id.btn_cancel:
							// Cancel returns to where the flow began: ShoppingList opens
							// LocusActivity, Coupons and Rewards open it with loadFragment 2 or 3,
							// the weekly ad screens are brought forward, and an unknown or null
							// origin opens LocusActivity with only CLEAR_TOP.
							if ("ShoppingList".equalsIgnoreCase(navigatedFrom))
							{
								Intent deviceCopoun = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								deviceCopoun.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(deviceCopoun);
							}
							else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons"))
							{
								Intent intent = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("loadFragment", 2);
								Log.v(TAG, "Initial Fragment Launch set to 2");
								startActivity(intent);
							}
							else if ("weeklyad".equalsIgnoreCase(navigatedFrom))
							{
								Intent weeklyAds = new Intent(SignUpCardPrefActivity.this, WeeklyAdActivity.class);
								weeklyAds.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(weeklyAds);
							}
							else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom))
							{
								Intent weeklyAdDetails = new Intent(SignUpCardPrefActivity.this, WeeklyAdDetailsActivity.class);
								weeklyAdDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(weeklyAdDetails);
							}
		
							else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards"))
							{
								Intent intent = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("loadFragment", 3);
								Log.v(TAG, "Initial Fragment Launch set to 3");
								 startActivity(intent);
							}
							else
							{
								Intent intentHome = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentHome);
							}

							// The transition is set just after the new screen starts, and then
							// this screen closes.
							overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
							finish();
							break;
						case R.id.radio_dont:
							// In sign-up the next screen depends on the store: with none chosen
							// yet (-1) the store search opens; otherwise the rewards screen opens
							// only if the banner supports loyalty cards and the preference is YES
							// or GETONE, else the no-card welcome.
							if (navigateFromSignUp)
							{
								Intent intent;
								// -1 means no store has been chosen yet
								if(LocalDb.getStoreId() != -1)
								{
									if(LocalDb.isBannerSupportLoyaltyCard() &&
											(LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES")
											||LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE")))
										intent = new Intent(SignUpCardPrefActivity.this, SignUpRewardsActivity.class);
									else
										intent = new Intent(SignUpCardPrefActivity.this, NoCardWelcomeActivity.class);
								}
								else
										intent = new Intent(SignUpCardPrefActivity.this, SignupSearchStoreActivity.class); 
								intent.putExtra("navigatedFrom", navigatedFrom);
								// CLEAR_TOP removes screens above an existing instance of the
								// target if one is already on the stack.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							else if ("coupons".equalsIgnoreCase(navigatedFrom))
							{
								Intent couponDetails = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								couponDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(couponDetails);
							}
							else if ("weeklyad".equalsIgnoreCase(navigatedFrom))
							{
								Intent weeklyAds = new Intent(SignUpCardPrefActivity.this, WeeklyAdActivity.class);
								weeklyAds.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(weeklyAds);
							}
							else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom))
							{
								Intent weeklyAdDetails = new Intent(SignUpCardPrefActivity.this, WeeklyAdDetailsActivity.class);
								weeklyAdDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(weeklyAdDetails);
							}
							else
							{
								// Only this fallback finishes this screen; the other branches of
								// this case leave it on the stack.
								Intent rewardsActivity = new Intent(SignUpCardPrefActivity.this, LocusActivity.class);
								rewardsActivity.putExtra("loadFragment", 3);
								startActivity(rewardsActivity);
								finish();
							}
							break;
						default:
							break;
					}
					break;
				// Failure reply: the controls become usable again and a toast asks the user to
				// retry.
				case 47:
					resetUIAndFlags();
					Toast.makeText(SignUpCardPrefActivity.this, "Update failed.Try again", Toast.LENGTH_SHORT).show();
					break;
				default:
					resetUIAndFlags();
					break;
			}
		}

	};

	/**
	 * Order matters: calledID first so the reply can be routed, then the UI lock and spinner, then
	 * the request. The body is {"updateParameters":{loyaltyCardPreferenceEnum, firstName,
	 * lastName, emailAddress}} read from LocalDb; a JSONException is printed and the partly filled
	 * object is still sent.
	 */
	protected void updateUserProfile(int id)
	{

		calledID = id;
		setUIAndFlags();
		createAnimation();
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("loyaltyCardPreferenceEnum", LocalDb.getLoyaltyCardPreference());
			obj.put("firstName", LocalDb.getFirstName());
			obj.put("lastName", LocalDb.getLastName());
			obj.put("emailAddress", LocalDb.getEmailId());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONObject updateParameters = new JSONObject();
		try
		{
			updateParameters.put("updateParameters", obj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String cardnumber = LocalDb.getCardNumber();
		UpdateProfileWebService.requestUpdate(welcomeHandler, SignUpCardPrefActivity.this, cardnumber, updateParameters);

	}

	/**
	 * The same looping five-frame spinner (100 to 500 ms per frame, 1500 ms per cycle), set as the
	 * progress image's background.
	 */
	private void createAnimation()
	{
		AnimationDrawable Anim = new AnimationDrawable();
		// Initialize Bitmap drawables
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);

		// Add frames to the animation
		Anim.addFrame(frame1, 100);
		Anim.addFrame(frame2, 200);
		Anim.addFrame(frame3, 300);
		Anim.addFrame(frame4, 400);
		Anim.addFrame(frame5, 500);
		Anim.setOneShot(false);

		progressImg.setBackgroundDrawable(Anim);

		Anim.start();
	}

	/**
	 * FLAG_NOT_TOUCHABLE makes the window ignore all touches until resetUIAndFlags clears it, so
	 * no second request can be started meanwhile.
	 */
	private void setUIAndFlags()
	{
		progressText.setVisibility(View.VISIBLE);
		progressImg.setVisibility(View.VISIBLE);
		btnContinue.setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Reverses setUIAndFlags; every welcomeHandler branch calls it first.
	 */
	private void resetUIAndFlags()
	{
		progressImg.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		btnContinue.setVisibility(View.VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	public void onBackPressed()
	{
		// While the spinner is visible Back is ignored, so the screen cannot close before the
		// reply arrives.
		if (!progressImg.isShown())
			super.onBackPressed();
	}

}
