/*
 * Robolectric tests of the home page. They cover each carousel slide opening its page and the
 * weekly-ad slide first asking for a store when none is saved. They also cover the greeting, the
 * weekly-ad thumbnail the service caches, the My Store and Rewards tabs, the widget pager shaped
 * by banner settings, and the Order Online menu row. tap moves the carousel to a slide and clicks
 * its image. open does the same, settles, and pops back home unless the page is the store picker
 * or the home page, so one hub can visit each slide in turn. The backend is started before every
 * test.
 */
package com.ixvito.mobile.android.weeklyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.coupons.CouponJobsTest;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.fragments.CarouselWebView;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.landingPageFragments.CubRewardsSlidingFragmentFullInfo;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.landingPageFragments.MyStoreSlidingFragmentStoreSelected;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page against the stand-in server: the carousel (seed slides /weekly-ads.html,
 * /stores/search-stores.html, /coupons.html?selectedcategory=Dairy, /rewards-program.html), the greeting, the weekly-ad
 * thumbnail that WeeklyAdService fetches, the My Store and Rewards tabs, and Order Online.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {
    /**
     * Its shadow records the activities, services and chooser intents the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestApp.startBackend();
    }

    @Test
    public void eachCarouselSlideOpensItsPage() {
        // Store 1602 is saved, so the weekly-ad slide goes straight to that store's flyer.
        LocalDb.setStoreId(1602);
        LocusActivity hub = TestApp.home(0);
        ViewPager carousel = TestApp.page(hub).getView().findViewById(R.id.home_carousel);
        // Slides arrive asynchronously; waiting for all four keeps taps off an empty pager.
        TestApp.waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 4);
        open(hub, carousel, 0);
        // WeeklyAdJobsTest.started returns the started weekly-ad intent, and its flyerId must be
        // 5001.
        assertEquals(5001, WeeklyAdJobsTest.started(WeeklyAdActivity.class).getIntExtra("flyerId", 0)); // the store's one flyer
        assertTrue(open(hub, carousel, 1) instanceof StoreLocatorDetailsSearchFragment);
        // Emptying the coupon table makes the first tap find no stored categories.
        new CouponDatabase(app).deleteAllRecords(); // as on a fresh install: Coupons has never loaded
        tap(carousel, 2);
        RecyclerView first = CouponJobsTest.shown(hub); // no stored categories yet: the coupons load unfiltered
        TestApp.waitFor(() -> first.getAdapter().getItemCount() > 2);
        // Back home before the second tap, which this time shows only the slide's category.
        hub.getSupportFragmentManager().popBackStackImmediate();
        tap(carousel, 2);
        RecyclerView dairy = CouponJobsTest.shown(hub); // the coupons of the slide's category
        TestApp.waitFor(() -> dairy.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Cub Greek Yogurt", "Land O Lakes Butter"), CouponJobsTest.names(dairy));
        // The coupons page is on the back stack under its tag, which the next line pops.
        assertEquals("CouponsFragment", TestApp.page(hub).getTag());
        hub.getSupportFragmentManager().popBackStackImmediate();
        Fragment web = open(hub, carousel, 3);
        assertTrue(web instanceof CarouselWebView);
        // The web slide gets its link as an argument, the site address plus the slide's path.
        assertEquals(hub.getString(R.string.websiteValue) + "/rewards-program.html", web.getArguments().getString("link"));
    }

    /** Without a store the weekly-ad slide asks for one first, then shows that store's weekly ad. */
    @Test
    public void weeklyAdSlideWithoutAStorePicksOneThenOpensTheWeeklyAd() {
        // No store is saved here, so slide 0 opens the picker instead of the flyer.
        LocusActivity hub = TestApp.home(0);
        ViewPager carousel = TestApp.page(hub).getView().findViewById(R.id.home_carousel);
        TestApp.waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() > 0);
        Fragment picker = open(hub, carousel, 0);
        assertTrue(picker instanceof SelectStoreFragment);
        ListView stores = picker.getView().findViewById(R.id.stores_list);
        // The picker row is found by store id, not by a fixed position.
        int row = TestApp.listedStores(stores).indexOf("1602");
        stores.performItemClick(null, row, row);
        // settle lets the pick save the store and start the weekly ad before both are checked.
        TestApp.settle();
        assertEquals(1602, LocalDb.getStoreId());
        assertEquals(5001, WeeklyAdJobsTest.started(WeeklyAdActivity.class).getIntExtra("flyerId", 0));
    }

    @Test
    public void homeGreetsShowsTheWeeklyAdThumbnailAndTheTabs() throws Exception {
        // Signing in first gives the home page a name to greet and a rewards card to show later.
        WeeklyAdJobsTest.signIn();
        LocusActivity hub = TestApp.home(0);
        LandingPageFragment home = (LandingPageFragment) TestApp.page(hub);
        assertEquals("Wade", ((TextView) home.getView().findViewById(R.id.username_text)).getText().toString());

        // The service in the manifest fetches this week's ad and the home page shows its thumbnail
        app.getPackageManager().getServiceInfo(new ComponentName(app, WeeklyAdService.class), 0);
        // The first started service must be the weekly-ad service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeeklyAdService.class.getName(), started.getComponent().getClassName());
        // Only create is called; its fetch is then awaited through the URL cache it fills.
        Robolectric.buildService(WeeklyAdService.class, started).create();
        // The thumbnail URL shows up once cached under WA_PREVIEW; null keeps waitFor polling.
        String thumb = TestApp.waitFor(() -> {
            java.util.List<String> urls = new UrlCacheHelper(hub, "WA_PREVIEW").getUrls();
            return urls == null ? null : urls.get(0);
        });
        assertTrue(thumb, thumb.endsWith("/images/xl_flyer-5001.png"));
        home.getView().findViewById(R.id.weeklyad_img).performClick();
        assertEquals(5001, WeeklyAdJobsTest.started(WeeklyAdActivity.class).getIntExtra("flyerId", 0));
        // The weekly ad may open as a fragment in the hub; popping it brings back the home page
        // for the tabs.
        if (TestApp.page(hub) instanceof WeeklyAdFragment) hub.getSupportFragmentManager().popBackStackImmediate(); // back home

        home.getView().findViewById(R.id.mystore_tab_layout).performClick();
        TestApp.settle();
        // Each tab click replaces the fragment in the sliding_tab container, read after settle.
        Fragment tab = hub.getSupportFragmentManager().findFragmentById(R.id.sliding_tab);
        assertTrue(tab instanceof MyStoreSlidingFragmentStoreSelected);
        String store = ((TextView) tab.getView().findViewById(R.id.mystore_selected_store_text)).getText().toString();
        // startsWith allows more text after the store's name.
        assertTrue(store, store.startsWith("Cub Minneapolis Central"));
        assertEquals("Open 24 hours", ((TextView) tab.getView().findViewById(R.id.mystore_hours_open_text)).getText().toString());
        home.getView().findViewById(R.id.rewards_tab_layout).performClick();
        TestApp.settle();
        tab = hub.getSupportFragmentManager().findFragmentById(R.id.sliding_tab);
        assertTrue(tab instanceof CubRewardsSlidingFragmentFullInfo);
        assertEquals("41000000044", ((TextView) tab.getView().findViewById(R.id.barcode_number)).getText().toString());
    }

    /**
     * The banner's configuration for the store group (seed: group 21) has no product scan but has refills:
     * the home page's widget pager holds the shopping list only.
     */
    @Test
    public void withoutProductScanTheHomeShowsNoScanWidget() {
        // Group 21 with scan off and refills on leaves one widget, the shopping list.
        LocalDb.setStoreGroupId("21");
        LocalDb.setBannerSupportProductScan(false); // as the configuration loaded earlier said
        LocalDb.setBannerSupportRefillPrescriptions("true");
        LocusActivity hub = TestApp.home(0);
        ViewPager widgets = TestApp.page(hub).getView().findViewById(R.id.vpHomePageWidget);
        assertEquals(1, widgets.getAdapter().getCount());
        // Clearing the group and turning scan back on must give two widgets; a new home screen is
        // opened so the pager is built from the new settings.
        LocalDb.setStoreGroupId("");
        LocalDb.setBannerSupportProductScan(true);
        hub = TestApp.home(0);
        widgets = TestApp.page(hub).getView().findViewById(R.id.vpHomePageWidget);
        assertEquals(2, widgets.getAdapter().getCount());
    }

    @Test
    public void orderOnlineFromTheMenuOpensTheLink() {
        LocusActivity hub = TestApp.home(0);
        TestApp.menu(hub, 5);
        // The menu row starts a chooser; the loop drains started activities until one has
        // ACTION_CHOOSER, returning null to keep waitFor polling.
        Intent chooser = TestApp.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
            return null;
        });
        // The chooser wraps the VIEW intent whose data is the order-online page.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(hub.getString(R.string.websiteValue) + "/order-online.html", view.getDataString());
    }

    /** Swipes to a slide and taps it. */
    static void tap(ViewPager carousel, int slide) {
        // false jumps without the smooth scroll, so the slide is current at once.
        carousel.setCurrentItem(slide, false);
        PagerAdapter slides = carousel.getAdapter();
        // instantiateItem returns the slide's view, which holds the image that is clicked.
        View shown = (View) slides.instantiateItem(carousel, slide);
        shown.findViewById(R.id.carousel_image_display).performClick();
    }

    /** Swipes to a slide and taps it; returns the page it opened, then goes back home. */
    static Fragment open(LocusActivity hub, ViewPager carousel, int slide) {
        tap(carousel, slide);
        TestApp.settle();
        Fragment opened = TestApp.page(hub);
        // The picker and home page stay for the test to act on; any other page is popped to return
        // home.
        if (!(opened instanceof SelectStoreFragment || opened instanceof LandingPageFragment)) hub.getSupportFragmentManager().popBackStackImmediate();
        return opened;
    }
}
