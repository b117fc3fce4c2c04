/*
 * Turns custom-scheme links into hub intents by calling the splash screen's private
 * filterDeeplinkData through reflection. It then builds the hub with that intent to see which page
 * or activity it ends on. The loadFragment extra picks the hub's section, and further extras carry
 * values from the link's query. started is shared with AppShellTest, and route, couponId and
 * assertCouponShown are package-visible for other tests. Results depend on LocalDb state such as
 * the store id, which the test sets partway through, so the order of steps matters.
 */
package com.ixvito.mobile.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragmentLoggedOut;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import java.lang.reflect.Method;
import java.util.function.Predicate;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A deep link opens its section; the host and query map to the hub's loadFragment. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The scheme prefix route adds in front of each host-and-query string.
     */
    private static final String LINK = "com.ixvito.b2c.cub://";

    @Before
    public void backend() {
        TestApp.startBackend();
    }

    @Test
    public void eachHostMapsToItsLoadFragmentAndPage() throws Exception {
        // no store yet: the weekly ad asks for one first, keeping the ad asked for
        Intent i = route("WeeklyAd?weeklyad=42");
        // WeeklyAd maps to section 1, and its numeric weeklyad value becomes an int extra.
        assertEquals(1, i.getIntExtra("loadFragment", -1));
        assertEquals(42, i.getIntExtra("Deeplink_Key_WeeklyAd", -1));
        // With no store set, the hub shows the store picker, carrying the section as the string
        // "1" and the ad id along for later.
        Fragment weeklyAd = TestApp.page(open(i));
        assertTrue(weeklyAd instanceof SelectStoreFragment);
        assertEquals("1", weeklyAd.getArguments().getString("CurrentFragment"));
        assertEquals(42, weeklyAd.getArguments().getInt("Deeplink_Key_WeeklyAd"));
        // The details host with no query still adds the ad extra, set to 0.
        assertEquals(0, route("weeklyaddetailsdeeplink").getIntExtra("Deeplink_Key_WeeklyAd", -1));
        // A non-numeric weeklyad value adds no ad extra, though the section stays 1.
        i = route("weeklyadcarouseldeeplink?weeklyad=spring");
        assertEquals(1, i.getIntExtra("loadFragment", -1));
        assertFalse(i.hasExtra("Deeplink_Key_WeeklyAd"));

        // Once a store id is stored, both store locator sections open directly.
        LocalDb.setStoreId(1602);
        i = route("storelocator");
        assertEquals(10, i.getIntExtra("loadFragment", -1));
        assertTrue(TestApp.page(open(i)) instanceof StoreLocatorDetailsSearchFragment);
        i = route("mystore");
        assertEquals(11, i.getIntExtra("loadFragment", -1));
        assertTrue(TestApp.page(open(i)) instanceof StoreLocatorDetailsFragment);

        // signed out, both account sections ask for a sign-in first
        i = route("myrewards");
        assertEquals(3, i.getIntExtra("loadFragment", -1));
        open(i);
        assertNotNull(started(SignInActivity.class));
        i = route("myaccount");
        assertEquals(13, i.getIntExtra("loadFragment", -1));
        open(i);
        assertNotNull(started(SignInActivity.class));

        // An offers link with a coupon id sets no section, so a signed-out hub falls back to the
        // logged-out landing page.
        i = route("offers?couponid=1");
        assertFalse(i.hasExtra("loadFragment"));
        assertTrue(TestApp.page(open(i)) instanceof LandingPageFragmentLoggedOut);

        i = route("couponlist");
        assertEquals(2, i.getIntExtra("loadFragment", -1));
        // couponlist carries no couponId, so the hub shows the list rather than one coupon.
        assertNull(i.getStringExtra("couponId"));
        assertTrue(TestApp.page(open(i)) instanceof CouponsFragment);
    }

    /** The page the app ends on for a coupon link: that coupon's details (its id arrives lowercased). */
    static void assertCouponShown(LocusActivity home, String couponId) {
        // Polls until the hub's page is the details fragment and returns it; the coupon is read
        // back from its parcelable argument.
        Fragment details = TestApp.waitFor(() -> TestApp.page(home) instanceof CouponDetailsFragment ? TestApp.page(home) : null);
        Coupon shown = details.getArguments().getParcelable(CouponDetailsFragment.COUPON_EXTRA);
        assertEquals(couponId, shown.couponId);
    }

    /** The full id (base and end date) the server gives a seeded coupon at store 1602. */
    static String couponId(String base) throws Exception {
        // A blocking OkHttp call using the configured URL and the current key as the Authorization
        // header.
        Request get = new Request.Builder().url(IxvitoConstants.url + "/rest/couponws/getCoupons/7/1602")
                .header("Authorization", IxvitoConstants.GUID).build();
        JSONArray coupons = new JSONObject(new OkHttpClient().newCall(get).execute().body().string()).getJSONArray("searchResults");
        for (int i = 0; i < coupons.length(); i++) {
            // The first couponId that starts with the given base is returned whole.
            if (coupons.getJSONObject(i).getString("couponId").startsWith(base)) {
                return coupons.getJSONObject(i).getString("couponId");
            }
        }
        // No match fails the caller's test.
        throw new AssertionError("no coupon " + base);
    }

    /** The splash's mapping of a link to the hub's intent. */
    private static Intent route(String link) throws Exception {
        return route(Uri.parse(LINK + link), new Intent());
    }

    /** The same for the splash started with that intent (a push) and the link it carries, if any. */
    static Intent route(Uri link, Intent splashIntent) throws Exception {
        // Built but not created, so none of the splash's lifecycle runs; only the intent it reads
        // is set.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        splash.setIntent(splashIntent);
        // filterDeeplinkData is private, so it is looked up by name and parameter types and made
        // accessible.
        Method filter = SplashScreenActivity.class.getDeclaredMethod("filterDeeplinkData", Uri.class, Intent.class);
        filter.setAccessible(true);
        // A fresh hub intent is passed in and comes back filled with the section and extras.
        return (Intent) filter.invoke(splash, link, new Intent(RuntimeEnvironment.getApplication(), LocusActivity.class));
    }

    private static LocusActivity open(Intent hub) {
        // setup takes the hub through create, start and resume; settle lets queued work such as
        // page loads finish.
        LocusActivity home = Robolectric.buildActivity(LocusActivity.class, hub).setup().get();
        TestApp.settle();
        return home;
    }

    /** The last activity of that class the app started, skipping any other it started. */
    static Intent started(Class<?> type) {
        // Matches on the component's exact class name; intents without a component are skipped.
        return started(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    static Intent started(Predicate<Intent> match) {
        Intent found = null;
        // Drains the whole started-activity queue, so each start can be found only once; the last
        // match wins.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(i)) {
                found = i;
            }
        }
        return found;
    }
}
