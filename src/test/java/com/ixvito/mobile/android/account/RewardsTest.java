/*
 * Checks the rewards screens against the test backend. It covers the My Rewards page and the home
 * page's rewards tab for a seeded account with a card and fuel rewards, the tab's add and request
 * buttons for an account without a card, the program page's web view, and the legacy add-card
 * screen hosted directly. assertPatsFuel serves both the page and the tab, taking the ids of each
 * view's balance, expiring-amount and date fields. rewardsTab opens the tab and returns its
 * fragment's view.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.fragments.MyRewardsFragment;
import com.ixvito.mobile.android.fragments.RewardsProgramFragment;
import com.ixvito.mobile.android.landingPageFragments.CubRewardsSlidingFragmentFullInfo;
import com.ixvito.mobile.android.myaccount.RequestCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.viewcontrollers.HomeFragmentActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1 the rewards page, D3 the home page's rewards tab (and D2's add/request buttons on it), D4 the program page. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Sign-in uses the first two values, and the card screens must show the third.
     */
    static final String PAT = "pat.larsen@example.com", PAT_PASSWORD = "Cub2024!", PAT_CARD = "41000000011";

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The seeded card's fuel rewards: $3.50, $1.00 of it expiring in 14 days. */
    private static void assertPatsFuel(View page, int balance, int expiring, int date) {
        // The wait ends once the balance text contains no question mark, so the fields are read
        // only after that.
        TestApp.waitFor(() -> !text(page, balance).contains("?"));
        assertEquals("$3.50", text(page, balance));
        assertEquals("$1.00", text(page, expiring));
        // The expected date is today plus 14 days; Calendar.add on DAY_OF_YEAR rolls over month
        // and year ends. M/d/yyyy has no zero padding, so the third day of the first month shows
        // as 1/3/ followed by the four-digit year.
        Calendar in14 = Calendar.getInstance();
        in14.add(Calendar.DAY_OF_YEAR, 14);
        assertEquals(new SimpleDateFormat("M/d/yyyy").format(in14.getTime()), text(page, date));
    }

    @Test
    public void rewardsPageShowsTheCardAndItsFuelRewards() {
        Users.signIn(PAT, PAT_PASSWORD);
        LocusActivity hub = Users.home(3);
        Fragment page = TestApp.page(hub);
        // The page opened for this index must be MyRewardsFragment, and its card number field must
        // show the seeded card.
        assertEquals(MyRewardsFragment.class, page.getClass());
        assertEquals(PAT_CARD, text(page.getView(), R.id.tvCardNumber));
        assertPatsFuel(page.getView(), R.id.tvAvailableBalanceValue, R.id.tvExpiryValue, R.id.txtExpireDate);
    }

    private static View rewardsTab(LocusActivity home) {
        // After the tap and settle, the attached fragments are searched for the rewards fragment.
        // If none is found, an AssertionError with a message is thrown, so the test fails clearly
        // instead of with a NullPointerException.
        Users.click(home.findViewById(R.id.rewards_tab_layout));
        TestApp.settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CubRewardsSlidingFragmentFullInfo) {
                return f.getView();
            }
        }
        throw new AssertionError("rewards tab not open");
    }

    @Test
    public void homeRewardsTabShowsTheCardAndFuelBalance() {
        Users.signIn(PAT, PAT_PASSWORD);
        View tab = rewardsTab(Users.home(0));
        assertEquals(PAT_CARD, text(tab, R.id.barcode_number));
        assertPatsFuel(tab, R.id.fuel_balance_amount, R.id.expiring_amount, R.id.txtExpireDate);
    }

    @Test
    public void homeRewardsTabWithoutACardOffersToAddOrRequestOne() throws Exception {
        Users.signedIn("d3");
        LocusActivity home = Users.home(0);
        View tab = rewardsTab(home);
        assertTrue(tab.findViewById(R.id.no_rewards_card_layout).isShown());
        // Each tap is checked by the activity it starts. add_rewards_card must start the
        // card-preference screen marked as coming from home, and add_request_card_btn must start
        // the request-card screen.
        Users.click(tab.findViewById(R.id.add_rewards_card));
        SignUpCardPrefActivity pref = TestApp.nextActivity(SignUpCardPrefActivity.class);
        assertEquals("home", pref.getIntent().getStringExtra("navigatedFrom"));
        Users.click(tab.findViewById(R.id.add_request_card_btn));
        TestApp.nextActivity(RequestCardActivity.class);
    }

    @Test
    public void rewardsProgramPageLoadsTheProgramDetails() {
        // The entry opened here must show RewardsProgramFragment, and its web view must have
        // loaded the production program URL from resources.
        LocusActivity home = TestApp.menu(Users.home(0), 17);
        Fragment page = TestApp.page(home);
        assertTrue(page instanceof RewardsProgramFragment);
        WebView web = page.getView().findViewById(R.id.website_webview);
        assertEquals(home.getString(R.string.rewardsProgramURL_Prod), shadowOf(web).getLastLoadedUrl());
    }

    /** D5 the legacy add-card screen, hosted as its only starter would (HomeFragmentActivity, "addCard"): it opens with its website link. */
    @Test
    public void legacyAddCardScreenOpensWithItsWebsiteLink() {
        // The fragment extra set to addCard selects the add-card screen in HomeFragmentActivity.
        // setup takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomeFragmentActivity.class).putExtra("fragment", "addCard");
        HomeFragmentActivity host = Robolectric.buildActivity(HomeFragmentActivity.class, open).setup().get();
        TextView link = host.findViewById(R.id.rewardsNeedAcardLink_2);
        Spanned text = (Spanned) link.getText();
        // The first ClickableSpan in the link text must cover exactly the expected site text.
        // Calling its onClick fires the span as a tap on it would.
        ClickableSpan website = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("cub.com", text.subSequence(text.getSpanStart(website), text.getSpanEnd(website)).toString());
        website.onClick(link);
        // The started intent must be ACTION_VIEW on the websiteValue string, so the link hands the
        // address to an external viewer.
        Intent site = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(host.getString(R.string.websiteValue), site.getDataString());
    }
}
