/*
 * Tests the screens a new account goes through after sign-up: card preference, linking an existing
 * card by number and last name or by scanning its barcode, confirming contact details, asking for
 * a card by mail, and picking a home store. afterSignUp signs in a fresh account, opens home,
 * waits until StoreDB has rows, then builds the requested screen with fromSignUp set to true. next
 * waits for the application to start an activity and returns it. Most tests end by reloading and
 * reading LocalDb, so a passing check means the choice was stored, not just shown.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.contactInformation.ContactConfirmationActivity;
import com.ixvito.mobile.android.contactInformation.ContactInformationSignUpActivity;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.signup.NoCardWelcomeActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.signup.SignUpStoreDetailActivity;
import com.ixvito.mobile.android.signup.SignupSearchStoreActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens after a new account is made: card preference, link a card, confirm contact details, a card by mail, home store. */
@RunWith(RobolectricTestRunner.class)
public class SignUpStepsTest {
    /**
     * The seeded card number. Both the link test and the scan test expect it.
     */
    static final String OKAFOR_CARD = "41000000022";

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    /** A new account's next screen, as the sign-up screen opens it (see SignUpTest). */
    private static <A extends Activity> A afterSignUp(String tag, Class<A> screen) throws Exception {
        Users.signedIn(tag);
        Users.home(0); // the app as started: the banner's settings and the store list loaded
        // Polling until the store table has at least one row makes the store list ready before the
        // screen is built.
        StoreDB stores = new StoreDB(RuntimeEnvironment.getApplication());
        stores.open(0);
        TestApp.waitFor(() -> stores.getAllRows() != null && stores.getAllRows().getCount() > 0);
        // The fromSignUp extra is set to true. The activity is built with setup(), and settle runs
        // before it is returned.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("fromSignUp", true);
        A a = Robolectric.buildActivity(screen, next).setup().get();
        TestApp.settle();
        return a;
    }

    /**
     * Taps the given radio answer and then Continue; each preference test goes through it with its
     * own answer.
     */
    private static void choose(SignUpCardPrefActivity pref, int answer) {
        Users.click(pref, answer);
        Users.click(pref, R.id.btn_continue);
    }

    /**
     * Peeks rather than takes while waiting, so the started intent stays queued for nextActivity
     * to consume. The type passed in must match the activity that was started.
     */
    private static <A extends Activity> A next(Class<A> type) {
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return TestApp.nextActivity(type);
    }

    @Test
    public void noCardWantedIsSavedAndGoesOnToPickAStore() throws Exception {
        SignUpCardPrefActivity pref = afterSignUp("b6", SignUpCardPrefActivity.class);
        Users.click(pref, R.id.btn_continue); // no choice made yet: Continue stays here
        // A null peek shows that the first tap started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        choose(pref, R.id.radio_dont);
        next(SignupSearchStoreActivity.class);
        Users.reload();
        assertEquals("NO", LocalDb.getLoyaltyCardPreference());
    }

    /**
     * Chooses yes, enters the seeded card number and its matching last name, and saves. The
     * contact-confirmation screen must follow, and it is returned for further steps.
     */
    private static ContactConfirmationActivity linkOkaforsCard(String tag) throws Exception {
        SignUpCardPrefActivity pref = afterSignUp(tag, SignUpCardPrefActivity.class);
        choose(pref, R.id.radio_yes);
        SignUpConfrimRewardsCardActivity link = next(SignUpConfrimRewardsCardActivity.class);
        Users.type(link, R.id.twCardNum, OKAFOR_CARD);
        Users.type(link, R.id.twLastName, "Okafor");
        Users.click(link, R.id.btnRewardsSave);
        return next(ContactConfirmationActivity.class);
    }

    @Test
    public void existingCardIsLinkedByNumberAndLastName() throws Exception {
        linkOkaforsCard("b7");
        // The card number is checked before and after the reload, showing that it is set at once
        // and also kept.
        assertEquals(OKAFOR_CARD, LocalDb.getCardNumber());
        Users.reload();
        assertEquals(OKAFOR_CARD, LocalDb.getCardNumber());
        assertEquals("YES", LocalDb.getLoyaltyCardPreference());
    }

    @Test
    public void cardNumberIsReadByScanningTheCard() throws Exception {
        File picture = File.createTempFile("card", ".png"); // what the camera sees: the card's barcode
        // Encodes the number as a CODE_128 barcode of 400 by 120 cells and copies it one pixel per
        // cell: set cells become black (0) and the rest white (0xFFFFFF). The result is written to
        // the temporary PNG.
        BitMatrix bars = new MultiFormatWriter().encode(OKAFOR_CARD, BarcodeFormat.CODE_128, 400, 120);
        BufferedImage image = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", picture);
        // The image path and the CAMERA grant are both in place before afterSignUp builds the
        // screen, so they already exist when the scan starts.
        System.setProperty("barcode.image", picture.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignUpConfrimRewardsCardActivity link = afterSignUp("b7s", SignUpConfrimRewardsCardActivity.class);
        EditText card = link.findViewById(R.id.twCardNum);
        // x is the width minus 2 and y is half the height, so a 300 by 48 field gets (298, 24).
        // With downTime and eventTime both 0 and no modifiers, the event is a bare lift of a
        // touch.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, card.getWidth() - 2, card.getHeight() / 2, 0)); // the scan icon
        TestApp.waitFor(() -> OKAFOR_CARD.equals(card.getText().toString()));
    }

    @Test
    public void cardWithAnotherLastNameIsNotFound() throws Exception {
        SignUpConfrimRewardsCardActivity link = afterSignUp("b7x", SignUpConfrimRewardsCardActivity.class);
        Users.type(link, R.id.twCardNum, OKAFOR_CARD);
        Users.type(link, R.id.twLastName, "Smith");
        Users.click(link, R.id.btnRewardsSave);
        TestApp.waitFor(() -> link.findViewById(R.id.btnRewardsSave).isShown()); // the reply came
        // The not-found reply shows a dialog, and getNextStartedActivity returning null shows that
        // the link screen did not move on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    @Test
    public void confirmedContactDetailsAreSavedAfterLinking() throws Exception {
        ContactConfirmationActivity confirm = linkOkaforsCard("b11");
        // The first edit is saved, the second is cancelled and the phone edit fails its check.
        // After the reload only the first edit's name, street and ZIP should be stored.
        Users.click(confirm, R.id.name_address_edit_btn);
        Users.type(confirm, R.id.name_edit_text, "Ada");
        Users.type(confirm, R.id.last_name_edit_text, "Okafor");
        Users.type(confirm, R.id.st_address_edit_text, "421 Main St");
        Users.type(confirm, R.id.city_edit_text, "Minneapolis");
        Users.type(confirm, R.id.zip_edit_text, "55401");
        Users.click(confirm, R.id.tap_to_save_btn);
        Users.click(confirm, R.id.name_address_edit_btn); // a second edit, cancelled
        Users.type(confirm, R.id.st_address_edit_text, "9 Elm Ct");
        // The cancelled street must not replace the saved one, which the address check after the
        // reload confirms.
        Users.click(confirm, R.id.name_address_cancel_btn);
        Users.click(confirm, R.id.phone_number_edit_btn); // a number that fails the check keeps its edit open
        Users.type(confirm, R.id.mobile_phone_edit, "555-0188");
        Users.click(confirm, R.id.save_phone_changes_btn);
        // The phone edit view still being shown is what marks the number as failing the check.
        assertTrue(confirm.findViewById(R.id.phone_numbers_info_edit_view).isShown());
        Users.click(confirm, R.id.phone_numbers_cancel_btn);
        Users.click(confirm, R.id.contact_info_continue_btn);
        next(SignupSearchStoreActivity.class);
        Users.reload();
        assertEquals("Ada", LocalDb.getFirstName());
        assertEquals("421 Main St", LocalDb.getaddress());
        assertEquals("55401", LocalDb.getZipcode());
        // Only inequality is checked, so any stored phone other than the rejected entry passes.
        assertFalse("555-0188".equals(LocalDb.getMobilePhone()));
    }

    @Test
    public void cardByMailIsRequestedWithTheAddress() throws Exception {
        SignUpCardPrefActivity pref = afterSignUp("b8", SignUpCardPrefActivity.class);
        // radio_no leads to the mail-request form, and the card preference stored for it is
        // GETONE, as checked after the reload.
        choose(pref, R.id.radio_no);
        ContactInformationSignUpActivity form = next(ContactInformationSignUpActivity.class);
        Users.type(form, R.id.name_edit_text, "Lee");
        Users.type(form, R.id.last_name_edit_text, "Moreno");
        Users.type(form, R.id.st_address_edit_text, "421 Main St");
        Users.type(form, R.id.city_edit_text, "Minneapolis");
        Spinner state = form.findViewById(R.id.state_select_spinner);
        // The state is chosen by its label through indexOf, not by a fixed position.
        state.setSelection(indexOf(state, "Minnesota"));
        Users.type(form, R.id.zip_edit_text, "55401");
        Users.type(form, R.id.mobile_phone_edit, "6125550188");
        Users.click(form, R.id.my_account_save_btn);
        next(SignupSearchStoreActivity.class);
        Users.reload();
        assertEquals("GETONE", LocalDb.getLoyaltyCardPreference());
        assertEquals("MN", LocalDb.getState());
        // The card number is also the failure message, so a mismatch shows the value that was
        // stored.
        assertTrue(LocalDb.getCardNumber(), LocalDb.getCardNumber().startsWith("41")); // a new card, to be mailed
    }

    /**
     * Compares each adapter item's toString with the label and returns the first match. A missing
     * label throws AssertionError instead of returning -1, so setSelection is never given an
     * invalid index.
     */
    private static int indexOf(Spinner s, String item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void homeStoreIsPickedFromTheStoresNearestTheFix() throws Exception {
        TestApp.fix(46.7867, -92.1005); // downtown Duluth
        SignupSearchStoreActivity search = afterSignUp("b9", SignupSearchStoreActivity.class);
        ListView stores = search.findViewById(R.id.stores_list);
        // listedStores is compared with store IDs in order, so the list must be sorted by distance
        // from the fix. Clicking position 0 picks the first one, 1610.
        assertEquals(Arrays.asList("1610", "1603", "1602"), TestApp.listedStores(stores)); // nearest first
        shadowOf(stores).performItemClick(0);
        SignUpStoreDetailActivity detail = next(SignUpStoreDetailActivity.class);
        Users.click(detail, R.id.btn_set_my_store);
        next(NoCardWelcomeActivity.class);
        // The picked store's ID is stored as an int and kept across the reload, and a non-empty
        // store name is stored along with it.
        assertEquals(1610, LocalDb.getStoreId());
        Users.reload();
        assertEquals(1610, LocalDb.getStoreId());
        assertFalse(LocalDb.getMyStoreName().isEmpty());
    }
}
