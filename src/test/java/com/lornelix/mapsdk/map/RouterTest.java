/*
 * Loads the sample bundle, hands it to a MapView and tests the Router that view makes, both for a
 * plain shortest route and for shopping tours built from a ShoppingList. The map is never shown;
 * calling setBundle is all getRouter needs here.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lornelix.mapsdk.shopping.Product;
import com.lornelix.mapsdk.shopping.ShoppingList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Point-to-point routes and shopping tours, through the router a MapView makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MapBundle bundle;
    private Router router;

    @Before
    public void setUp() throws Exception {
        bundle = Maps.load(tmp.newFolder());
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        map.setBundle(bundle);
        router = map.getRouter();
    }

    @Test
    public void shortestRouteChangesFloorsByTheStairs() {
        List<MapPoint> route = router.calculate(bundle.findById(1), bundle.findById(16), null);
        assertEquals(Arrays.asList(1, 2, 3, 5, 15, 16), ids(route));
        // Index 4 is point 15, the far end of stair 5, on level 2.
        assertEquals(2, route.get(4).getLevel());
    }

    @Test
    public void tourVisitsNearestSectionFirstAndEndsAtTheExitNearestTheLastStop() {
        ShoppingList list = new ShoppingList();
        Product soda = Maps.product("Soda", Maps.section(bundle, 704, "Drinks")); // upstairs, by 16
        list.add(soda);
        list.add(Maps.product("Milk", Maps.section(bundle, 703, "Dairy")));      // by 4, near exit 6
        MapPoint entrance = bundle.findById(1);
        // Start and end are both entrance 1. The tour goes to 4 for Dairy first, returns to 2,
        // climbs by 5 and 15 to Drinks at 16, then comes back down to exit 1.
        assertEquals(Arrays.asList(1, 2, 4, 2, 3, 5, 15, 16, 15, 5, 3, 2, 1),
                ids(router.calculate(entrance, entrance, list.getCurrentRouterHelper())));

        // Buying soda drops Drinks from the tour, so only 4 is visited and the route ends at exit
        // 6 beside it.
        list.buyProduct(soda);
        assertEquals(Arrays.asList(1, 2, 4, 6), ids(router.calculate(entrance, entrance, list.getCurrentRouterHelper())));
    }

    private static List<Integer> ids(List<MapPoint> route) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MapPoint p : route) {
            ids.add(p.getId());
        }
        return ids;
    }
}
