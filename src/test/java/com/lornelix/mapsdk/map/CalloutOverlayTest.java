/*
 * Builds a MapView with a bundle loaded into a temporary folder and adds a sponsored-pin overlay
 * with callouts switched on and two pins at the same point. The test checks that the first pin
 * gets the default drawable and the second the left-side one, that a tap on the point opens the
 * first pin's callout with title-cased text, and that a tap elsewhere closes it.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lornelix.mapsdk.shopping.SponsoredPin;
import com.lornelix.mapsdk.shopping.SponsoredPinsOverlay;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sponsored pins share a point side by side; a tap on a pin opens its callout, a tap beside closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalloutOverlayTest {

    /**
     * Gives each test a fresh folder for the map bundle, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tapOnPinOpensItsCallout() throws Exception {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        map.setBuiltInZoomControls(true);
        Maps.show(map);
        map.setBundle(Maps.load(tmp.newFolder()));
        Maps.idle(0);
        MapPoint dairy = map.getBundle().findById(10);
        // Callouts are forced on here, so the test does not depend on the overlay's default.
        SponsoredPinsOverlay overlay = new SponsoredPinsOverlay(map) {
            @Override
            protected boolean isCalloutEnabled() {
                return true;
            }
        };
        // Two separate bitmaps, so assertSame can tell which drawable each pin received.
        Drawable straight = pin(), left = pin();
        overlay.setDrawable(straight);
        overlay.setDrawable(left, SponsoredPinsOverlay.LEFT_PIN);
        SponsoredPin milk = new SponsoredPin(), cream = new SponsoredPin();
        milk.setPoint(dairy);
        milk.setCalloutTitle("fresh MILK");
        milk.addProduct(Maps.product("2% milk", null));
        cream.setPoint(dairy);
        overlay.setPins(Arrays.asList(milk, cream));
        map.addOverlay(overlay);
        assertSame(straight, milk.getDrawable());
        assertSame(left, cream.getDrawable());

        Maps.tap(map, Maps.pixel(map, dairy.getX(), dairy.getY()));
        assertTrue(overlay.isCalloutShowing());
        assertEquals(0, overlay.getTappedIndex());
        assertSame(milk, overlay.getLastTappedItem());
        // The callout shows the title and product name in title case, e.g. "fresh MILK" becomes
        // "Fresh Milk".
        assertTrue(Maps.showsText(map.getCalloutView(), "Fresh Milk"));
        assertTrue(Maps.showsText(map.getCalloutView(), "2% Milk"));

        Maps.tap(map, Maps.pixel(map, 0.9, 0.9));
        assertFalse(overlay.isCalloutShowing());
    }

    /**
     * A blank 24x24 ARGB_8888 bitmap, used only to give each pin an identity.
     */
    private static Drawable pin() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
    }
}
