/*
 * Hosts a single fragment chosen by the "fragment" intent extra and places it in
 * fragment_container, using that same string as its tag. On first creation the extra is matched
 * case-insensitively against a fixed set of names, and any other value falls through to
 * RewardsProgramFragment. When saved state is present it adds nothing, because the FragmentManager
 * restores the fragment that was already there.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.ContactUsFragment;
import com.ixvito.mobile.android.fragments.FaqQuestionsFragment;
import com.ixvito.mobile.android.fragments.MyRewardsFragment;
import com.ixvito.mobile.android.fragments.PrivacyFragment;
import com.ixvito.mobile.android.fragments.RewardsAddCardFragment;
import com.ixvito.mobile.android.fragments.RewardsProgramFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.fragments.TermsofUseFragment;
import com.ixvito.mobile.android.navigation.OnMenuButtonTouchListener;
import com.ixvito.mobile.android.utils.TileBackground;

public class HomeFragmentActivity extends FragmentActivity implements
        OnMenuButtonTouchListener {

    /**
     * Used only within onCreate to add the chosen fragment and commit it once.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_fragment);

        final RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        TileBackground.fixBackgroundRepeat(parentLayout);

        fragmentManager = getSupportFragmentManager();
        // After re-creation the FragmentManager has already re-added the earlier fragment, so
        // adding one here would stack a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();

        // The extra must be present, since equalsIgnoreCase is called on it directly; the same
        // string also becomes the fragment's tag for findFragmentByTag.
        String fragmentTag = getIntent().getStringExtra("fragment");

        if (fragmentTag.equalsIgnoreCase("privacy")) {
            PrivacyFragment privacyFragment = new PrivacyFragment();
            fragmentTransaction.add(R.id.fragment_container, privacyFragment,
                    fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("terms")) {
            TermsofUseFragment termsofUseFragment = new TermsofUseFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    termsofUseFragment, fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("addCard")) {
            RewardsAddCardFragment addCardFragment = new RewardsAddCardFragment();
            fragmentTransaction.add(R.id.fragment_container, addCardFragment,
                    fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("gasReward")) {
            // "gasReward" and "viewCard" both add a MyRewardsFragment without arguments, so the
            // two differ only in their tag.
            MyRewardsFragment gasRewardFragment = new MyRewardsFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    gasRewardFragment, fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("myStore")) {
            StoreLocatorDetailsFragment storeDetailFragment = new StoreLocatorDetailsFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    storeDetailFragment, fragmentTag);

        } else if (fragmentTag.equalsIgnoreCase("contactUs")) {
            ContactUsFragment contactUsFragment = new ContactUsFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    contactUsFragment, fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("faq")) {
            FaqQuestionsFragment faqFragment = new FaqQuestionsFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    faqFragment, fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("storeslist")) {
            fragmentTransaction.add(R.id.fragment_container,
                    new StoreLocatorDetailsSearchFragment(), fragmentTag);
        } else if (fragmentTag.equalsIgnoreCase("viewCard")) {
            MyRewardsFragment gasFragment = new MyRewardsFragment();
            fragmentTransaction.add(R.id.fragment_container,
                    gasFragment, fragmentTag);
        } else {
            RewardsProgramFragment rewardsFragment = new RewardsProgramFragment();
            fragmentTransaction.add(R.id.fragment_container, rewardsFragment,
                    fragmentTag);
        }
        // Committed once at the end, so exactly one fragment is added on each fresh launch.
        fragmentTransaction.commit();

    }

    @Override
    public void onMenuTouch(Integer fragementId) {

    }

}
