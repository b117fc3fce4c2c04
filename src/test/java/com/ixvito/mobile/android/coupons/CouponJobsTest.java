/*
 * Exercises the coupon pages end to end under Robolectric with native graphics, opening the hub
 * activity at a page number against a backend whose state persists across the whole run. Most
 * tests start from signIn, which runs the app's login service silently and waits until card, store
 * and card preference are stored, or from signedInCoupons, which then opens page 2 and waits for
 * the list and the on-card count. Lists are read row by row through row, which forces a fixed 480
 * by 800 layout so each row's holder exists. Camera scans work by drawing a barcode with zxing,
 * saving it as a PNG and naming the file in the barcode.image system property. Each scanning test
 * clears that property in a finally block so later tests see no picture.
 */
package com.ixvito.mobile.android.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.service.CouponService;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterActivity;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment;
import com.ixvito.mobile.android.fragments.ecoupons.ExpiredCouponFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.push.GcmMessageHandler;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The coupon pages and product scans, each run from the hub's pages against the stand-in server (seed:
 * stubs/server/seed.json; Pat's card 41000000011 has Cub Bakery Bread clipped). The server keeps its
 * state for the whole run: these tests clip Ben and Jerry's, Cheerios and the deli turkey, and count
 * on Land O Lakes Butter and Cub Greek Yogurt staying off the card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponJobsTest {

    /**
     * The seeded account used by signIn and by the notification sign-in test; its password is
     * written literally in both places.
     */
    static final String PAT = "pat.larsen@example.com";

    @Test
    public void signedOutPicksTheNearestStoreThenBrowsesItsCouponsSoonestEndingFirst() {
        // Fixes the device location so the store list comes in a known order.
        TestApp.fix(44.9800, -93.2700); // downtown Minneapolis
        // Launches signed out and switches to menu item 2, where the page shows a stores list
        // first.
        LocusActivity hub = TestApp.menu(TestApp.launch(), 2);
        ListView stores = TestApp.page(hub).getView().findViewById(R.id.stores_list);
        assertEquals(Arrays.asList("1602", "1603", "1610"), TestApp.listedStores(stores)); // nearest first
        // Waits for the banner settings to arrive, so the list below is ordered by expiry date.
        TestApp.waitFor(() -> "ExpirationDate".equals(LocalDb.getDefaultOrUserCouponSort())); // the banner's settings
        // Picks the first, nearest store; the view argument is null and the position is 0.
        stores.performItemClick(null, 0, 0);
        RecyclerView list = shown(hub);
        // the banner's default sort is by expiry; the deli coupon ends today and is still offered
        assertEquals(Arrays.asList("Deli Sliced Turkey", "Cub Greek Yogurt", "Bananas", "Cub Bakery Bread",
                "Land O Lakes Butter", "Cheerios Buy Two", "Ben and Jerry's Ice Cream", "Cheerios Cereal"), names(list));
        // Signed out, the page shows its sign-in label.
        assertEquals(View.VISIBLE, TestApp.page(hub).getView().findViewById(R.id.sign_in_lable).getVisibility());
    }

    @Test
    public void signedInCountsTheCardsCouponsWithItsTargetedOffer() {
        LocusActivity hub = signedInCoupons();
        assertTrue(names(listOf(hub)).contains("Fuel Saver Bonus"));
        // The all-coupons tab label ends with the count in parentheses; 9 counts every coupon in
        // the list, the targeted offer among them.
        assertTrue(text(hub, R.id.btnAllCoupons).endsWith("(9)"));
        // The on-card count is matched as any single digit from 1 to 9, because other tests clip
        // coupons during the run and the exact number depends on their order.
        assertTrue(text(hub, R.id.btnOnMyCard).matches(".*\\([1-9]\\)"));
    }

    @Test
    public void searchMatchesNamesAndSavingsText() {
        LocusActivity hub = signedInCoupons();
        ((TextView) TestApp.page(hub).getView().findViewById(R.id.search_coupons)).setText("cents");
        TestApp.waitFor(() -> listOf(hub).getAdapter().getItemCount() == 3);
        List<String> found = names(listOf(hub));
        // Sorted, because the order of the matches is not what is tested.
        Collections.sort(found);
        assertEquals(Arrays.asList("Bananas", "Cub Bakery Bread", "Cub Greek Yogurt"), found);
        // The tab count follows the filtered list, 3 rather than 9.
        assertTrue(text(hub, R.id.btnAllCoupons).endsWith("(3)"));
    }

    @Test
    public void filterPageSortsByValueAndFiltersCategoryNotOnCard() {
        LocusActivity hub = signedInCoupons();
        // The filter icon starts the filter activity for a result; that intent is captured and the
        // activity is built by hand from it.
        TestApp.page(hub).getView().findViewById(R.id.image_filter).performClick();
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        CouponsFilterActivity filter = Robolectric.buildActivity(CouponsFilterActivity.class, asked).setup().get();
        RecyclerView sorts = filter.findViewById(R.id.sort_by_list);
        // The category list's adapter is set only once its data arrives, so it is polled until
        // non-null.
        RecyclerView categories = TestApp.waitFor(() -> {
            RecyclerView c = filter.findViewById(R.id.filter_by_category_list);
            return c.getAdapter() != null ? c : null;
        });
        // Taps apply in order: sort by value, then the not-on-card filter, then the Dairy
        // category, whose label carries its count of 2.
        tap(sorts, "Estimated value");
        tap(categories, "Not On Card");
        tap(categories, "Dairy (2)");
        filter.findViewById(R.id.ivsave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter's result is only recorded by its shadow, so it is handed back to the hub by
        // hand, with no data intent.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> listOf(hub).getAdapter().getItemCount() == 2);
        // The expected order is by estimated value, not by name, and it holds only while the other
        // tests leave both coupons unclipped.
        assertEquals(Arrays.asList("Land O Lakes Butter", "Cub Greek Yogurt"), names(listOf(hub)));
    }

    @Test
    public void onMyCardTabListsOnlyClippedCoupons() {
        LocusActivity hub = signedInCoupons();
        TestApp.page(hub).getView().findViewById(R.id.btnOnMyCard).performClick();
        TestApp.waitFor(() -> names(listOf(hub)).contains("Cub Bakery Bread"));
        assertFalse(names(listOf(hub)).contains("Land O Lakes Butter"));
        // The search bar is hidden on the on-card tab.
        assertEquals(View.GONE, TestApp.page(hub).getView().findViewById(R.id.header_search_bar).getVisibility());
    }

    @Test
    public void detailsShowValidityAndTheServersLegalTerms() {
        LocusActivity hub = signedInCoupons();
        RecyclerView list = listOf(hub);
        // Opens the details by tapping the row's layout rather than its add button.
        row(list, names(list).indexOf("Land O Lakes Butter")).findViewById(R.id.coupon_layout).performClick();
        TestApp.settle();
        View details = detailsPage(hub);
        assertEquals("Land O Lakes Butter", ((TextView) details.findViewById(R.id.text_coupon_name)).getText().toString());
        // Only the prefix is checked, because the date shown depends on today.
        assertTrue(((TextView) details.findViewById(R.id.text_coupon_validity)).getText().toString().startsWith("Valid "));
        // The terms come from the server and replace the description text, hence the wait.
        details.findViewById(R.id.button_terms).performClick();
        TestApp.waitFor(() -> ((TextView) details.findViewById(R.id.text_coupon_description)).getText().toString()
                .equals("Limit one coupon per transaction. Not valid with other offers."));
    }

    @Test
    public void clipFromTheListPutsTheCouponOnTheCardAtTheServer() {
        LocusActivity hub = signedInCoupons();
        // The label before the clip, compared afterwards to show that the count changed.
        String before = text(hub, R.id.btnOnMyCard);
        RecyclerView list = listOf(hub);
        row(list, names(list).indexOf("Ben and Jerry's Ice Cream")).findViewById(R.id.add_to_card).performClick();
        // Polls the server rather than the app's store, so a change only in local state would not
        // pass.
        TestApp.waitFor(() -> onCardAtServer("CUB00000004"));
        assertFalse(before.equals(text(hub, R.id.btnOnMyCard)));
    }

    @Test
    public void clipAsksToSignInOrForTheCardPreferenceFirst() {
        signIn();
        // Resets the card preference, so the clip must first ask for it.
        LocalDb.setLoyaltyCardPreference("UNASKED");
        LocusActivity hub = TestApp.home(2);
        RecyclerView list = shown(hub);
        TestApp.waitFor(LocalDb::isBannerSupportLoyaltyCard); // the banner's settings: it has a loyalty card
        row(list, names(list).indexOf("Land O Lakes Butter")).findViewById(R.id.add_to_card).performClick();
        TestApp.settle();
        // A signed-in user without a preference is sent to the card-preference screen instead of
        // clipping.
        assertEquals(SignUpCardPrefActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The same list, now signed out, so the details page's add button must lead to sign-in.
        LocalDb.setLogin(false); // signed out: the details page's add button asks to sign in
        row(list, names(list).indexOf("Land O Lakes Butter")).findViewById(R.id.coupon_layout).performClick();
        TestApp.settle();
        detailsPage(hub).findViewById(R.id.button_add_coupon).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanOnTheCouponsPageFindsNoneForOneProductThenListsAnothersTwoCoupons() throws Exception {
        signIn();
        // Opens the home page first, so the banner configuration that enables product scan is
        // fetched before the coupons page.
        TestApp.home(0);
        TestApp.waitFor(LocalDb::getBannerSupportProductScan); // the banner's settings, as after any launch
        LocusActivity hub = TestApp.home(2);
        shown(hub);
        // The camera permission is granted up front, so the scanner opens without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            camera(picture("036000291452", BarcodeFormat.UPC_A)); // a product no coupon names
            TestApp.page(hub).getView().findViewById(R.id.img_scn).performClick();
            TestApp.waitFor(() -> viewWithText(hub.getWindow().getDecorView(), "No coupons were found for this product."));
            camera(picture("016000275287", BarcodeFormat.UPC_A)); // Cheerios: the maker's coupon and the store's
            // A new hub is opened for the second picture, which is already set before this scan
            // starts.
            LocusActivity again = TestApp.home(2);
            shown(again);
            TestApp.page(again).getView().findViewById(R.id.img_scn).performClick();
            // The scan result replaces the page with the scan fragment, whose list shows both
            // matches.
            TestApp.waitFor(() -> TestApp.page(again) instanceof CouponsProductScanFragment && listOf(again).getAdapter().getItemCount() == 2);
            List<String> found = names(listOf(again));
            Collections.sort(found);
            assertEquals(Arrays.asList("Cheerios Buy Two", "Cheerios Cereal"), found);
        } finally {
            // Clears the picture so later tests see no camera image.
            System.clearProperty("barcode.image");
        }
    }

    @Test
    public void deepLinkOpensTheCouponAndAnEndedOneIsReportedExpired() {
        signIn();
        // The coupon id ends with a date 12 days ahead, so the linked coupon is still valid.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.ixvito.b2c.cub://coupon?couponid=" + couponId("CUB00000001", 12)));
        LocusActivity hub = TestApp.launch(link);
        TestApp.waitFor(() -> TestApp.page(hub) instanceof CouponDetailsFragment);
        assertEquals("Land O Lakes Butter", ((TextView) detailsPage(hub).findViewById(R.id.text_coupon_name)).getText().toString());

        // An id that ended yesterday, passed as extras for page 2, must land on the expired page
        // instead of the details page.
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), LocusActivity.class)
                .putExtra("loadFragment", 2).putExtra("couponId", couponId("CUB00000006", -1));
        LocusActivity again = Robolectric.buildActivity(LocusActivity.class, ended).setup().get();
        TestApp.waitFor(() -> TestApp.page(again) instanceof ExpiredCouponFragment);
    }

    @Test
    public void addToCardButtonOfThePushClipsThePushedCoupon() {
        signIn();
        // The notification's action activity receives a coupon id and a notification id, and
        // starting it clips the coupon without opening the coupons page.
        Intent button = new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.NotificationActivity.class)
                .putExtra("couponId", couponId("CUB00000007", 30)).putExtra("notificationId", 7);
        Robolectric.buildActivity(GcmMessageHandler.NotificationActivity.class, button).setup();
        TestApp.waitFor(() -> onCardAtServer("CUB00000007"));
    }

    @Test
    public void signedOutTheButtonAsksToSignInThenClips() {
        // An end offset of 0 gives today's date in the id.
        Intent button = new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.NotificationActivity.class)
                .putExtra("couponId", couponId("CUB00000008", 0)).putExtra("notificationId", 8);
        // Started here because this test skips signIn.
        TestApp.startBackend();
        Robolectric.buildActivity(GcmMessageHandler.NotificationActivity.class, button).setup();
        // Signed out, the notification activity hands over to sign-in.
        SignInActivity signIn = TestApp.nextActivity(SignInActivity.class);
        ((TextView) signIn.findViewById(R.id.signin_username_email)).setText(PAT);
        ((TextView) signIn.findViewById(R.id.sign_in_password_edit)).setText("Cub2024!");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        // The card number is checked first because onCardAtServer sends it with its query; the
        // pending clip must then show at the server.
        TestApp.waitFor(() -> LocalDb.getCardNumber() != null && onCardAtServer("CUB00000008"));
    }

    @Test
    public void homePageFeaturesEightCouponsThatOpenTheCouponsPage() {
        signedInCoupons(); // the coupons are in the app's store once the coupons page has shown them
        LocusActivity hub = TestApp.home(0);
        assertTrue(TestApp.page(hub) instanceof LandingPageFragment);
        RecyclerView grid = TestApp.waitFor(() -> {
            RecyclerView g = TestApp.page(hub).getView().findViewById(R.id.coupons_recycler_view);
            return g.getVisibility() == View.VISIBLE ? g : null;
        });
        // The home grid features exactly 8 coupons.
        assertEquals(8, grid.getAdapter().getItemCount());
        // Tapping the first featured coupon must switch the hub to the coupons page.
        row(grid, 0).performClick();
        TestApp.waitFor(() -> TestApp.page(hub) instanceof CouponsFragment);
    }

    @Test
    public void cameraScanOfAProductAddsItToTheShoppingList() throws Exception {
        camera(picture("016000275287", BarcodeFormat.UPC_A));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Opens the hub at page 6, whose scanner button is tapped below.
            LocusActivity hub = TestApp.home(6);
            TestApp.page(hub).getView().findViewById(R.id.image_scanner).performClick();
            TestApp.waitFor(() -> viewWithText(hub.getWindow().getDecorView(), "Cheerios 12 oz"));
        } finally {
            System.clearProperty("barcode.image");
        }
    }

    @Test
    public void homeProductScanWidgetScansAWeighedItemToItsCoupon() throws Exception {
        signIn();
        TestApp.home(0); // an earlier start brought the banner's configuration, which turns product scan on
        TestApp.waitFor(LocalDb::getBannerSupportProductScan);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LocusActivity hub = TestApp.home(0);
        // a deli label: EAN-13 with prefix 20, item 12346, price 01.23 and its check digit
        camera(picture("2012346012348", BarcodeFormat.EAN_13));
        try {
            // The widget appears only after the configuration has loaded, so it is polled for
            // before being tapped.
            TestApp.<View>waitFor(() -> hub.findViewById(R.id.widget_product_scan)).performClick();
            // The weighed-item label resolves to the deli coupon's details page.
            assertEquals("Deli Sliced Turkey", ((TextView) detailsPage(hub).findViewById(R.id.text_coupon_name)).getText().toString());
        } finally {
            System.clearProperty("barcode.image");
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in earlier: the app's own silent re-login (as the splash runs it) fills the profile, card and store. */
    static void signIn() {
        // Started here so that any test can begin with signIn.
        TestApp.startBackend();
        // Stores the account as an earlier sign-in would, so the login service below can run
        // without the sign-in screen.
        TestApp.storeAccount(PAT, "Cub2024!");
        // The handler is null, so completion is observed through the stored values below rather
        // than a message.
        LoginWebService.requestLogin(null, RuntimeEnvironment.getApplication(), PAT, "Cub2024!", LoginTypeEnum.NATIVE);
        // Waits for all three values: a card number, a store id other than -1 and a card
        // preference.
        TestApp.waitFor(() -> LocalDb.getCardNumber() != null && LocalDb.getStoreId() != -1 && LocalDb.getLoyaltyCardPreference() != null);
    }

    static LocusActivity signedInCoupons() {
        signIn();
        LocusActivity hub = TestApp.home(2);
        shown(hub);
        // The on-card tab shows a parenthesized count only once the card's coupons have loaded;
        // the banner's loyalty-card flag is awaited as well.
        TestApp.waitFor(() -> text(hub, R.id.btnOnMyCard).contains("(") && LocalDb.isBannerSupportLoyaltyCard());
        return hub;
    }

    static CouponsModel model() {
        // Reaches the coupons model through the dependency component held by the application,
        // which is cast to LocalDb.
        return ((LocalDb) RuntimeEnvironment.getApplication()).getAppComponent().couponsModel();
    }

    /** What the server now says of the coupon for this card (asked through the app's coupon service, its store untouched). */
    static boolean onCardAtServer(String base) {
        // Builds a coupon service from the app's own Retrofit instance, so the query reaches the
        // same server the app uses.
        CouponService service = ((LocalDb) RuntimeEnvironment.getApplication()).getAppComponent().retrofit().create(CouponService.class);
        // Blocks for the first emission; the first coupon whose id begins with base decides the
        // answer, because full ids append an end date, and no match gives false.
        for (Coupon c : service.getCoupons(IxvitoConstants.GUID, "2.2.8", "15", IxvitoConstants.BANNER_ID, LocalDb.getStoreId(),
                LocalDb.getCardNumber()).toBlocking().first().coupons) if (c.couponId.startsWith(base)) return c.onCard;
        return false;
    }

    /** A coupon's full id: its base and its end date, the server's convention. */
    static String couponId(String base, int endsInDays) {
        // For example, a base with 12 days gives the base followed by the date 12 days from now as
        // eight digits: month, day and four-digit year.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, endsInDays);
        // Locale.US keeps the digits in the Western form whatever the default locale is.
        return base + new SimpleDateFormat("MMddyyyy", Locale.US).format(end.getTime());
    }

    static View detailsPage(LocusActivity hub) {
        // Polls until the hub shows the details fragment, then returns that fragment's root view.
        Fragment f = TestApp.waitFor(() -> TestApp.page(hub) instanceof CouponDetailsFragment ? TestApp.page(hub) : null);
        return f.getView();
    }

    static RecyclerView listOf(LocusActivity hub) {
        return TestApp.page(hub).getView().findViewById(R.id.coupons_recycler_view);
    }

    /** The coupons page once its list has arrived. */
    public static RecyclerView shown(LocusActivity hub) {
        // Waits first for the coupons fragment and then for at least one row, because the list is
        // filled only after the server replies.
        RecyclerView list = TestApp.waitFor(() -> TestApp.page(hub) instanceof CouponsFragment ? listOf(hub) : null);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    static String text(LocusActivity hub, int id) {
        return ((TextView) TestApp.page(hub).getView().findViewById(id)).getText().toString();
    }

    /** Row i as the list shows it once scrolled there. */
    static View row(RecyclerView list, int i) {
        // Scrolling alone does not bind the holder; the explicit measure and layout at 480 by 800
        // make the RecyclerView create it, otherwise findViewHolderForAdapterPosition could return
        // null.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The coupon names the rows show, top to bottom. */
    public static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each name comes from the row's coupon_value text, and row scrolls to each position
        // first, so a long list is read in full.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) row(list, i).findViewById(R.id.coupon_value)).getText().toString());
        return out;
    }

    /** Taps the filter page's row that reads label. */
    static void tap(RecyclerView options, String label) {
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View r = row(options, i);
            if (label.equals(((TextView) r.findViewById(R.id.sort_item_text)).getText().toString())) {
                // The click goes to the row's item layout rather than to its text.
                r.findViewById(R.id.coupon_sort_item).performClick();
                return;
            }
        }
        // Fails the test when no row matches, rather than tapping nothing.
        throw new AssertionError("no option " + label);
    }

    static boolean viewWithText(View v, String text) {
        // A match is by substring and counts only when that view is shown.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v.isShown();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (viewWithText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A barcode as printed: drawn with zxing's writer. */
    static Bitmap picture(String code, BarcodeFormat format) throws Exception {
        // The margin hint adds blank space around the bars, and 400 by 160 is the requested size
        // of the matrix.
        BitMatrix m = new MultiFormatWriter().encode(code, format, 400, 160, Collections.singletonMap(EncodeHintType.MARGIN, 20));
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Copies each module to one pixel: black when set, white otherwise.
        for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    /** Holds the picture before the device's camera (the stand-in reads the file named by barcode.image); clear it after. */
    static void camera(Bitmap picture) throws Exception {
        // Uses a fresh temporary file on each call, deleted when the JVM exits.
        File png = File.createTempFile("barcode", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads the file named by this property, which callers clear in a finally
        // block.
        System.setProperty("barcode.image", png.getPath());
    }
}
