/*
 * Opens activities and dialog fragments directly under Robolectric and checks what each one shows
 * or starts. message() shows a dialog and returns the text of the latest AlertDialog, so each call
 * reads the dialog just shown. The last dialog shown stays the latest, and its button is clicked
 * afterwards. Screens that start other screens are checked through DeepLinkTest.started, which
 * reads the intents the app queued.
 */
package com.ixvito.mobile.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.fragments.FAQ.FAQDialogFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.fragments.account.AccountDialogFragment;
import com.ixvito.mobile.android.fragments.ecoupons.EcouponDialogFragment;
import com.ixvito.mobile.android.fragments.prescriptions.PharmacyDialogFragment;
import com.ixvito.mobile.android.fragments.rewards.RewardsDialogFragment;
import com.ixvito.mobile.android.fragments.sendMessage.SendMessageDialogFragment;
import com.ixvito.mobile.android.fragments.shoppinglist.ShoppingListDialogFragment;
import com.ixvito.mobile.android.fragments.weeklyad.WeeklyadDialogFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionsPickUpAddressActivity;
import com.ixvito.mobile.android.viewcontrollers.DisplayProductActivity;
import com.ixvito.mobile.android.viewcontrollers.ExpiredCouponActivity;
import com.ixvito.mobile.android.viewcontrollers.HomeFragmentActivity;
import com.ixvito.mobile.android.viewcontrollers.ProductScanSearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens nothing in the app starts today: each opens with its views and does its part when started. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void backend() {
        // Runs before every test; the pick-up screen, for one, loads its pharmacy details from
        // this backend.
        TestApp.startBackend();
    }

    @Test
    public void menuDialogsShowTheirMessagesAndTheNoStoreOneOpensTheStoreList() {
        // DisplayProductActivity serves here only as a FragmentActivity to host the dialogs.
        FragmentActivity host = Robolectric.buildActivity(DisplayProductActivity.class).setup().get();
        // Each newInstance takes a code that the dialog turns into its message: 400 gives Bad
        // request, 401 gives Unauthorized, and 60 gives No Rewards in two different dialogs.
        assertEquals("Bad request", message(host, EcouponDialogFragment.newInstance(400)));
        assertEquals("We are unable to submit your pharmacy order at this time.", message(host, PharmacyDialogFragment.newInstance(95)));
        assertEquals("No Rewards", message(host, RewardsDialogFragment.newInstance(60)));
        assertEquals(host.getString(R.string.emailSent), message(host, ShoppingListDialogFragment.newInstance(82)));
        assertEquals("Unauthorized", message(host, FAQDialogFragment.newInstance(401)));
        assertEquals("No Rewards", message(host, SendMessageDialogFragment.newInstance(60)));
        assertEquals(host.getString(R.string.weekly_ad_search_no_results), message(host, WeeklyadDialogFragment.newInstance(10)));
        // This dialog is shown last, so the positive-button click below acts on it as the latest
        // AlertDialog.
        assertEquals("Please select a store before adding a card", message(host, AccountDialogFragment.newInstance(41)));

        // Its positive button asks for the store list, which arrives at HomeFragmentActivity as
        // the extra fragment=storeslist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        Intent storeList = DeepLinkTest.started(HomeFragmentActivity.class);
        assertEquals("storeslist", storeList.getStringExtra("fragment"));
        // Starting HomeFragmentActivity with that same intent and settling shows that the extra
        // puts StoreLocatorDetailsSearchFragment into its container.
        HomeFragmentActivity screen = Robolectric.buildActivity(HomeFragmentActivity.class, storeList).setup().get();
        TestApp.settle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StoreLocatorDetailsSearchFragment);
    }

    @Test
    public void productScreensOpenWithTheirLayouts() {
        FragmentActivity product = Robolectric.buildActivity(DisplayProductActivity.class).setup().get();
        assertNotNull(product.findViewById(android.R.id.content));
        // The content frame holds exactly one child, the inflated layout, which shows that the
        // screen set its layout.
        assertEquals(1, ((android.view.ViewGroup) product.findViewById(android.R.id.content)).getChildCount());
        FragmentActivity scan = Robolectric.buildActivity(ProductScanSearchActivity.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) scan.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void expiredCouponPageLeadsBackToTheHub() {
        // ExpiredCouponActivity is a Fragment despite its name, so it is added to a bare
        // FragmentActivity; commitNow attaches its view before the lookups below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExpiredCouponActivity()).commitNow();
        assertNotNull(host.findViewById(R.id.view_current_coupons));
        // Tapping the banner starts LocusActivity, and the mask checks that
        // FLAG_ACTIVITY_CLEAR_TOP is set whatever other flags come with it.
        host.findViewById(R.id.imgBanner_list).performClick();
        Intent hub = DeepLinkTest.started(LocusActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void pickUpAddressShowsItsPharmacyOnceItLoads() {
        // The screen reads the pick-up time text and the store id from its intent extras, with
        // storeId passed as a String.
        Intent order = new Intent().putExtra("selectedTime", "Ready in 2 hours").putExtra("storeId", "1602");
        RefillPrescriptionsPickUpAddressActivity screen = Robolectric.buildActivity(RefillPrescriptionsPickUpAddressActivity.class, order)
                .setup().get();
        String time = ((TextView) screen.findViewById(R.id.txtPickUpTime)).getText().toString();
        // Either string is accepted, since the screen may use the singular or the plural resource
        // for the two-hour text.
        assertTrue(time.equals(screen.getString(R.string.RefillPrescReadyin2hrsText)) || time.equals(screen.getString(R.string.RefillPrescReadyin2hrsText_plural)));
        TextView store = screen.findViewById(R.id.txtAddress1);
        // The store details arrive from the backend asynchronously, so the address text is polled
        // before the phone field is checked.
        TestApp.waitFor(() -> "Cub Minneapolis Central (Nicollet)".equals(store.getText().toString()));
        assertEquals("(612) 555-0143", ((TextView) screen.findViewById(R.id.txtPhoneValu)).getText().toString());
    }

    private static String message(FragmentActivity host, DialogFragment dialog) {
        // Every dialog uses the tag d and none is dismissed, so ShadowAlertDialog's latest dialog
        // is always the one shown here.
        dialog.show(host.getSupportFragmentManager(), "d");
        TestApp.settle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        // The shadow gives access to the message set on the AlertDialog, which the framework class
        // has no getter for.
        return shadowOf(shown).getMessage().toString();
    }
}
