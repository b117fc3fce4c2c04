package com.ixvito.mobile.android.weeklyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the weekly-ad jobs rest on: flyer parsing and order, coupon ids, which flyer opens, a store without an ad. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyAdRulesTest {

    /** A flyer as the flyer API gives it, valid from/to days away from now. */
    static JSONObject flyer(int id, String name, String display, String type, int from, int to) throws Exception {
        long day = 86400000L, now = System.currentTimeMillis();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        return new JSONObject().put("id", id).put("name", name).put("external_display_name", display).put("flyer_type", type)
                .put("valid_from", iso.format(new Date(now + from * day))).put("valid_to", iso.format(new Date(now + to * day)))
                .put("available_from", iso.format(new Date(now + from * day))).put("available_to", iso.format(new Date(now + to * day)))
                .put("thumbnail_image_url", "http://img/l_" + id + ".png").put("first_page_thumbnail_url", "http://img/l_" + id + "p.png");
    }

    @Test
    public void flyersAreOrderedWeeklySavingsFirstAndComingOnesAreLeftOut() throws Exception {
        JSONArray api = new JSONArray().put(flyer(1, "Deals", "", "digital", -1, 5)).put(flyer(2, "Holiday", "", "preview", 3, 9))
                .put(flyer(3, "Weekly Ad", "Weekly Savings", "weeklyad", -2, 5));
        Bundle b = new WeeklyAdHelper().parseWeeklyAdJsonArray(api);
        assertEquals(2, b.getInt("amountOfAds"));
        assertEquals(3, b.getInt("flyerId0"));
        assertEquals(1, b.getInt("flyerId1"));
        assertEquals("Weekly Ad", b.getString("0Name"));
        assertEquals("Weekly Savings", b.getString("0Display_Name"));
        assertEquals("http://img/xl_3.png", b.getString("0Img"));
        assertEquals("http://img/xl_1p.png", b.getString("1FirstThumbnail"));
        assertEquals("http://img/xl_3.png", b.getString("WeeklyAdThumbnail"));
    }

    /** The banner names the flyer to feature (WEEKLY_AD_THUMBNAIL): it goes first and gives the home thumbnail. */
    @Test
    public void theFlyerTheBannerFeaturesComesFirstAndIsTheThumbnail() throws Exception {
        LocalDb.setWeeklyAdThumbnail("Deals");
        JSONArray api = new JSONArray().put(flyer(3, "Weekly Ad", "Weekly Savings", "weeklyad", -2, 5)).put(flyer(1, "Deals", "", "digital", -1, 5));
        Bundle b = new WeeklyAdHelper().parseWeeklyAdJsonArray(api);
        assertEquals(1, b.getInt("flyerId0"));
        assertEquals(3, b.getInt("flyerId1"));
        assertEquals("http://img/xl_1.png", b.getString("WeeklyAdThumbnail"));
        assertTrue(new WeeklyAdHelper().parseWeeklyAdJsonArray(new JSONArray()).isEmpty());
    }

    /** A flyer coupon's card id is its sku without "cpn" and the MMddyyyy of its end date (the backend's coupon id). */
    @Test
    public void couponIdIsTheSkuAndItsEndDate() {
        WeeklyAdActivity ad = Robolectric.buildActivity(WeeklyAdActivity.class).get();
        assertEquals("CUB0000000312222026", ad.generateCouponId("cpnCUB00000003", "2026-12-22T00:00:00+00:00"));
        assertEquals("CUB0000000201052027", ad.generateCouponId("cpnCUB00000002", "2027-01-05"));
    }

    /** A link to one flyer (a deep link's weekly-ad id) opens that flyer, even where the store has several. */
    @Test
    public void aLinkToOneFlyerOpensThatFlyer() {
        TestApp.startBackend();
        LocalDb.setStoreId(1603);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LocusActivity.class).putExtra("loadFragment", 1).putExtra("Deeplink_Key_WeeklyAd", 5003);
        Robolectric.buildActivity(LocusActivity.class, link).setup();
        Intent open = WeeklyAdJobsTest.started(WeeklyAdActivity.class);
        assertEquals(5003, open.getIntExtra("flyerId", 0));
    }

    /**
     * A store without a weekly ad: the weekly ad says it is unavailable, and the home page's thumbnail
     * falls back to the banner's store 1602.
     */
    @Test
    public void aStoreWithoutAnAdSaysSoAndTheHomeThumbnailFallsBack() {
        TestApp.startBackend();
        LocalDb.setStoreId(1610); // Duluth: no weekly ad
        LocusActivity hub = TestApp.home(0);
        Intent service = TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Robolectric.buildService(WeeklyAdService.class, service).create();
        List<String> urls = TestApp.waitFor(() -> new UrlCacheHelper(hub, "WA_PREVIEW").getUrls());
        assertTrue(urls.get(0), urls.get(0).endsWith("/images/xl_flyer-5001.png"));

        TestApp.menu(hub, 1);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Weekly Ad is currently unavailab"));
    }
}
