/*
 * Builds an InformationBarLayout in a Robolectric activity, loads the sample bundle into a
 * temporary folder and adds a ProductSetOverlay holding two products, each in one section. An
 * anonymous InformationBar sets the texts the sliding panel shows for a tapped pin. The test taps
 * section 702's pin, steps the slide with settle and checks the panel's texts, then taps elsewhere
 * and checks that the panel hides. The bundle must be loaded before the products are made, since
 * Maps.section reads each section's points from it.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListAdapter;

import com.lornelix.mapsdk.shopping.Product;
import com.lornelix.mapsdk.shopping.ProductOverlayItem;
import com.lornelix.mapsdk.shopping.ProductSetOverlay;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap on a product pin slides up the information bar showing that pin's products. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationBarLayoutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tapOnProductPinShowsItInTheInformationBar() throws Exception {
        InformationBarLayout layout = new InformationBarLayout(RuntimeEnvironment.getApplication());
        MapView map = layout.getMapView();
        map.setBuiltInZoomControls(true);
        Maps.show(layout);
        MapBundle bundle = Maps.load(tmp.newFolder());
        map.setBundle(bundle);
        ProductSetOverlay products = new ProductSetOverlay();
        // A blank 24x24 bitmap gives the pins an image; its pixels are never checked.
        products.setDrawable(new BitmapDrawable(layout.getResources(), Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        products.setProducts(new HashSet<Product>(Arrays.asList(
                Maps.product("Milk", Maps.section(bundle, 701, "Dairy")),
                Maps.product("Bread", Maps.section(bundle, 702, "Bakery")))));
        map.addOverlay(products);
        layout.setInformationBar(new InformationBar() {
            public CharSequence getExpandInstructions(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                return "Slide up for items";
            }

            public CharSequence getCollapseInstructions(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                return "Slide down";
            }

            public CharSequence getKeyword(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                // The keyword is the tapped pin's first product; the Bakery pin holds only Bread,
                // so "Bread" is expected.
                return f.getProducts().get(0).getName();
            }

            public CharSequence getLocation(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                // The pin's title, which the test expects to read "Bakery", the title given to
                // section 702.
                return f.getTitle();
            }

            public CharSequence getSublocation(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                return null;
            }

            public boolean isFixed(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                return false;
            }

            public ListAdapter getListAdapter(ItemizedOverlay<ProductOverlayItem> o, ProductOverlayItem f) {
                return null;
            }
        });
        // Runs the queued main-thread work so the panel's starting state has settled before it is
        // checked.
        Maps.idle(0);
        assertTrue(layout.isPanelHidden());

        // The test expects section 702's pin at point 11, since a tap there must show Bread and
        // Bakery.
        MapPoint bakery = bundle.findById(11);
        Maps.tap(map, Maps.pixel(map, bakery.getX(), bakery.getY()));
        settle(layout);
        assertFalse(layout.isPanelHidden());
        assertTrue(Maps.showsText(layout, "Bread"));
        assertTrue(Maps.showsText(layout, "Bakery"));
        assertTrue(Maps.showsText(layout, "Slide up for items"));
        // Only the tapped pin's products appear; Milk belongs to section 701's pin.
        assertFalse(Maps.showsText(layout, "Milk"));

        // A tap at map point (0.9, 0.9), where the test expects no pin, must hide the panel again.
        Maps.tap(map, Maps.pixel(map, 0.9, 0.9));
        settle(layout);
        assertTrue(layout.isPanelHidden());
    }

    /** Runs the animation frames that slide the panel. */
    private static void settle(InformationBarLayout layout) {
        // Sixty frames of 16 ms advance the main looper's clock by 960 ms, with computeScroll
        // called before each frame to move the panel.
        for (int i = 0; i < 60; i++) {
            layout.computeScroll();
            Maps.idle(16);
        }
    }
}
