/*
 * Walks the pharmacy refill flow against the test backend under Robolectric with native graphics:
 * typing or scanning a prescription, validating it, building a cart, submitting the order and
 * viewing the pick-up page. Most tests start from the refill page reached through the home menu by
 * refill(). They fill its three fields with type and pick up each following screen with
 * Stores.next for the expected activity class. The backend is started once for the class. The
 * static order list and the PharmacyDatabase cart are emptied before each test, because the cart
 * test counts rows and reads the stored ones.
 */
package com.ixvito.mobile.android.stores;

import static com.ixvito.mobile.android.stores.StoreLocatorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.fragments.AddPharmacyFragment;
import com.ixvito.mobile.android.fragments.RefillPrescriptionsPickUpFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionSubmitOrder;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionsAddToCartActivity;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionsAddToOrderActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** H1 refill a prescription (typed or scanned), H2 the refill cart, H3 submit the order, H4 the pick-up confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PharmacyRefillTest {

    /**
     * Application shared by the database helpers and the permission and package-manager shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Started once per class, so every test talks to the same backend.
        TestApp.startBackend();
    }

    @Before
    public void emptyCart() {
        // resetList is called statically, so its state spans activities and is cleared here
        // alongside the stored cart.
        RefillPrescriptionSubmitOrder.resetList();
        PharmacyDatabase cart = new PharmacyDatabase(app);
        // Opened only to clear the cart, then closed so each test opens its own connection.
        cart.cleardata();
        cart.close();
    }

    @Test
    public void typedRxIsValidatedByThePharmacyAndShownForTheOrder() {
        // Phone last four 0101, pharmacy 1602 and Rx 4455667 pass validation; the order screen
        // lists them in three rows.
        RefillPrescriptionsAddToOrderActivity order = validate(refill(), "0101", "1602", "4455667");
        ListView rows = order.findViewById(R.id.lvRefillprescriptionDetails);
        // Only the typed last four digits of the phone show; the rest is masked with X.
        assertEquals("(XXX) XXX-0101", text(rows.getChildAt(0), R.id.txtvwContent));
        assertEquals("Cub Minneapolis Central (Nicollet)\n421 Main St\nMinneapolis, MN", text(rows.getChildAt(1), R.id.txtvwContent));
        assertEquals("Amoxicillin 500 mg", text(rows.getChildAt(2), R.id.txtvwContent));
    }

    @Test
    public void scannedRxLabelFillsThePharmacyAndRxNumbers() throws Exception {
        // Camera permission is granted so the scan button does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        File label = File.createTempFile("rx-label", ".png");
        label.deleteOnExit();
        // The encoded text holds 1602 and 4455667 after a leading A; the assertions below expect
        // them to land in the pharmacy and Rx fields.
        BitMatrix bars = new Code128Writer().encode("A16024455667", BarcodeFormat.CODE_128, 400, 120);
        // The image is 40 pixels wider than the bars so a 20-pixel white margin sits on each side
        // as the quiet zone.
        BufferedImage picture = new BufferedImage(bars.getWidth() + 40, bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // Columns outside the bars are white; inside, x - 20 maps a picture column back to
                // the bar matrix, so x = 20 reads column 0.
                boolean bar = x >= 20 && x < bars.getWidth() + 20 && bars.get(x - 20, y);
                picture.setRGB(x, y, bar ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(picture, "png", label);
        // The image path goes through the barcode.image system property; the finally block clears
        // it even when an assertion fails, so it cannot reach later tests.
        System.setProperty("barcode.image", label.getPath());
        try {
            View page = refill();
            page.findViewById(R.id.imgvwScanPharma).performClick();
            // The Rx field being filled marks the scan as finished.
            TestApp.waitFor(() -> text(page, R.id.txtvwPresInput).length() > 0);
            assertEquals("Pharmacy #1602", text(page, R.id.txtvwPharmacy));
            assertEquals("Rx #4455667", text(page, R.id.txtvwPresInput));
        } finally {
            System.clearProperty("barcode.image");
        }
    }

    @Test
    public void rxWithoutRefillsIsRefusedWithThePharmacysMessage() {
        View page = refill();
        // 4455668 differs from the valid Rx only in its last digit; the backend refuses it and its
        // text is shown in an alert.
        type(page, "0101", "1602", "4455668");
        AlertDialog refused = TestApp.alert();
        // startsWith allows more text after the first sentence.
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("This prescription does not have any refills remaining."));
    }

    @Test
    public void cartTakesMoreRxAndDropsTheOnesTicked() {
        View page = refill();
        RefillPrescriptionsAddToCartActivity cart = addToCart(validate(page, "0101", "1602", "4455667"));
        // Add another leads back to the refill page, so the same page view is filled again for the
        // second Rx.
        cart.findViewById(R.id.txtvwAddAnother).performClick();
        cart = addToCart(validate(page, "0122", "1603", "7788990"));
        ListView rows = cart.findViewById(R.id.lvRefillprescriptionDetails);
        assertEquals(2, rows.getAdapter().getCount());

        // In edit mode, ticking row 0 and continuing drops the first Rx, leaving the one for
        // 7788990; Stores.run(100) follows each click before the list is read.
        cart.findViewById(R.id.icnEdit).performClick();
        Stores.run(100);
        rows.getChildAt(0).findViewById(R.id.chkvwItem).performClick();
        cart.findViewById(R.id.btnRefillContinue_2).performClick();
        Stores.run(100);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Atorvastatin 20 mg", text(rows.getChildAt(0), R.id.txtvwItem));
        // The database must agree with the screen: one row, with both prescription number columns
        // holding 7788990.
        PharmacyDatabase stored = new PharmacyDatabase(app);
        Cursor left = stored.getAllRows();
        assertEquals(1, left.getCount());
        assertEquals("7788990", left.getString(left.getColumnIndex(PharmacyDatabase.FIELD.prescriptionNum.name())));
        assertEquals("7788990", left.getString(left.getColumnIndex(PharmacyDatabase.FIELD.newPrescriptionNum.name())));
        left.close();
        stored.close();
    }

    @Test
    public void submittedOrderShowsThePickUpPharmacyWithMapAndCall() throws Exception {
        // The permission and the telephony feature let the phone tap start an activity whose data
        // is checked below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        RefillPrescriptionsAddToCartActivity cart = addToCart(validate(refill(), "0101", "1602", "4455667"));
        cart.findViewById(R.id.btnRefillContinue).performClick();
        RefillPrescriptionSubmitOrder submit = Stores.next(RefillPrescriptionSubmitOrder.class);
        assertEquals("421 Main St\n Minneapolis,MN", text(submit, R.id.txtAddress2));
        // Chooses pick-up tomorrow; the reply is later checked for tomorrow's date.
        submit.findViewById(R.id.rdTomorrow).performClick();
        submit.findViewById(R.id.btnRefillSubmit).performClick();
        LocusActivity done = Stores.next(LocusActivity.class);
        // Now plus 86,400,000 ms, formatted MM/dd/yyyy to match the date in the reply.
        String tomorrow = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        List<ShadowLog.LogItem> reply = ShadowLog.getLogsForTag("################# "); // the app logs the order's reply
        // The last entry under that tag is parsed as JSON and its message field is read.
        String message = new JSONObject(reply.get(reply.size() - 1).msg).getString("message");
        assertTrue(message, message.contains("ready " + tomorrow + " 10:00 AM"));
        // The pick-up page is opened for pharmacy 1602, the one that was validated.
        assertEquals("1602", done.getIntent().getStringExtra("storeId"));
        assertTrue(TestApp.page(done) instanceof RefillPrescriptionsPickUpFragment);
        View page = TestApp.page(done).getView();
        // The address arrives after the page shows, so it is polled before the texts are compared.
        TestApp.waitFor(() -> text(page, R.id.txtAddress1).length() > 0);
        assertEquals("Cub Minneapolis Central (Nicollet)", text(page, R.id.txtAddress1));
        assertEquals("421 Main St\nMinneapolis, MN 55401", text(page, R.id.txtAddress2));
        assertEquals("Mon-Fri 9:00 AM - 9:00 PM\nSat-Sun 10:00 AM - 6:00 PM", text(page, R.id.txtPharmacyHoursValue));

        page.findViewById(R.id.imgPhone).performClick();
        assertEquals("tel:(612) 555-0143", shadowOf(app).getNextStartedActivity().getData().toString());
        // The map fragment is a child of the pick-up page and may appear late, hence waitFor;
        // Stores.run(3000) then gives the map time before it is read.
        SupportMapFragment map = TestApp.waitFor(() -> (SupportMapFragment) TestApp.page(done).getChildFragmentManager().findFragmentById(R.id.map));
        Stores.run(3000);
        GoogleMap shown = Stores.map(map);
        // A tap at the camera target, the centre of the map, is expected to start a geo URI with
        // the coordinates 44.9778,-93.2650.
        Stores.tap(shown, Stores.mapView(map.getView()), shown.getCameraPosition().target, 0);
        assertEquals("geo:0,0?q=44.9778,-93.2650", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    /** Prescription Refill from the menu of the home page. */
    private View refill() {
        LocusActivity home = TestApp.home(0);
        TestApp.menu(home, 8);
        assertTrue(TestApp.page(home) instanceof AddPharmacyFragment);
        return TestApp.page(home).getView();
    }

    /**
     * Fills the phone last four, pharmacy and Rx fields, then presses continue; callers read the
     * next screen or alert.
     */
    private static void type(View page, String phoneLast4, String pharmacy, String rx) {
        ((EditText) page.findViewById(R.id.edtvwPhoneInput)).setText(phoneLast4);
        ((EditText) page.findViewById(R.id.edtvwPharmacyInput)).setText(pharmacy);
        ((EditText) page.findViewById(R.id.edtvwPresInput)).setText(rx);
        page.findViewById(R.id.btnContinueRefill).performClick();
    }

    /**
     * Returns the order activity that a successful validation opens.
     */
    private RefillPrescriptionsAddToOrderActivity validate(View page, String phoneLast4, String pharmacy, String rx) {
        type(page, phoneLast4, pharmacy, rx);
        return Stores.next(RefillPrescriptionsAddToOrderActivity.class);
    }

    /**
     * Adding to the cart opens the cart activity, which is returned for further clicks.
     */
    private static RefillPrescriptionsAddToCartActivity addToCart(RefillPrescriptionsAddToOrderActivity order) {
        order.findViewById(R.id.btnAddtoCart).performClick();
        return Stores.next(RefillPrescriptionsAddToCartActivity.class);
    }
}
