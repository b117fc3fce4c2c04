/*
 * Shows the rewards card screen: onCreate injects the FuelRewardsModel, and onCreateView draws the
 * stored loyalty barcode, chooses a card number from LocalDb and uses banner flags to decide which
 * panels are shown. When the banner supports fuel rewards and a connection exists, placeholders
 * are shown first and then replaced by the result of an RxJava request, which is observed on the
 * main thread. That request's subscription is kept in a field and cancelled in onDestroyView, so a
 * late response cannot reach views that are gone.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.fuelrewards.service.Rewards;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.myaccount.RequestCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.text.DecimalFormat;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class MyRewardsFragment extends NavigationItemFragment implements View.OnClickListener{
	

	private String loyaltyBarcode;
	private ImageView imgBarCode;
	private ImageView imgRewardsTop;
	private TextView expireDateText;
	private TextView txtAvailableBalance;
	private TextView txtExpiryDays;
	private TextView tvCardNumber;
	private TextView mExpireDate;
	private TextView mHaveCard;
	private Button mAddCardButton;
	private View mFuelBalanceView;
	private View mRequestCardView;
	private RelativeLayout mExpireAmountView;

	/**
	 * Set only by getFuelRewardsInfo and cleared in onDestroyView.
	 */
	private Subscription mFuelRewardsSubscription;

	/**
	 * Package-private rather than private so that MyRewardsFragment_MembersInjector, in the same
	 * package, can assign it directly.
	 */
	@Inject
	FuelRewardsModel  mFuelRewardsModel;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("Gas Rewards");
		// Injection has to finish here, before onCreateView, because getFuelRewardsInfo reads
		// mFuelRewardsModel; the application object is cast to LocalDb to reach its app component.
		DaggerGenericComponent.builder()
				.appComponent(((LocalDb)getActivity().getApplication()).getAppComponent())
				.build()
				.inject(this);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.gas_rewards, container, false);

		RelativeLayout thisLayout = (RelativeLayout) view
				.findViewById(R.id.gas_rewards_layout);
		TileBackground.fixBackgroundRepeat(thisLayout);

		mExpireAmountView = (RelativeLayout) view.findViewById(R.id.expiryView);
		// The base class passes this value to the host activity on every menu, logo or overlay
		// tap.
		currentFragment = 3;

		menuButton = (Button) view.findViewById(R.id.icnlist_menu);

		logoButton = (ImageView) view.findViewById(R.id.imgBannerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);

		imgRewardsTop = (ImageView) view.findViewById(R.id.ivFuelRewards);
		expireDateText = (TextView) view.findViewById(R.id.txtExpireLable);
		imgBarCode = (ImageView) view.findViewById(R.id.ivBarCode);
		txtAvailableBalance = (TextView) view.findViewById(R.id.tvAvailableBalanceValue);
		txtExpiryDays = (TextView) view.findViewById(R.id.tvExpiryValue);
		tvCardNumber = (TextView) view.findViewById(R.id.tvCardNumber);
		mExpireDate = (TextView) view.findViewById(R.id.txtExpireDate);
		mHaveCard = (TextView) view.findViewById(R.id.have_a_card);
		mAddCardButton = (Button) view.findViewById(R.id.add_request_card);
		mFuelBalanceView = (View) view.findViewById(R.id.rlAvailableBalance);
		mRequestCardView = (View) view.findViewById(R.id.add_request_layout);

		imgRewardsTop.bringToFront();

		loyaltyBarcode = LocalDb.getLoyaltyBarcode();

		// If barcode drawing fails, the error is only logged and the image stays empty, so the
		// rest of the screen still builds.
		try {
			Utils.generate1DBarcode(loyaltyBarcode,	imgBarCode);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		// These base-class helpers use the header views assigned just above, so they must run
		// after those lookups; setOverlayTouchListener dereferences overlay without a null check.
		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		setShoppingListBtnOnClickLstner("rewards");

		mAddCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same flag also sets the button label further down, so the label and the
				// screen this opens stay in step.
				if(LocalDb.getBannerCardMailing()){
					Intent myAccountIntent = new Intent(getActivity(), RequestCardActivity.class);
					myAccountIntent.putExtra("navigatedFrom", "Rewards");
					startActivity(myAccountIntent);
				}else{
					Intent myAccountIntent = new Intent(getActivity(), SignUpConfrimRewardsCardActivity.class);
					myAccountIntent.putExtra("navigatedFrom", "Rewards");
					startActivity(myAccountIntent);
				}
			}
		});

		if((IxvitoConstants.getBannerId() == 11 || IxvitoConstants.getBannerId() == 12)){
			view.findViewById(R.id.rLCardInfoPart).setBackgroundResource(R.color.white);
		}

		if(LocalDb.isBannerSupportLoyaltyCard()) {

				// Card number priority: stored card number, then the logged-in digital ID with
				// every non-digit run removed (for example "AB-12 34" becomes "1234"), then empty;
				// the literal text "null" counts as missing.
				if(!TextUtils.isEmpty(LocalDb.getCardNumber()) && !LocalDb.getCardNumber().equals("null")) {
					tvCardNumber.setText(LocalDb.getCardNumber());
				} else if (!TextUtils.isEmpty(LocalDb.getLoggedInDigitalID()) && !LocalDb.getLoggedInDigitalID().equals("null")){
					tvCardNumber.setText(LocalDb.getLoggedInDigitalID()
							.replaceAll("\\D+", ""));
				} else {
					tvCardNumber.setText("");
				}
				if(!LocalDb.getBannerCardMailing()){
					mAddCardButton.setText("ADD A CARD");
				}
				// The flag is stored as text and compared case-insensitively. Placeholders go up
				// first so the fields are never blank while the request runs; offline, the
				// placeholders simply stay.
				if(LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("true")) {
					if(NetworkUtils.isConnectionAvailable(getContext())) {
						showDefaultRewardsData();
						getFuelRewardsInfo();
					} else {
						// continue to show default data. do nothing.
						showDefaultRewardsData();
					}
				}else if(LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("UNASKED") || LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO")){
					// Without fuel rewards, an UNASKED or NO card preference swaps the balance
					// panel for the request-card panel.
					mRequestCardView.setVisibility(View.VISIBLE);
					mFuelBalanceView.setVisibility(View.GONE);
				} else {
					mFuelBalanceView.setVisibility(View.GONE);
				}
			}else{
				// Banners without loyalty card support never show a balance; only the card number
				// is filled.
				mFuelBalanceView.setVisibility(View.GONE);

			// An independent banner always shows the digital ID reduced to digits, with no empty
			// or "null" check; other banners fall back from the cardless ID to the digital ID to
			// empty.
			if(LocalDb.isIndependentBanner())
				tvCardNumber.setText(LocalDb.getLoggedInDigitalID()
						.replaceAll("\\D+", ""));
			else if(!TextUtils.isEmpty(LocalDb.getCardLessId()) && !LocalDb.getCardLessId().equals("null")) {
				tvCardNumber.setText(LocalDb.getCardLessId());
			} else if (!TextUtils.isEmpty(LocalDb.getLoggedInDigitalID()) && !LocalDb.getLoggedInDigitalID().equals("null")){
				tvCardNumber.setText(LocalDb.getLoggedInDigitalID()
						.replaceAll("\\D+", ""));
			} else {
				tvCardNumber.setText("");
			}
		}
		return view;

	}


	@Override
	public void onDestroyView() {
		// Setting the field to null after unsubscribing means a second call here does nothing.
		if (mFuelRewardsSubscription != null) {
			mFuelRewardsSubscription.unsubscribe();
			mFuelRewardsSubscription = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Only the banner logo id is handled; FLAG_ACTIVITY_CLEAR_TOP makes an existing
		// LocusActivity in the task come forward with the activities above it removed.
		switch (v.getId()) {
			case R.id.imgBannerLogo:
				Intent intent = new Intent(getActivity(),
						LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			break;

			default:
				break;
		}
	}

	private void getFuelRewardsInfo() {
		// The request keyed by the stored card number runs on a new thread and its result comes
		// back on the main thread, where views may be touched.
		mFuelRewardsSubscription = mFuelRewardsModel.getFuelRewardsFromService(LocalDb.getCardNumber())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Rewards>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						showErrorRewardsData();
					}

					@Override
					public void onNext(Rewards rewards) {
						// A null response or one without fuel data is sent through onError, so the
						// user sees the error dashes rather than stale placeholders.
						if(rewards != null && rewards.getFuel() != null) {
							showFuelRewardsData(rewards);
						} else {
							//send error
							onError(new Throwable("error"));
						}
					}
				});
	}

	private void showDefaultRewardsData() {
		txtAvailableBalance.setText("$?.??");
		txtExpiryDays.setText("$?.??");
		mExpireDate.setText("");
	}

	private void showErrorRewardsData() {
		txtAvailableBalance.setText("$-.--");
		txtExpiryDays.setText("$-.--");
		mExpireDate.setText("");
	}

	private void showFuelRewardsData(Rewards rewards) {
		// "$#" plus these limits gives at least one integer digit and exactly two decimals: 5.5
		// becomes "$5.50", 0.25 becomes "$0.25" and 3.456 becomes "$3.46".
		DecimalFormat formatter = new DecimalFormat("$#");
		formatter.setMinimumFractionDigits(2);
		formatter.setMinimumIntegerDigits(1);
		txtAvailableBalance.setText(formatter.format(Double.parseDouble(rewards.getCurrentAvailableBalance())));

		// A zero expiring amount hides the whole expiry row instead of showing "$0.00".
		if(Double.parseDouble(rewards.getExpirationAmount()) == 0){
			mExpireAmountView.setVisibility(View.GONE);
		}else{
			txtExpiryDays.setText(formatter.format(Double.parseDouble(rewards.getExpirationAmount())));
		}

		if(rewards.getExpirationDate() != null) {
			// Only the first ten characters go to Utils.formatDate with the patterns MM/dd/yyyy
			// and M/d/yyyy; substring throws if the string is shorter than ten characters.
			mExpireDate.setText(Utils.formatDate(rewards.getExpirationDate().substring(0,10), "MM/dd/yyyy", "M/d/yyyy"));
		} else {
			// With no expiration date the expiry row is hidden, even if an amount was set above.
			mExpireAmountView.setVisibility(View.GONE);
		}
	}
}
