/*
 * Checks coupon model rules against coupons that refreshCoupons downloads. It covers scanned
 * product codes matched to coupons, search limited to the selected category, the sort orders, the
 * not-on-card filter, and how the details page words expiry and start dates. It also checks that a
 * rejected key ends in the unavailable message. Most tests start from loaded(), which signs in
 * through CouponJobsTest's shared helpers, clears any filter and sort, and blocks until the
 * refresh ends, so every test begins from the same full list. The model keeps the chosen sort and
 * filter between calls, so each setSortAndFilterOption or resetFilter shapes every later query in
 * the same test.
 */
package com.ixvito.mobile.android.coupons;

import static com.ixvito.mobile.android.coupons.CouponJobsTest.detailsPage;
import static com.ixvito.mobile.android.coupons.CouponJobsTest.listOf;
import static com.ixvito.mobile.android.coupons.CouponJobsTest.model;
import static com.ixvito.mobile.android.coupons.CouponJobsTest.names;
import static com.ixvito.mobile.android.coupons.CouponJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.navigation.LocusActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the coupon jobs rest on: comparable scan codes, search, sort and filter, expiry, a refused download. */
@RunWith(RobolectricTestRunner.class)
public class CouponRulesTest {

    /** Pat's coupons downloaded into the app's store, with no filter, search or sort chosen. */
    private static CouponsModel loaded() {
        // The sign-in state is set before the model is built and refreshed.
        CouponJobsTest.signIn();
        CouponsModel m = model();
        // Filter and sort are both cleared so a choice left by an earlier call cannot narrow the
        // list; "default" with an empty category list selects no sort and no category.
        m.resetFilter();
        m.setSortAndFilterOption("default", Collections.<CouponsFilterItem>emptyList());
        // toBlocking().first() waits for the refresh's first emission, so the download is stored
        // before any query below reads it.
        m.refreshCoupons().toBlocking().first();
        return m;
    }

    /**
     * Maps coupons to their display names in order; a null list gives an empty list, so
     * comparisons never throw.
     */
    private static List<String> shown(List<Coupon> coupons) {
        List<String> out = new ArrayList<>();
        if (coupons != null) for (Coupon c : coupons) out.add(c.displayName);
        return out;
    }

    /**
     * Returns null when the lookup itself gives null, keeping "no match" apart from an empty name
     * list so tests can assertNull it.
     */
    private static List<String> scan(CouponsModel m, int type, String code) {
        List<Coupon> found = m.getCouponForUpc(type, code).toBlocking().first();
        return found == null ? null : shown(found);
    }

    /**
     * Sets isSelected on every returned item: true exactly when its category is one of those
     * given, false otherwise, and returns the items for setSortAndFilterOption.
     */
    private static List<CouponsFilterItem> choose(CouponsModel m, String... categories) {
        List<CouponsFilterItem> items = m.getCouponFilterItems().toBlocking().first();
        for (CouponsFilterItem i : items) i.isSelected = Arrays.asList(categories).contains(i.category);
        return items;
    }

    @Test
    public void scannedUpcAUpcEAndEan13CodesFindTheirCoupons() {
        CouponsModel m = loaded();
        // Type 1 is the UPC-A lookup; one code can match more than one coupon, and both come back
        // in this order.
        assertEquals(Arrays.asList("Cheerios Cereal", "Cheerios Buy Two"), scan(m, 1, "016000275287"));
        // UPC-E 0-123457-2 is UPC-A 0-12345-00007-2
        assertEquals(Collections.singletonList("Cub Greek Yogurt"), scan(m, 2, "01234572"));
        // a weighed item's EAN-13 (prefix 20, price zeroed): the zeroed code's own EAN-13 check digit
        assertEquals(Collections.singletonList("Deli Sliced Turkey"), scan(m, 3, "2012346012348"));
        // A code with a valid check digit but no coupon gives null rather than an empty list.
        assertNull(scan(m, 1, "012345678905"));
        // Type 0 matches nothing, even for a code that matched as UPC-A above.
        assertNull(scan(m, 0, "016000275287"));
    }

    @Test
    public void searchLooksInNamesDescriptionsAndSavingsWithinTheChosenCategory() {
        CouponsModel m = loaded();
        // Only Dairy is selected, so "cents" finds just the Dairy coupon; the null sort argument
        // changes only the filter part.
        m.setSortAndFilterOption(null, choose(m, "Dairy"));
        assertEquals(Collections.singletonList("Cub Greek Yogurt"), shown(m.searchCoupons("cents").toBlocking().first()));
        // With the filter cleared, search reaches every category; "jerry's" shows matching ignores
        // case, and "1 lb" matches text outside the coupon's name.
        m.resetFilter();
        assertEquals(Collections.singletonList("Ben and Jerry's Ice Cream"), shown(m.searchCoupons("jerry's").toBlocking().first()));
        assertEquals(Collections.singletonList("Land O Lakes Butter"), shown(m.searchCoupons("1 lb").toBlocking().first()));
    }

    @Test
    public void sortsByValueAsNumbersByCouponTypeAndByRank() {
        CouponsModel m = loaded();
        // Selecting the show-all option makes each sort below apply across every category.
        List<CouponsFilterItem> all = choose(m, CouponsModel.FILTER_OPTION_SHOW_ALL_CATEGORIES);
        // EstimatedValue puts the highest value first, comparing values as numbers rather than as
        // text.
        m.setSortAndFilterOption("EstimatedValue", all);
        assertEquals(Arrays.asList("Fuel Saver Bonus", "Deli Sliced Turkey", "Ben and Jerry's Ice Cream", "Cheerios Buy Two", "Cheerios Cereal",
                "Land O Lakes Butter", "Cub Bakery Bread", "Cub Greek Yogurt", "Bananas"), shown(m.getCouponsFromDatabase().toBlocking().first()));
        // Store sorts by coupon type: six coupons of one type come first, then the other three,
        // each group ordered by name.
        m.setSortAndFilterOption("Store", all);
        assertEquals(Arrays.asList("Bananas", "Cheerios Buy Two", "Cub Bakery Bread", "Cub Greek Yogurt", "Deli Sliced Turkey", "Fuel Saver Bonus",
                "Ben and Jerry's Ice Cream", "Cheerios Cereal", "Land O Lakes Butter"), shown(m.getCouponsFromDatabase().toBlocking().first()));
        // Relevance is checked only for its first three places.
        m.setSortAndFilterOption("Relevance", all);
        assertEquals(Arrays.asList("Cub Bakery Bread", "Land O Lakes Butter", "Bananas"), shown(m.getCouponsFromDatabase().toBlocking().first()).subList(0, 3));
    }

    @Test
    public void notOnCardAloneLeavesOutEveryClippedCoupon() {
        CouponsModel m = loaded();
        // Only the not-on-card item is passed and selected, so no category narrows the list; every
        // coupon left must have onCard false.
        m.setSortAndFilterOption(null, Collections.singletonList(
                new CouponsFilterItem.Builder().category(CouponsModel.FILTER_OPTION_NOT_ON_CARD).isSelected(true).build()));
        List<Coupon> notOnCard = m.getCouponsFromDatabase().toBlocking().first();
        assertFalse(shown(notOnCard).contains("Cub Bakery Bread"));
        assertTrue(shown(notOnCard).contains("Cub Greek Yogurt"));
        for (Coupon c : notOnCard) assertFalse(c.onCard);
    }

    @Test
    public void detailsSayExpiresTodayOrWhenACouponStarts() {
        // Runs through the real screens: the hub's coupon list, a row tap, then the details page.
        LocusActivity hub = CouponJobsTest.signedInCoupons();
        row(listOf(hub), names(listOf(hub)).indexOf("Deli Sliced Turkey")).findViewById(R.id.coupon_layout).performClick();
        View details = detailsPage(hub);
        // The turkey coupon shows the expires-today string instead of a day count.
        assertEquals(hub.getString(R.string.coupon_expires_today), ((TextView) details.findViewById(R.id.text_days_left)).getText().toString());
        hub.onBackPressed();
        // Settle lets the back transition finish before the next row is looked up in the list.
        TestApp.settle();
        row(listOf(hub), names(listOf(hub)).indexOf("Ben and Jerry's Ice Cream")).findViewById(R.id.coupon_layout).performClick();
        details = detailsPage(hub);
        // The expected start date comes from the run's own clock: the ice cream coupon must show
        // today plus three days in the US M/d/yy pattern.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_expiry).getVisibility());
        assertEquals(new SimpleDateFormat("M/d/yy", Locale.US).format(start.getTime()),
                ((TextView) details.findViewById(R.id.text_expiry_status)).getText().toString());
    }

    @Test
    public void aRefusedDownloadEndsInTheCouponsUnavailableMessage() {
        CouponJobsTest.signIn();
        // The working key is saved so the finally block restores it even when the wait times out,
        // keeping later tests on a valid key.
        String key = IxvitoConstants.GUID;
        IxvitoConstants.GUID = "revoked-key"; // the server answers 401 with no coupons
        try {
            // Opening the hub with the rejected key makes the coupon download fail.
            TestApp.home(2);
            // Polls until the latest dialog is showing and its help text view begins with the
            // unavailable message; a missing dialog or view counts as not yet.
            TestApp.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d == null ? null : d.findViewById(R.id.imgCardLessHelpOverlay);
                return message != null && d.isShowing() && message.getText().toString().startsWith("Digital coupons are not available");
            });
        } finally {
            IxvitoConstants.GUID = key;
        }
    }
}
