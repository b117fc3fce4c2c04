/*
 * Robolectric tests of the store locator page. They cover a location-based list whose rows and map
 * markers open a store's details, a place-name search with GPS off, and the details screen's
 * hours, phones, directions and make-my-store button. searchWithoutGps holds the shared steps of
 * opening the page with GPS off, declining the prompt and searching. text reads a trimmed TextView
 * under either an activity or a view, and StoreJobsTest reuses it.
 */
package com.ixvito.mobile.android.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorDetailsActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** I1 find stores near me or by address, I2 a store's details (store locator, menu row 10). */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend(); // before the app reads the backend setting
    }

    @After
    public void forgetLocation() {
        LocalDb.updateLocation(null);
    }

    @Test
    public void nearMeListsTheNearestStoresWhoseRowAndMarkerOpenTheirDetails() {
        // Location is allowed and GPS is on, so unlike searchWithoutGps no prompt is declined
        // here.
        Stores.gps(true);
        LocusActivity home = TestApp.home(10);
        StoreLocatorDetailsSearchFragment page = (StoreLocatorDetailsSearchFragment) TestApp.page(home);
        // The fix is given after the page is up, so the list is built from it as an update.
        TestApp.fix(44.9800, -93.2700); // downtown Minneapolis
        LinearLayout rows = page.getView().findViewById(R.id.lvStoresList);
        // Three stores are expected, nearest first, with the distance shown as text such as 0.3mi.
        TestApp.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Cub Minneapolis Central", text(rows.getChildAt(0), R.id.txtStoreName));
        assertEquals("0.3mi", text(rows.getChildAt(0), R.id.txtDistance));
        assertEquals("Cub Duluth", text(rows.getChildAt(2), R.id.txtStoreName));
        View screen = home.getWindow().getDecorView(); // each row gets its height on a 1080x1920 screen
        // Measuring and laying out the whole window at exact 1080x1920 gives each row a real
        // height, so a row that lays out to zero fails the loop below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 3; i++) {
            assertTrue("row " + i + " shown", rows.getChildAt(i).getHeight() > 0);
        }

        rows.getChildAt(0).performClick();
        assertEquals("Cub Minneapolis Central", text(Stores.next(StoreLocatorDetailsActivity.class), R.id.txtStoreDetailsName));

        page.getView().findViewById(R.id.tabMap).performClick();
        // A second of looper time lets the map tab load its map fragment before it is looked up.
        Stores.run(1000);
        SupportMapFragment mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_view);
        GoogleMap map = Stores.map(mapFragment);
        // The taps go to the render view found inside the fragment's view tree, not to the
        // fragment's root view.
        View mapView = Stores.mapView(mapFragment.getView());
        LatLng midway = new LatLng(44.9557, -93.1660);
        // Stores.tap turns the store's coordinates into a screen point and taps 15 dp above it, on
        // the marker; the 55 dp tap lands on the info window that the marker opened.
        Stores.tap(map, mapView, midway, 15); // the pin shows the store's name
        Stores.tap(map, mapView, midway, 55); // its info window opens the details
        assertEquals("Cub St. Paul Midway", text(Stores.next(StoreLocatorDetailsActivity.class), R.id.txtStoreDetailsName));
    }

    @Test
    public void byAddressListsTheStoresThatMatchWithoutLocation() {
        LinearLayout rows = searchWithoutGps("Duluth");
        assertEquals(1, rows.getChildCount());
        assertEquals("Cub Duluth", text(rows.getChildAt(0), R.id.txtStoreName)); // "(Miller Hill)" dropped
        // With no location there is no distance, so the trimmed distance text is empty.
        assertEquals("", text(rows.getChildAt(0), R.id.txtDistance));

        ContentValues listedEarlier = new ContentValues(); // a store the last download listed
        listedEarlier.put("store_id", "1650");
        listedEarlier.put("storeName", "Cub (24 hr) Eastgate");
        listedEarlier.put("city", "Maplewood");
        listedEarlier.put("latitude", "44.9850");
        listedEarlier.put("longitude", "-93.0050");
        // The row goes only into the local store table, so finding it below shows the place search
        // also reads stored stores.
        new StoreDB(RuntimeEnvironment.getApplication()).insert(listedEarlier);
        EditText search = rows.getRootView().findViewById(R.id.edtAdress);
        search.setText("Maplewood");
        // The search runs through the editor action, as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list already holds one row from the earlier search, so the name is checked too, to
        // wait for the new result.
        TestApp.waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.txtStoreName).contains("Eastgate"));
        assertEquals("Cub (24 hr) Eastgate", text(rows.getChildAt(0), R.id.txtStoreName)); // a bracket inside the name stays
    }

    @Test
    public void detailsShowHoursPhonesDirectionsAndMakeItMyStore() {
        // With no saved store the details screen offers the make-my-store button checked below.
        LocalDb.setStoreId(-1);
        LinearLayout rows = searchWithoutGps("Midway");
        rows.getChildAt(0).performClick();
        StoreLocatorDetailsActivity details = Stores.next(StoreLocatorDetailsActivity.class);
        assertEquals("6:00 AM - 11:00 PM Daily", text(details, R.id.txtStoreDetailsHours));
        assertEquals("(651) 555-0177", text(details, R.id.txtStoreDetailsPhone));
        assertEquals("Mon-Fri 8:00 AM - 8:00 PM", text(details, R.id.txtPharmacyDetailsHours));
        assertEquals("1440 University Ave W\nSt. Paul, MN 55104", text(details, R.id.txtStoreDetailsAddress));

        details.findViewById(R.id.btnStoreDirections).performClick();
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Directions open a geo URI with 0,0 as the point and the store's coordinates as the
        // query.
        assertEquals("geo:0,0?q=44.9557,-93.1660", maps.getData().toString());

        details.findViewById(R.id.btnMakeMyStore).performClick();
        // The button saves both id and name, then the screen swaps the button for the
        // this-is-my-store label.
        assertEquals(1603, LocalDb.getStoreId());
        assertEquals("Cub St. Paul Midway", LocalDb.getMyStoreName());
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtThisIsMyStore).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnMakeMyStore).getVisibility());
    }

    /** GPS off: the user declines to turn it on, then searches the stores by a place name. */
    static LinearLayout searchWithoutGps(String place) {
        Stores.gps(false);
        LocusActivity home = TestApp.home(10);
        View page = TestApp.page(home).getView();
        // With GPS off the page shows the turn-on-GPS dialog at once; it must be showing before it
        // is declined.
        AlertDialog turnOnGps = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(turnOnGps.isShowing());
        turnOnGps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LinearLayout rows = page.findViewById(R.id.lvStoresList);
        // The first list loads after the decline; the place is typed only once rows are there.
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        EditText search = page.findViewById(R.id.edtAdress);
        search.setText(place);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    static String text(Object root, int id) {
        // The root may be an activity or a view; anything else fails the cast.
        View v = root instanceof android.app.Activity ? ((android.app.Activity) root).findViewById(id) : ((View) root).findViewById(id);
        // Trimming keeps padding spaces around labels out of the comparisons.
        return ((TextView) v).getText().toString().trim();
    }
}
