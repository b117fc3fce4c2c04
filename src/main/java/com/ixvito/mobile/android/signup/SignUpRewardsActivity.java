/*
 * Shows a rewards card screen in one of two layouts, chosen by the "fromSignUp" intent extra, and
 * fills it from LocalDb. When the loyalty card preference is "GETONE" it shows the customer's name
 * and address; otherwise it shows a welcome message picked by banner. Every tap and back press
 * starts LocusActivity or a weekly ad screen, and the "loadFragment" extra tells LocusActivity
 * which fragment to open. The "navigatedFrom" extra is read once in onCreate and decides where the
 * cancel button returns to.
 */
package com.ixvito.mobile.android.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;

public class SignUpRewardsActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button cancelBtn;
	private Button viewCardBtn;
	private TextView welcomeLableText;
	private TextView customerNameText;
	private TextView addressText1;
	private TextView addressText2;
	/**
	 * Origin screen name, compared case-insensitively in the cancel branch of onClick; null or an
	 * unmatched value falls through to the plain LocusActivity restart.
	 */
	private String navigatedFrom;
	protected Fragment activeShopListInstance;
	/**
	 * True selects the sign-up layout with a cancel button; false selects the my-account layout
	 * with an up action and a tappable "don't wait" text.
	 */
	private boolean navigateFrom;
	private TextView dontWaitText;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A non-numeric banner_no resource makes parseInt throw here; the value 7 selects the
		// alternate wording both below and in the welcome message.
		int bannerId = Integer.parseInt(getResources().getString(
				R.string.banner_no)); // Banner id value

		// Defaults to true, so an intent without this extra gets the sign-up layout.
		navigateFrom = getIntent().getBooleanExtra("fromSignUp", true);
		navigatedFrom = getIntent().getStringExtra("navigatedFrom");

		if (navigateFrom) {
			setContentView(R.layout.sign_up_rewards);
			cancelBtn = (Button) findViewById(R.id.btn_cancel);
			// In this layout the text keeps whatever the layout defines; no text or listener is
			// set on it.
			dontWaitText = (TextView) findViewById(R.id.text_dont_wait);
			cancelBtn.setOnClickListener(this);

		} else {
			setContentView(R.layout.my_account_rewards_welcome);

			RelativeLayout parent = (RelativeLayout) findViewById(R.id.RelativeLayoutMain_coupanScreen);
			TileBackground.fixBackgroundRepeat(parent);

			dontWaitText = (TextView) findViewById(R.id.text_dont_wait);

			TextView headerText = (TextView) findViewById(R.id.header_text);
			headerText.setText(getResources().getString(R.string.rewards_card));

			Button upActionBtn = (Button) findViewById(R.id.up_action);
			upActionBtn.setVisibility(View.VISIBLE);
			upActionBtn.setOnClickListener(this);

			String text;
			// The two strings differ only in the section name shown in red.
			if (bannerId == 7) {
				text = "<b><b>Don't want to wait?</b></b> You can access your digital card in the <font color=#EF3E42>My Cub Rewards</font> section of this app!";
			} else {
				text = "<b><b>Don't want to wait?</b></b> You can access your digital card in the <font color=#EF3E42>My Rewards</font> section of this app!";
			}
			dontWaitText.setText(Html.fromHtml(text));
			dontWaitText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(),
							LocusActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing LocusActivity in the task and
					// drops the activities above it, instead of stacking a new instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("loadFragment", 3);
					Log.v(TAG, "Initial Fragment Launch set to 3");
					startActivity(intent);
				}
			});

		}
		// These lookups run for both layouts, so both must define these ids; otherwise
		// findViewById returns null and the setVisibility or setOnClickListener calls below throw.
		TextView welcomeLableText1 = (TextView) findViewById(R.id.text_welcome_msg_2);
		customerNameText = (TextView) findViewById(R.id.text_customer_name);
		addressText1 = (TextView) findViewById(R.id.text_address1);
		addressText2 = (TextView) findViewById(R.id.text_address2);
		welcomeLableText = (TextView) findViewById(R.id.text_welcome_msg);

		viewCardBtn = (Button) findViewById(R.id.btn_view);

		// A null preference would throw here, since equalsIgnoreCase is called on the returned
		// value.
		if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE")) {
			welcomeLableText1.setVisibility(View.VISIBLE);
			customerNameText.setVisibility(View.VISIBLE);
			addressText1.setVisibility(View.VISIBLE);
			addressText2.setVisibility(View.VISIBLE);
			dontWaitText.setVisibility(View.VISIBLE);
			customerNameText.setText(LocalDb.getFirstName() + " "
					+ LocalDb.getLastName());

			String address = LocalDb.getaddress();
			String city = LocalDb.getCity();
			String state = LocalDb.getState();
			String zip = LocalDb.getZipcode();
			// Each field is normalized so a stored "null" never appears on screen.
			address = checkIfStringIsNull(address);
			city = checkIfStringIsNull(city);
			state = checkIfStringIsNull(state);
			zip = checkIfStringIsNull(zip);

			addressText1.setText(address);
			// For example, city "Springfield", state "MN" and zip "55101" give "Springfield, MN
			// 55101"; an empty city hides the second address line entirely.
			if (!city.equalsIgnoreCase("")) {
				addressText2.setText(city + ", " + state + " " + zip);
			} else {
				addressText2.setVisibility(View.GONE);
			}
		} else {
			welcomeLableText.setVisibility(View.VISIBLE);
			// The independent-banner check takes precedence over the banner id.
			if (LocalDb.isIndependentBanner()) {
				welcomeLableText.setText(R.string.welcome_my_rewards_IB);
			} else {
				if (bannerId == 7) {
					welcomeLableText
							.setText(R.string.exist_cub_card_message);
				} else {
					welcomeLableText.setText(R.string.welcome_my_rewards_IB);
				}
			}
		}

		viewCardBtn.setOnClickListener(this);
	}

	/**
	 * Returns "" for "", "null" or "null " in any case and returns every other value unchanged; a
	 * null argument throws because equals is called on it.
	 */
	private String checkIfStringIsNull(String string) {
		if (string.equals("")
				|| string.equalsIgnoreCase("null")
				|| string.equalsIgnoreCase("null ")) {
			string = "";
		}
		return string;
	}

	@Override
	public void onBackPressed() {
		// Does not call super or finish, so this screen stays in the back stack under the
		// LocusActivity it opens on fragment 13.
		Intent mIntent = new Intent(getApplicationContext(),
				LocusActivity.class);
		mIntent.putExtra("loadFragment", 13);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent intent;
		Intent viewMyCardIntent;
		switch (vId) {
		case R.id.btn_cancel:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Action", "Abandon Flow");
			// The analytics event is logged before routing, so it is recorded for every cancel
			// whatever the origin.
			FlurryAgent.logEvent("Rewards - Card Inquiry", params);
			if (navigatedFrom != null
					&& navigatedFrom
							.equalsIgnoreCase("ShoppingList")) {
				// The shopping list path sets no loadFragment extra, leaving LocusActivity on
				// whatever fragment it opens by default.
				intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (navigatedFrom != null
					&& navigatedFrom.equalsIgnoreCase("Coupons")) {
				intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("loadFragment", 2);
				startActivity(intent);
			} else if (navigatedFrom != null
					&& navigatedFrom
							.equalsIgnoreCase("weeklyad")) {
				intent = new Intent(this, WeeklyAdActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (navigatedFrom != null
					&& navigatedFrom
							.equalsIgnoreCase("weeklyaddetails")) {
				intent = new Intent(this, WeeklyAdDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (navigatedFrom != null
					&& navigatedFrom.equalsIgnoreCase("Rewards")) {

				intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("loadFragment", 3);
				startActivity(intent);
			} else {
				intent = new Intent(getApplicationContext(), LocusActivity.class);
				// CLEAR_TOP alone, in standard launch mode, finishes and recreates an existing
				// LocusActivity rather than reusing it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// The transition must follow startActivity to apply; finish then removes this screen
			// so back does not return to it.
			overridePendingTransition(R.anim.push_down_in,
					R.anim.push_down_out);
			finish();
			break;

		// This button is shown only in the my-account layout; like back, it leaves this activity
		// running.
		case R.id.up_action:
			Intent mIntent = new Intent(getApplicationContext(),
					LocusActivity.class);
			mIntent.putExtra("loadFragment", 13);
			startActivity(mIntent);
			break;

		// Opens fragment 3, the same target as the "Rewards" cancel path and the "don't wait"
		// text.
		case R.id.btn_view:
			viewMyCardIntent = new Intent(getApplicationContext(),
					LocusActivity.class);
			viewMyCardIntent.putExtra("loadFragment", 3);
			startActivity(viewMyCardIntent);
			break;

		}

	}

}
