/*
 * Robolectric tests that drive the app's store jobs end to end against the backend that
 * TestApp.startBackend starts once per class. They cover showing and calling the saved store,
 * choosing a store from a nearest-first list or from a forced pick, and picking a store on the
 * map-and-list picker. They also cover offering a nearby store after the radius check service
 * runs, and refetching a stale store list. Tests share state through LocalDb, where each one sets
 * the store id it needs, and through the location fix, which forgetLocation clears after every
 * test.
 */
package com.ixvito.mobile.android.stores;

import static com.ixvito.mobile.android.stores.StoreLocatorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.aisle411.CheckStoreRadius;
import com.ixvito.mobile.android.aisle411.StoreLocatorAisle411Activity;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.preferences.AppPreferences;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** I3 My Store, I4 choose my store, I5/I7 the product locator's store map, I6 the radius check, I8 the store list kept fresh. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    @After
    public void forgetLocation() {
        // Clears the fix that TestApp.fix stored, so no test starts with the previous test's
        // location.
        LocalDb.updateLocation(null);
    }

    @Test
    public void myStoreShowsTheSavedStoreWithHoursAndCall() {
        // The call permission is granted before the page opens, so tapping the call button can
        // start the activity whose tel: URI the last assertion reads.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LocalDb.setStoreId(1610);
        View page = TestApp.page(TestApp.home(11)).getView();
        // Store details arrive asynchronously and the layout turns visible only then, so reading
        // the text fields any earlier could see them empty.
        TestApp.waitFor(() -> page.findViewById(R.id.store_details_layout).getVisibility() == View.VISIBLE);
        assertEquals("Cub Duluth", text(page, R.id.txtStoreDetailsName));
        assertEquals("6:00 AM - 10:00 PM Daily", text(page, R.id.txtStoreDetailsHours));
        assertEquals(View.GONE, page.findViewById(R.id.layoutPharmacyPhone).getVisibility()); // no pharmacy there
        page.findViewById(R.id.btnCallStore).performClick();
        assertEquals("tel:(218) 555-0110", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void myStoreWithoutAStoreOpensTheStoreSearch() {
        // -1 stands for no saved store in these tests; with GPS off this page then opens the store
        // search fragment instead of details.
        LocalDb.setStoreId(-1);
        Stores.gps(false);
        assertTrue(TestApp.page(TestApp.home(11)) instanceof StoreLocatorDetailsSearchFragment);
    }

    @Test
    public void choosingMyStoreNearestTheFixLetsTheCouponsLoad() {
        LocalDb.setStoreId(-1);
        // The fix is set before launch so the picker can order its stores by distance from it.
        TestApp.fix(46.7867, -92.1005); // downtown Duluth
        LocusActivity home = TestApp.menu(TestApp.launch(), 2);
        assertTrue(TestApp.page(home) instanceof SelectStoreFragment);
        ListView stores = TestApp.page(home).getView().findViewById(R.id.stores_list);
        assertEquals(Arrays.asList("1610", "1603", "1602"), TestApp.listedStores(stores)); // nearest first
        // Position 0 is the nearest store, 1610 in the list above, and clicking it saves that id.
        stores.performItemClick(null, 0, 0);
        assertEquals(1610, LocalDb.getStoreId());
        // Once a store is saved the coupons page replaces the picker; waitFor polls until it does.
        TestApp.waitFor(() -> TestApp.page(home) instanceof CouponsFragment);
    }

    @Test
    public void theForcedPickReturnsToTheScreenThatAskedForIt() {
        LocalDb.setStoreId(-1);
        Stores.gps(false);
        // Page 20 opens the pick as a screen that must return a result to what started it, rather
        // than moving on inside the hub.
        LocusActivity forced = TestApp.home(20);
        pick(forced, "Cub Duluth");
        assertEquals(1610, LocalDb.getStoreId());
        assertTrue(forced.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forced).getResultCode());
    }

    @Test
    public void productLocatorPicksTheStoreOnTheAisleStoreMap() {
        Stores.gps(false);
        LocusActivity home = TestApp.home(0);
        TestApp.menu(home, 7);
        // Stores.next skips other started intents until the picker activity starts, then builds
        // it; the next line declines the GPS dialog it shows with GPS off.
        StoreLocatorAisle411Activity picker = Stores.next(StoreLocatorAisle411Activity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LinearLayout rows = picker.findViewById(R.id.lvStoresList);
        // The three stores arrive asynchronously as child rows of a linear layout, not as an
        // adapter list.
        TestApp.waitFor(() -> rows.getChildCount() == 3);
        row(rows, "Cub St. Paul Midway").performClick();
        assertTrue(picker.isFinishing());
        // The picker reports its pick with result code 1, which differs from Activity.RESULT_OK
        // (-1).
        assertEquals(1, shadowOf(picker).getResultCode());
        // The result is one comma-separated string of store id, latitude, longitude and name, e.g.
        // 1603, 44.9557, -93.1660 and the store's name.
        assertEquals("1603,44.9557,-93.1660,Cub St. Paul Midway", shadowOf(picker).getResultIntent().getStringExtra("storeValue"));
    }

    @Test
    public void aisleStoreMapTabCentresTheMapBeforeAnyStoreHasLoaded() {
        Stores.gps(false);
        TestApp.menu(TestApp.home(0), 7);
        StoreLocatorAisle411Activity picker = Stores.next(StoreLocatorAisle411Activity.class);
        // Stores.map registers a callback and runs the looper so the GoogleMap is in hand before
        // the tab is clicked.
        GoogleMap map = Stores.map((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map));
        picker.findViewById(R.id.tabMap).performClick(); // the GPS dialog unanswered: no store has loaded
        // Both coordinates are compared within 1e-6 degrees.
        assertEquals(39.7391667, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-104.9841667, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void atAnotherStoreTheHomePageOffersItAsMyStore() {
        TestApp.storeAccount("pat.larsen@example.com", "Cub2024!");
        // The saved store is 1602 while the fix lies at store 1603, so the radius check has
        // another store to offer.
        LocalDb.setStoreId(1602);
        TestApp.fix(44.9560, -93.1668); // in the Midway store's car park
        TestApp.home(0);
        Intent check;
        // The home page may start several services; this loop drains the started-service queue
        // until it reaches the radius check's intent.
        do {
            check = shadowOf(app).getNextStartedService();
        } while (!CheckStoreRadius.class.getName().equals(check.getComponent().getClassName()));
        // The service is built from the intent the app started, so it sees the same extras;
        // onStartCommand runs with flags 0 and start id 1.
        Robolectric.buildService(CheckStoreRadius.class, check).create().startCommand(0, 1);
        // Earlier dialogs may be the latest; returning null keeps waitFor polling until a dialog
        // whose message contains "your store" shows.
        AlertDialog offer = TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && String.valueOf(shadowOf(d).getMessage()).contains("your store") ? d : null;
        });
        assertEquals("You are at Cub St. Paul Midway. Make it your store?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper 100 ms lets the accept button's work complete before the saved
        // id is read.
        Stores.run(100);
        assertEquals(1603, LocalDb.getStoreId());
    }

    @Test
    public void aStoreListOverADayOldIsFetchedAgainAndAClosedMyStoreIsDropped() {
        // Id 160 is missing from the fetched list though its digits begin 1602, so clearing it
        // shows ids are matched whole.
        LocalDb.setStoreId(160); // closed since; its number is part of 1602's
        Intent intent = new Intent(app, LocusActivity.class).putExtra("loadFragment", 18);
        ActivityController<LocusActivity> hub = Robolectric.buildActivity(LocusActivity.class, intent).setup();
        TestApp.waitFor(() -> LocalDb.getStoreId() == -1);

        AppPreferences prefs = new AppPreferences(app);
        // An hour-old retrieval time is under the one-day age in the test's name, so pause and
        // resume must leave the timestamp as it is.
        long hourOld = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        prefs.putLong(StoreLocatorServices.STORES_RETRIEVED_TIME, hourOld);
        hub.pause().resume();
        TestApp.settle();
        assertEquals(hourOld, prefs.getLong(StoreLocatorServices.STORES_RETRIEVED_TIME));

        // Three days old is past that age, so the resume fetches again and the stored time moves
        // beyond hourOld.
        prefs.putLong(StoreLocatorServices.STORES_RETRIEVED_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        hub.pause().resume();
        TestApp.waitFor(() -> prefs.getLong(StoreLocatorServices.STORES_RETRIEVED_TIME) > hourOld);
    }

    /**
     * Declines the GPS dialog, waits for three stores in the picker's adapter, and clicks the
     * first whose name starts with the given text, so a longer listed name still matches.
     */
    private static void pick(LocusActivity hub, String name) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView stores = TestApp.page(hub).getView().findViewById(R.id.stores_list);
        TestApp.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (((StoreList) stores.getAdapter().getItem(i)).getName().startsWith(name)) {
                stores.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Returns the first row whose trimmed store-name text equals the name exactly, or fails if
     * none does.
     */
    private static View row(LinearLayout rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.txtStoreName).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
