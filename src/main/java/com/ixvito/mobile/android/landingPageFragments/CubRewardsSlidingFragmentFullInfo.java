/*
 * Shows the rewards card panel of the landing page. onCreate injects the fuel rewards model.
 * onCreateView inflates the layout and uses LocalDb flags and values to choose which barcode, card
 * number, fuel balance and no-card sections show, then wires the two buttons to sign-up or card
 * request screens. When fuel rewards are enabled, placeholder amounts show first. If a connection
 * exists, an Rx request on a new thread then replaces them, on the main thread, with the fetched
 * balance or with error dashes. onDestroyView cancels that request.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.fuelrewards.service.Rewards;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.myaccount.RequestCardActivity;
import com.ixvito.mobile.android.signup.SignUpAddCardLessIdActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;

import java.text.DecimalFormat;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CubRewardsSlidingFragmentFullInfo extends Fragment {

    private String mLoyaltyBarcode;
    private ImageView mBarcodeSmall;
    private TextView mBarcodeNumber;
    private TextView mAddCard;
    private TextView mAddRewardsCard;
    private View mBarcodeLayout;
    private View mFuelTitle;
    private View mFuelBalanceLayout;
    private View view;
    private TextView fuelBal;
    private TextView mExpiringOnText, mExpiringAmount, mExpirationDate;
    private ImageView mBannerIcon;
    private View noCardLayout;
    private View noFuelLayout;
    /**
     * Holds the running fuel rewards request so onDestroyView can cancel it; it stays null until
     * getFuelRewardsInfo runs.
     */
    private Subscription mFuelRewardsSubscription;

    /**
     * Set in onCreate by the Dagger injection; getFuelRewardsInfo uses it, so injection must
     * happen before onCreateView.
     */
    @Inject
    FuelRewardsModel mFuelRewardsModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the component from the application's app component; the cast requires the
        // application to be a LocalDb.
        DaggerGenericComponent.builder()
                .appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.my_rewards_tab, container, false);
        // Value drawn as the barcode image below; the number shown as text is chosen separately.
        mLoyaltyBarcode = LocalDb.getLoyaltyBarcode();

        mBarcodeSmall = view.findViewById(R.id.barcode_small);
        mBarcodeNumber = view.findViewById(R.id.barcode_number);
        mBannerIcon = view.findViewById(R.id.rewards_card_icn);
        mAddCard = view.findViewById(R.id.add_rewards_card);
        mAddRewardsCard = view.findViewById(R.id.add_request_card_btn);
        mBarcodeLayout = view.findViewById(R.id.home_barcode);
        mFuelTitle = view.findViewById(R.id.mFuelRewardTextTitle);
        mFuelBalanceLayout = view.findViewById(R.id.full_info_rewards_layout);
        noCardLayout = view.findViewById(R.id.no_rewards_card_layout);
        noFuelLayout = view.findViewById(R.id.no_coupons_card_rewards_layout);
        fuelBal = view.findViewById(R.id.fuel_balance_amount);
        mExpiringAmount = view.findViewById(R.id.expiring_amount);
        mExpirationDate = view.findViewById(R.id.txtExpireDate);
        mExpiringOnText = view.findViewById(R.id.fuelbal_expiring_date_text);

        // With loyalty card support, the fuel section first follows the fuel rewards flag, and the
        // card preference below may then override it.
        if (LocalDb.isBannerSupportLoyaltyCard()) {

            if (LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("true")) {
                mFuelTitle.setVisibility(View.VISIBLE);
                mFuelBalanceLayout.setVisibility(View.VISIBLE);

            } else {
                mFuelTitle.setVisibility(View.GONE);
                mFuelBalanceLayout.setVisibility(View.GONE);

            }

            // UNASKED hides the barcode and fuel section and offers the no-card layout; any
            // preference other than UNASKED or NO leaves the barcode and no-card layout as
            // inflated.
            if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("UNASKED")) {
                mBarcodeLayout.setVisibility(View.GONE);
                mFuelTitle.setVisibility(View.GONE);
                mFuelBalanceLayout.setVisibility(View.GONE);
                noCardLayout.setVisibility(View.VISIBLE);
            } else if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO")) {

                // NO shows the barcode and hides the no-card layout, and shows the fuel section
                // again only when fuel rewards are enabled.
                if (LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("true")) {
                    mFuelTitle.setVisibility(View.VISIBLE);
                    mFuelBalanceLayout.setVisibility(View.VISIBLE);
                }
                mBarcodeLayout.setVisibility(View.VISIBLE);
                noCardLayout.setVisibility(View.GONE);
            }
        } else {
            // Without loyalty card support the fuel section is hidden here, though the fuel
            // request below still runs when the flag is "true".
            mFuelBalanceLayout.setVisibility(View.GONE);
            mFuelTitle.setVisibility(View.GONE);
        }
        try {
            // Barcode drawing failures are only logged, so the rest of the view still builds.
            Utils.generate1DBarcode(mLoyaltyBarcode, mBarcodeSmall);
        } catch (Exception e1) {
            Logger.printStackTrace(e1);
        }

        if (LocalDb.isBannerSupportLoyaltyCard()) {
            // An empty value or the string "null" counts as missing; the card number wins, then
            // the digital ID, then a blank.
            if (TextUtils.isEmpty(LocalDb.getCardNumber()) || LocalDb.getCardNumber().equals("null")) {
                if (TextUtils.isEmpty(LocalDb.getLoggedInDigitalID())
                        || LocalDb.getLoggedInDigitalID().equals("null")) {
                    mBarcodeNumber.setText("");
                } else {
                    // Non-digits are stripped, so a digital ID of "AB-12 34" shows as "1234".
                    mBarcodeNumber.setText(LocalDb.getLoggedInDigitalID().replaceAll("\\D+", ""));
                }
            } else {

                mBarcodeNumber.setText(LocalDb.getCardNumber());
            }

            // Independent banners relabel the request button; its click below opens the rewards
            // card confirmation screen.
            if (LocalDb.isIndependentBanner())
                mAddRewardsCard.setText("ADD A CARD");
        } else {
            // Without loyalty card support, the home logo replaces the card icon and the number
            // comes from the digital ID or the card-less ID.
            mBannerIcon.setImageResource(R.drawable.img_logo_home);
            if (LocalDb.isIndependentBanner()) {
                // Independent banners show the digital ID with non-digits removed.
                mBarcodeNumber.setText(LocalDb.getLoggedInDigitalID().replaceAll("\\D+", ""));
            } else {
                // Same order as above: card-less ID, then digital ID digits, then a blank.
                if (TextUtils.isEmpty(LocalDb.getCardLessId()) || LocalDb.getCardLessId().equals("null")) {
                    if (TextUtils.isEmpty(LocalDb.getLoggedInDigitalID())
                            || LocalDb.getLoggedInDigitalID().equals("null")) {
                        mBarcodeNumber.setText("");
                    } else {
                        mBarcodeNumber.setText(LocalDb.getLoggedInDigitalID().replaceAll("\\D+", ""));
                    }
                } else {
                    mBarcodeNumber.setText(LocalDb.getCardLessId());
                }

            }
        }
        // Placeholders are set first so the fields show a known value; the request, when sent,
        // overwrites them once it answers.
        if (LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("true")) {
            if (NetworkUtils.isConnectionAvailable(getContext())) {
                showDefaultRewardsData();
                getFuelRewardsInfo();
            } else {
                showDefaultRewardsData();
            }
        }

        mAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalDb.isBannerSupportLoyaltyCard()) {
                    // Both targets get navigatedFrom "home"; loyalty card banners go to card
                    // preference sign-up, others to the card-less ID screen.
                    Intent intent = new Intent(getActivity(), SignUpCardPrefActivity.class);
                    intent.putExtra("navigatedFrom", "home");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SignUpAddCardLessIdActivity.class);
                    intent.putExtra("navigatedFrom", "home");
                    startActivity(intent);
                }
            }
        });

        mAddRewardsCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Non-independent banners open the physical card request; independent ones open
                // the rewards card confirmation, both marked as not from the bargain module.
                if (!LocalDb.isIndependentBanner()) {
                    Intent myAccountIntent = new Intent(getActivity(), RequestCardActivity.class);
                    myAccountIntent.putExtra("navigatedFrom", "home");
                    myAccountIntent.putExtra("fromBargainModule", false);
                    startActivity(myAccountIntent);
                } else {
                    Intent myAccountIntent = new Intent(getActivity(), SignUpConfrimRewardsCardActivity.class);
                    myAccountIntent.putExtra("navigatedFrom", "home");
                    myAccountIntent.putExtra("fromBargainModule", false);
                    startActivity(myAccountIntent);
                }

            }
        });

        return view;
    }

    /**
     * Fetches rewards for the stored card number on a new thread and delivers them on the main
     * thread, since every callback writes to views.
     */
    private void getFuelRewardsInfo() {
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
                        // A null result, or one without fuel data, is routed to onError so the
                        // error dashes show.
                        if (rewards != null && null != rewards.getFuel()) {
                            showFuelRewardsData(rewards);
                        } else {
                            onError(new Throwable("error"));
                        }
                    }
                });
    }


    @Override
    public void onDestroyView() {
        // Cancelling stops a late answer from writing into the views of a destroyed layout.
        if (mFuelRewardsSubscription != null) {
            mFuelRewardsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void showDefaultRewardsData() {
        // Question marks mean not yet loaded, as opposed to the dashes used on failure.
        fuelBal.setText("$?.??");
        mExpiringAmount.setText("$?.??");
        mExpirationDate.setText("");
    }

    private void showErrorRewardsData() {
        // Dashes mark a failed or empty fetch.
        fuelBal.setText("$-.--");
        mExpiringAmount.setText("$-.--");
        mExpirationDate.setText("");
    }

    private void showFuelRewardsData(Rewards rewards) {
        // Dollar sign, at least one integer digit and two decimals: 7.5 gives "$7.50", 0.25 gives
        // "$0.25", and 1234.5 gives "$1234.50" with no grouping.
        DecimalFormat format = new DecimalFormat("$#");
        format.setMinimumFractionDigits(2);
        format.setMinimumIntegerDigits(1);
        fuelBal.setText(format.format(Double.parseDouble(rewards.getCurrentAvailableBalance())));
        // Balance and expiration amount must be numeric strings, as parseDouble throws otherwise;
        // an amount of exactly zero hides the whole expiring row.
        if (Double.parseDouble(rewards.getExpirationAmount()) == 0.0) {
            mExpiringOnText.setVisibility(View.INVISIBLE);
            mExpiringAmount.setVisibility(View.INVISIBLE);
            mExpirationDate.setVisibility(View.INVISIBLE);
        } else {
            mExpiringAmount.setText(format.format(Double.parseDouble(rewards.getExpirationAmount())));
        }
        // A missing date hides the expiring row even when a nonzero amount was set. Otherwise the
        // first ten characters, read as MM/dd/yyyy, are reformatted to M/d/yyyy, which drops
        // leading zeros.
        if (rewards.getExpirationDate() != null) {
            mExpirationDate.setText(Utils.formatDate(rewards.getExpirationDate().substring(0, 10), "MM/dd/yyyy", "M/d/yyyy"));
        } else {
            mExpiringOnText.setVisibility(View.INVISIBLE);
            mExpiringAmount.setVisibility(View.INVISIBLE);
            mExpirationDate.setVisibility(View.INVISIBLE);
        }
    }

}
