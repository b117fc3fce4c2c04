/*
 * Robolectric tests of the rules under the store jobs, called directly without screens:
 * StoreDetailsUpdate.isWithinRadius against the radius saved in LocalDb, and
 * StoreLocatorServices.removeClosedStore against a new store list.
 * StoreLocatorServices.getAllStores is also called with no location, once against the usual
 * backend and once against a local HTTP server that replies with HTML.
 */
package com.ixvito.mobile.android.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the store jobs rest on: the radius check, dropping a closed my-store, the fallback search point. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    @Test
    public void aStoreIsInRadiusWhenCloserThanTheBannersStoreRadius() {
        StoreDetailsUpdate check = new StoreDetailsUpdate();
        // isWithinRadius reads the radius saved here. A latitude step of 0.0072 degrees is about
        // 0.0072 x 69 = 0.50 mi, inside 1.0, and 0.0217 is about 1.50 mi, outside it.
        LocalDb.setValStoreRadius("1.0");
        assertTrue(check.isWithinRadius(at(44.9778 + 0.0072, -93.2650), "44.9778", "-93.2650")); // half a mile
        assertFalse(check.isWithinRadius(at(44.9778 + 0.0217, -93.2650), "44.9778", "-93.2650")); // a mile and a half
        LocalDb.setValStoreRadius("2.5"); // the store group's radius
        // The same 1.50 mi point passes once the radius is 2.5.
        assertTrue(check.isWithinRadius(at(44.9778 + 0.0217, -93.2650), "44.9778", "-93.2650"));
    }

    @Test
    public void myStoreIsDroppedOnlyWhenTheNewListLacksItsNumber() {
        StoreList central = new StoreList();
        central.setId("1602");
        StoreList midway = new StoreList();
        midway.setId("1603");
        LocalDb.setStoreId(1603);
        // 1603 is listed, so the saved id stays.
        StoreLocatorServices.removeClosedStore(Arrays.asList(central, midway));
        assertEquals(1603, LocalDb.getStoreId());
        LocalDb.setStoreId(160); // part of 1602's number, but another store
        // 160 equals neither listed id, so the saved id becomes -1.
        StoreLocatorServices.removeClosedStore(Arrays.asList(central, midway));
        assertEquals(-1, LocalDb.getStoreId());
    }

    @Test
    public void withoutALocationStoresAreSearchedFromTheMiddleOfTheUs() {
        // A bare activity set up by Robolectric is the context the store service is given.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null location the nearest store returned is 1602, at a distance under 600.
        Stores near = StoreLocatorServices.getAllStores(screen, null);
        assertEquals("1602", near.getStoreList().get(0).getId());
        assertTrue(near.getStoreList().get(0).getDistance() < 600); // Kansas to Minneapolis, not Asia
    }

    @Test
    public void aStoreSearchReplyThatIsNotJsonGivesNoStores() throws Exception {
        // Port 0 lets the system choose a free port, read back with getAddress; every path answers
        // 200 with an HTML body, so only the content is not JSON.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            byte[] page = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        down.start();
        String backend = IxvitoConstants.url;
        // The base URL points at the local server and is restored in finally, so later tests reach
        // the usual backend even when the assertion fails.
        IxvitoConstants.url = "http://127.0.0.1:" + down.getAddress().getPort();
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // A reply that does not parse gives null, not an empty list.
            assertNull(StoreLocatorServices.getAllStores(screen, null));
        } finally {
            IxvitoConstants.url = backend;
            down.stop(0);
        }
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
