/*
 * Converts a latitude and longitude into floor 1 coordinates from the bundle's corners, and clamps
 * points outside the store into the 0 to 1 range.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Latitude/longitude to a point of the floor, from the bundle's corner coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void latitudeLongitudeBecomesAMapPointClampedToTheStore() throws Exception {
        MapBundle bundle = Maps.load(tmp.newFolder());
        // These values fit a floor spanning latitude 45.000 to 45.001 and longitude -93.001 to
        // -93.000; for the next point, y = (45.001 - 45.0009) / 0.001 = 0.1 and x = (-93.0002 +
        // 93.001) / 0.001 = 0.8.
        GeoPoint centre = MapUtils.getGeoPointFromBundle(bundle, 1, 45.0005, -93.0005);
        assertEquals(0.5, centre.getX(), 1e-6);
        assertEquals(0.5, centre.getY(), 1e-6);
        GeoPoint nearTopRight = MapUtils.getGeoPointFromBundle(bundle, 1, 45.0009, -93.0002);
        assertEquals(0.8, nearTopRight.getX(), 1e-6);
        assertEquals(0.1, nearTopRight.getY(), 1e-6);
        // This point lies past both the top and the right edge, so x clamps to 1.0 and y to 0.0.
        GeoPoint outside = MapUtils.getGeoPointFromBundle(bundle, 1, 46.0, -92.0);
        assertEquals(1.0, outside.getX(), 1e-6);
        assertEquals(0.0, outside.getY(), 1e-6);
    }
}
