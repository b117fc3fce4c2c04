/*
 * Shows and edits the user's rewards card, cardless rewards number or phone number, and submits
 * changes through UpdateProfileWebService. onCreate picks the layout, required number length and
 * visible sections from banner flags in LocalDb, and onResume fills the views from LocalDb. Saving
 * starts AddCardCardLessIdTask, and removing a card sends a loyalty preference of "NO". Replies
 * arrive in asynchandler, which reads the removeCard and isCardlessIdAction flags to log the right
 * analytics event and then restores the views. Each request sets those two flags just before it is
 * sent, so only one request should be pending at a time.
 */
package com.ixvito.mobile.android.myaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class MyAccountViewCardActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Set in onCreate to the exact length the entered number must have before it is submitted: 11
	 * for non-independent banners with loyalty card support, and 10 otherwise.
	 */
	private int REQUIRED_LENGTH;
	private int mAltIdLength;

	private CustomEditText rewardsEditTxt;
	private RelativeLayout cardNumberLayout_1;
	private RelativeLayout rewardsLayout;
	private TextView cardNumberText;
	private ImageView actionImg;
	private ImageView progressImg;
	private ImageView rewardsHelpImg;
	private TextView progressText;
	/**
	 * Trimmed field text captured in onPreExecute on the UI thread, then read in doInBackground to
	 * build the request.
	 */
	private String cardlessid;
	/**
	 * Digits-only copy of the stored cardless id, reloaded by setCardDetails; asynchandler uses
	 * its length to tell a change from a first add.
	 */
	private String cardLessIdValue;
	private Button saveBtn;
	private String TAG = getClass().getSimpleName();
	/**
	 * True only for a removal request; on success it makes asynchandler clear the stored loyalty
	 * card preference.
	 */
	private boolean removeCard;
	/**
	 * True for an add or change request and false for a removal; it selects which analytics event
	 * asynchandler logs.
	 */
	private boolean isCardlessIdAction;
	private TextView addAssociateCardLink;
	private RelativeLayout associateCardLayout;
	private TextView associateCardNumberValue;
	/**
	 * Request code for the associate-card screen; onActivityResult acts only when that screen
	 * answers with RESPONSE_ASSOCIATE_CARD.
	 */
	public static final int REQUEST_ASSOCIATE_CARD = 1;
	public static final int RESPONSE_ASSOCIATE_CARD = 2;

	/**
	 * Receives the web service reply codes; the bodies touch views, so replies are expected on the
	 * main thread that created this handler with the activity.
	 */
	protected Handler asynchandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 47 is handled as a failure: a toast, restored views and a "Failure" event for
			// whichever action was pending.
			case 47:
				Toast.makeText(getApplicationContext(), "Please Try Again",
						Toast.LENGTH_LONG).show();
				resetViews();
				// To handle flurry events
				if (isCardlessIdAction) {
					// resetViews has just reloaded cardLessIdValue from LocalDb. With
					// REQUIRED_LENGTH 10, a stored "1234567890" logs "Change", while an empty
					// stored id logs "Add".
					if (cardLessIdValue != null && cardLessIdValue.length() == REQUIRED_LENGTH) {
						FlurryTrackerHelper.onCardlessIdAction("Change", "My Rewards", "Failure");
					} else {
						FlurryTrackerHelper.onCardlessIdAction("Add", "My Rewards", "Failure");
					}
				} else {
					FlurryTrackerHelper.onCardlessIdAction("Remove", "My Rewards", "Failure");
				}
				break;
			case 100:
				// After a successful removal, the local preference becomes "NO", so resetViews
				// then shows the add-card prompt instead of the number.
				if (removeCard) {
					LocalDb.setLoyaltyCardPreference("NO");
				}
				if (isCardlessIdAction) {
					// Unlike the failure case, this check runs before resetViews, so it sees the
					// id loaded before the request was sent.
					if (cardLessIdValue != null && cardLessIdValue.length() == REQUIRED_LENGTH) {
						FlurryTrackerHelper.onCardlessIdAction("Change", "My Rewards", "Success");
					} else {
						FlurryTrackerHelper.onCardlessIdAction("Add", "My Rewards", "Success");
					}
				} else {
					FlurryTrackerHelper.onCardlessIdAction("Remove", "My Rewards", "Success");
				}
				resetViews();
				break;

			case 301:
				// For code 301, the user is sent onward after the views are restored: loyalty
				// banners get the cardless id dialog, and other banners get sign-in, tagged as
				// coming from rewards.
				resetViews();
				if (LocalDb.isBannerSupportLoyaltyCard()) {
					// Banners with a loyalty card show the cardless id dialog
					Intent dialogIntent = new Intent(getApplicationContext(),
							CardLessDialogAcitivity.class);
					startActivity(dialogIntent);
				} else {
					Intent i = new Intent(getApplicationContext(),
							SignInActivity.class);
					i.putExtra("navigatedFrom", "rewards");
					startActivity(i);
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two layouts must share the ids looked up below, because progressText,
		// rewardsHelpImg, cardNumberLayout_1 and the others are used without null checks.
		if (LocalDb.isBannerSupportLoyaltyCard()) {
			setContentView(R.layout.myaccount_view_card_layout);
		} else {
			setContentView(R.layout.myaccount_view_rewards_number_layout);
		}

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		TileBackground.fixBackgroundRepeat(parentLayout);
		cardNumberLayout_1 = (RelativeLayout) findViewById(R.id.cardLayout1);
		rewardsLayout = (RelativeLayout) findViewById(R.id.rewards_layout);
		rewardsEditTxt = (CustomEditText) findViewById(R.id.rewards_number);
		rewardsHelpImg = (ImageView) findViewById(R.id.rewards_help);
		cardNumberText = (TextView) findViewById(R.id.cardNumber);
		actionImg = (ImageView) findViewById(R.id.action_edit);
		progressImg = (ImageView) findViewById(R.id.progress_indicator);
		progressText = (TextView) findViewById(R.id.progress_indicator_text);
		progressText.setTextColor(Color.parseColor("#666666"));
		findViewById(R.id.imgBannerLogo).setOnClickListener(this);
		
		TextView headerText = (TextView) findViewById(R.id.header_text);
		headerText.setText(getResources().getString(R.string.rewards_card));
		
		if (IxvitoConstants.BANNER_ID==7){
			headerText.setText("My Cub Rewards Card");
		}
		
		// Three banner cases: a loyalty banner that is not independent needs 11 digits and shows
		// the card row. An independent loyalty banner needs 10. Any other banner needs 10, hides
		// the card row and shows the rewards-number section.
		if (!LocalDb.isIndependentBanner()
				&& LocalDb.isBannerSupportLoyaltyCard()) {
			REQUIRED_LENGTH = 11;
			cardNumberLayout_1.setVisibility(View.VISIBLE);
		} else if (LocalDb.isIndependentBanner()
				&& LocalDb.isBannerSupportLoyaltyCard()) {
			REQUIRED_LENGTH = 10;
		} else {
			headerText.setText(R.string.my_rewards);
			REQUIRED_LENGTH = 10;
			cardNumberLayout_1.setVisibility(View.GONE);
			rewardsLayout.setVisibility(View.VISIBLE);
			// When the phone number serves as the alternate id, the field is labelled as a phone
			// number and its help icon is hidden.
			if (LocalDb.getPhoneNoAltId()) {
				rewardsHelpImg.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.rewards_lable))
						.setText(R.string.phone_number_small);
			}
		}
		Button upBtn = (Button) findViewById(R.id.up_action);
		upBtn.setVisibility(View.VISIBLE);

		rewardsHelpImg.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.btnSave);
		saveBtn.setOnClickListener(this);

		actionImg.setOnClickListener(this);
		upBtn.setOnClickListener(this);

		// A keyboard editor action runs the same validation as the Save button; returning false
		// leaves the default keyboard handling in place.
		rewardsEditTxt
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						validateRewardsError();
						return false;
					}
				});

		rewardsEditTxt.setDrawableClickListener(new DrawableClickListener() {

			@Override
			public void onClick(DrawablePosition target) {
				switch (target) {
				case RIGHT:
					// The right-hand icon's behaviour follows the field tag; validateRewardsError
					// sets the tag to "error" when the number is too short.
					String tagValue = (String) rewardsEditTxt.getTag();

					if (tagValue.equalsIgnoreCase("clear")) {
						try {
							rewardsEditTxt.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}

						rewardsEditTxt.setText("");
					} else if (tagValue.equalsIgnoreCase("error")) {
					}
					break;
				}
			}
		});
		// These three associate-card views are looked up only for this banner case and stay null
		// otherwise, so showProgress and hideProgress repeat the same test before touching the
		// link.
		if (!LocalDb.isBannerSupportLoyaltyCard()
				&& !LocalDb.isIndependentBanner()) {
			addAssociateCardLink = (TextView) findViewById(R.id.addAssociateCardLink);
			associateCardLayout = (RelativeLayout) findViewById(R.id.associateCardLayout);
			associateCardNumberValue = (TextView) findViewById(R.id.associateCardNumberValue);
			showAssociateCardDetails();
			addAssociateCardLink.setVisibility(View.VISIBLE);
			addAssociateCardLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyAccountViewCardActivity.this, SignUpConfrimRewardsCardActivity.class);
					intent.putExtra("AssociateCard", true);
					startActivityForResult(intent, REQUEST_ASSOCIATE_CARD);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from LocalDb every time the screen returns, for example after adding a card on
		// another screen.
		setCardDetails();
	}

	private void setCardDetails() {
		// Non-digits are stripped, so a stored "1234-567 8901" is shown as "12345678901".
		String cardNumberValue = LocalDb.getCardNumber().replaceAll("\\D+", "");
		cardLessIdValue = LocalDb.getCardLessId().replaceAll("\\D+", "");
		String loyaltyCardPref = LocalDb.getLoyaltyCardPreference();
		Log.e("############### ", " LocalDb"+ loyaltyCardPref);
		if (LocalDb.getPhoneNoAltId()) {
			rewardsEditTxt.setText(LocalDb.getMobilePhone());
		} else {
			rewardsEditTxt.setText(cardLessIdValue);
		}
		// "YES" and "GETONE" show the card number with a delete icon. "NO" and "UNASKED" show a
		// red add prompt. Any other value leaves the previous text and icon.
		if (loyaltyCardPref.equalsIgnoreCase("YES") || loyaltyCardPref.equalsIgnoreCase("GETONE")) {
			cardNumberText.setTextColor(Color.parseColor("#7D7D7D"));
			cardNumberText.setText(cardNumberValue);
			actionImg.setImageResource(R.drawable.icn_delete);
		} else if (loyaltyCardPref.equalsIgnoreCase("NO") || loyaltyCardPref.equalsIgnoreCase("UNASKED")) {
			cardNumberText.setTypeface(null, Typeface.BOLD);
			cardNumberText.setTextColor(Color.parseColor("#EF3E42"));
			// onClick compares against these exact labels to choose the action, so any change to
			// the wording must be made in both places.
			if (LocalDb.getBannerCardMailing()) {
				cardNumberText.setText("ADD/REQUEST A CARD");
			} else {
				cardNumberText.setText("ADD A CARD");
			}
			actionImg.setImageResource(R.drawable.icn_add_itemselected);
		}
	}

	/*
	 * Checking the cardLessID is not less than the mentioned cardLessID Length
	 * of the current banner (REQUIRED_LENGTH)
	 */

	private void validateRewardsError() {
		String cardLessNumber = rewardsEditTxt.getText().toString();
		// Zero length falls under the same error styling. Input longer than REQUIRED_LENGTH
		// matches neither branch and does nothing; with length 10, "12345" is flagged,
		// "1234567890" is submitted, and 11 digits are ignored.
		if (cardLessNumber.length() == 0 || cardLessNumber.length() < REQUIRED_LENGTH) {
				rewardsEditTxt
						.setBackgroundResource(R.drawable.textfield_error);
				rewardsEditTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
				rewardsEditTxt.setTag("error");
		} else if (cardLessNumber.length() == REQUIRED_LENGTH) {
			if (LocalDb.getPhoneNoAltId()) {
				if (!cardLessNumber.equalsIgnoreCase(LocalDb.getMobilePhone())) {
					// Save is hidden before the task starts so that a second submission cannot
					// begin while the first is pending. It only becomes visible again through
					// hideProgress.
					saveBtn.setVisibility(View.INVISIBLE);
					new AddCardCardLessIdTask().execute();
				} else if (cardLessNumber.equalsIgnoreCase(LocalDb.getMobilePhone())) {
					Toast.makeText(this, "Enter New Phone Number", Toast.LENGTH_SHORT).show();
				}
			} else {
				// An unchanged number is not resent; a toast asks for a new one instead.
				if (!cardLessNumber.equalsIgnoreCase(LocalDb.getCardLessId())) {
					saveBtn.setVisibility(View.INVISIBLE);
					new AddCardCardLessIdTask().execute();
				} else if (cardLessNumber.equalsIgnoreCase(LocalDb.getCardLessId())) {
					Toast.makeText(this, "Enter New Rewards Number", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showRemoveConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button carries the cancel label and does nothing, while the negative
		// "Remove" button performs the removal. Because the dialog cannot be cancelled, back does
		// not close it and the user must pick one of the two.
		builder.setMessage(
						"Are you sure you want to remove this card from your account?")
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
							}
						});

		builder.setNegativeButton(
				"Remove", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						progressText.setText("Removing your card...");
						removeCard();
						dialog.dismiss();

					}
				});
		builder.show();
	}

	private void removeCard() {
		// Five frames shown for 100, 200, 300, 400 and 500 ms, repeating every 1500 ms until the
		// progress image is hidden.
		AnimationDrawable Anim = new AnimationDrawable();
		showProgress();
		BitmapDrawable frame1 = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.progressbar_indeterminate_bbbbbb_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.progressbar_indeterminate_bbbbbb_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.progressbar_indeterminate_bbbbbb_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.progressbar_indeterminate_bbbbbb_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources()
				.getDrawable(
						R.drawable.progressbar_indeterminate_bbbbbb_8);

		Anim.addFrame(frame1, 100);
		Anim.addFrame(frame2, 200);
		Anim.addFrame(frame3, 300);
		Anim.addFrame(frame4, 400);
		Anim.addFrame(frame5, 500);
		Anim.setOneShot(false);

		progressImg.setBackgroundDrawable(Anim);

		Anim.start();
		try {
			JSONObject obj = new JSONObject();
			try {
				// this will remove card.
				obj.put("loyaltyCardPreferenceEnum", "NO");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject updateParameters = new JSONObject();
			try {
				updateParameters.put("updateParameters", obj);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			// The flags are set before the request so that asynchandler reports a "Remove" event
			// and clears the preference on success.
			isCardlessIdAction = false;
			removeCard = true;
			UpdateProfileWebService.requestUpdate(asynchandler,
					getApplicationContext(), LocalDb.getCardNumber(),
					updateParameters);
		} catch (Exception e1) {
			e1.printStackTrace();

		}

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		switch (vId) {
		case R.id.rewards_help:
			if (LocalDb.isBannerSupportLoyaltyCard()) {
				showCardHelp(R.layout.dialog_help_text);
			} else {
				showCardHelp(R.layout.dialog_rewards_number);
			}
			break;
		case R.id.btnSave:
			Log.e(TAG, "Save Button Triggered");
			validateRewardsError();
			break;

		case R.id.action_edit:
			// The action follows the label set by setCardDetails: the two add labels open card
			// screens, and any other text, such as a card number, asks to remove the card.
			String cardValue = cardNumberText.getText().toString();
			if (cardValue.equalsIgnoreCase("ADD/REQUEST A CARD")) {
				Intent myAccountIntent = new Intent(this, RequestCardActivity.class);
				startActivity(myAccountIntent);
				FlurryTrackerHelper.onMyAccntAddCardTap();
			} else if (cardValue.equalsIgnoreCase("ADD A CARD")){
				Intent myAccountIntent = new Intent(this, SignUpConfrimRewardsCardActivity.class);
				startActivity(myAccountIntent);
				FlurryTrackerHelper.onMyAccntAddCardTap();
			}else {
				showRemoveConfirmDialog();
				FlurryTrackerHelper.onMyAccntRemoveCardTap();
			}
			break;

		case R.id.imgBannerLogo:
		case R.id.up_action:
			retunToMyAccount();
			break;
		}

	}

	private void retunToMyAccount() {

		// CLEAR_TOP with SINGLE_TOP returns to an existing LocusActivity instead of stacking a new
		// one; the extra tells it which fragment to load.
		Intent intent = new Intent(this, LocusActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("loadFragment", 13);
		PendingIntent
				.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		startActivity(intent);
		// A left-to-right slide marks the move back to the account screen.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void setErrorFlagVisibility(final EditText errorView) {
		// A one-shot timer clears the field's compound drawables after 5000 ms. The change runs on
		// the UI thread because views cannot be touched from the timer thread, and cancel ends the
		// timer's own thread.
		final Timer t = new Timer(false);
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							errorView.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						} catch (Exception e) {
						}
					}
				});
			}
		}, 5000);
	}

	/**
	 * Back leads to the account screen through the same path as the up button, rather than simply
	 * finishing this activity.
	 */
	public void onBackPressed() {
		retunToMyAccount();
	}

	/**
	 * Used after every reply: reload the texts from LocalDb, then restore the controls hidden
	 * during the request.
	 */
	private void resetViews() {
		setCardDetails();
		hideProgress();
	}

	private void showCardHelp(int noticeLayout) {
		// Without a title and with a transparent window, only the inflated layout's own frame is
		// drawn.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		View rewardsNumberLayout =  getLayoutInflater().inflate(noticeLayout, null);
		// close_btn is used without a null check, so every layout passed here needs it; ok_button
		// is optional.
		Button btnCancel = (Button) rewardsNumberLayout.findViewById(R.id.close_btn);
		Button okButton = (Button) rewardsNumberLayout.findViewById(R.id.ok_button);
		if (okButton != null) {
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setContentView(rewardsNumberLayout);
		// setting listener for cross button.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the layout's buttons close this dialog; back and outside taps do not.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showProgress() {
		// Hides Save and the associate link while a request is pending; hideProgress reverses
		// exactly these changes.
		progressImg.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		saveBtn.setVisibility(View.INVISIBLE);
		if (!LocalDb.isBannerSupportLoyaltyCard()
				&& !LocalDb.isIndependentBanner()) {
			addAssociateCardLink.setVisibility(View.INVISIBLE);
		}
	}

	private void hideProgress() {
		progressImg.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		saveBtn.setVisibility(View.VISIBLE);
		// Associate Card Link is only shown for non-independent banners
		// without loyalty card support
		if (!LocalDb.isBannerSupportLoyaltyCard()
				&& !LocalDb.isIndependentBanner()) {
			addAssociateCardLink.setVisibility(View.VISIBLE);
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a result of RESPONSE_ASSOCIATE_CARD from the associate-card request refreshes the
	    // details and shows the success dialog; other results are passed to the superclass
	    // unchanged.
	    if (requestCode == REQUEST_ASSOCIATE_CARD
	            && resultCode == RESPONSE_ASSOCIATE_CARD) {
	    	showAssociateCardDetails();
			showCardHelp(R.layout.associate_card_add_success);
	    }
	    super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void showAssociateCardDetails() {
		// For associate users, the unstripped card number is shown; otherwise the section keeps
		// its layout visibility.
		if (LocalDb.isAssociateUser()) {
			associateCardLayout.setVisibility(View.VISIBLE);
			associateCardNumberValue.setText(LocalDb.getCardNumber());
		}
	}

	/**
	 * The UI is prepared in onPreExecute, and the request goes out in doInBackground; the real
	 * outcome arrives through asynchandler, not through onPostExecute.
	 */
	class AddCardCardLessIdTask extends
			AsyncTask<String, Void, String> {
		Vector<com.ixvito.mobile.android.handlers.engine.Message> msg;
		AnimationDrawable Anim = new AnimationDrawable();
		int statusCode = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(TAG, "ADD CARDLESS ID");
			showProgress();
			// Greys the card text and loops the same five-frame animation used for removal while
			// the request is pending.
			cardNumberText.setTextColor(Color.parseColor("#999999"));
			BitmapDrawable frame1 = (BitmapDrawable) getResources()
					.getDrawable(
							R.drawable.progressbar_indeterminate_bbbbbb_1);
			BitmapDrawable frame2 = (BitmapDrawable) getResources()
					.getDrawable(
							R.drawable.progressbar_indeterminate_bbbbbb_4);
			BitmapDrawable frame3 = (BitmapDrawable) getResources()
					.getDrawable(
							R.drawable.progressbar_indeterminate_bbbbbb_5);
			BitmapDrawable frame4 = (BitmapDrawable) getResources()
					.getDrawable(
							R.drawable.progressbar_indeterminate_bbbbbb_7);
			BitmapDrawable frame5 = (BitmapDrawable) getResources()
					.getDrawable(
							R.drawable.progressbar_indeterminate_bbbbbb_8);

			Anim.addFrame(frame1, 100);
			Anim.addFrame(frame2, 200);
			Anim.addFrame(frame3, 300);
			Anim.addFrame(frame4, 400);
			Anim.addFrame(frame5, 500);
			Anim.setOneShot(false);

			if (LocalDb.getPhoneNoAltId()) {
				progressText.setText(R.string.save_phone_number);
			} else {
				progressText.setText(R.string.save_reward_number);
			}
			progressImg.setBackgroundDrawable(Anim);
			Anim.start();
			// Captured here on the UI thread because doInBackground must not read views.
			cardlessid = rewardsEditTxt.getText().toString().trim();
		}

		@Override
		protected String doInBackground(String... params) {

			FlurryAgent.onEvent("Add Card To Account");
			try {
				JSONObject updateParameters = new JSONObject();
				JSONObject obj = new JSONObject();

				try {
					// The key is "mobilePhone" when the phone number is the alternate id and
					// "cardLessId" otherwise, wrapped under "updateParameters".
					if (LocalDb.getPhoneNoAltId()) {
						obj.put("mobilePhone", cardlessid);
					} else {
						obj.put("cardLessId", cardlessid);
					}
					updateParameters.put("updateParameters", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Set before the request so that asynchandler logs an add or change event and
				// leaves the loyalty preference untouched.
				removeCard = false;
				isCardlessIdAction = true;
				UpdateProfileWebService.requestUpdate(asynchandler,getApplicationContext(), LocalDb.getCardNumber(), updateParameters);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The null result carries nothing, because the outcome is delivered to asynchandler.
			return null;
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Recolours the label red with the add icon only when it reads "Request a card"; any
			// other label is left as it is.
			if (cardNumberText.getText().toString()
					.equalsIgnoreCase("Request a card")) {
				cardNumberText.setTextColor(Color.parseColor("#EF3E42"));
				actionImg.setImageResource(R.drawable.icn_add_itemselected);
			}
		}
	}

}
