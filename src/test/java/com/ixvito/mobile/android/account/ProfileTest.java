/*
 * Covers profile screens reached from My Account and prompts shown at launch, each run against the
 * test backend that backend() starts once. fromMyAccount taps a button on the My Account page and
 * returns the next started activity. serverHas writes a profile change to the server through
 * UpdateProfileWebService before the app reloads it. shownWith finds a launch-time dialog by a
 * control it contains. Most tests sign in a fresh account by tag, act on a screen, wait for it to
 * finish, call Users.reload and then check LocalDb, so each value checked is one the app read
 * back.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.contactInformation.MyAccountContactInformationReskin;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.myaccount.CommPrefEditAddressActivity;
import com.ixvito.mobile.android.myaccount.CommunicationPrefActivity;
import com.ixvito.mobile.android.myaccount.MyAccountViewCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** C3 contact details, C4 communication preferences and mailing address, C5 the card screen, A5 updated privacy/terms, A7 the phone prompt. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    /**
     * The type parameter gives callers the started screen already typed, for example
     * CommunicationPrefActivity, without a cast. TestApp.nextActivity receives the class the
     * caller expects.
     */
    private static <A extends android.app.Activity> A fromMyAccount(int button, Class<A> screen) {
        Users.click(MyAccountTest.myAccount().findViewById(button));
        return TestApp.nextActivity(screen);
    }

    /** A profile change made earlier (by another device or app version), through the app's update service. */
    private static void serverHas(String... keyValues) throws Exception {
        // keyValues is read in pairs, each key at an even index with its value right after it.
        // serverHas("a", "1", "b", "2") therefore puts a=1 and b=2, while an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        JSONObject p = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous Handler record the reply, because an inner class
        // can only capture effectively final locals.
        int[] reply = {0};
        // The handler is bound to the main looper, so handleMessage runs there. The update is sent
        // for the card number LocalDb currently holds, wrapped under updateParameters.
        UpdateProfileWebService.requestUpdate(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what;
            }
        }, RuntimeEnvironment.getApplication(), LocalDb.getCardNumber(), new JSONObject().put("updateParameters", p));
        // waitFor polls until the handler has stored a non-zero what. That value must equal 100,
        // or the test fails here before going on.
        assertEquals(100, (int) TestApp.waitFor(() -> reply[0] != 0 ? reply[0] : null));
    }

    /** The dialog on screen that has this control. */
    private static Dialog shownWith(int id) {
        // The isShowing check skips dialogs in the shown list that have since closed. Returning
        // null when no dialog has the control lets waitFor keep polling.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Fills in the name, the address and the given phone, taps save and returns the form without
     * waiting. The caller then either waits for the form to finish or checks an alert for a
     * refused number.
     */
    private static MyAccountContactInformationReskin fillContactInfo(String phone) {
        MyAccountContactInformationReskin form = fromMyAccount(R.id.my_account_contact_info_btn, MyAccountContactInformationReskin.class);
        Users.type(form, R.id.name_edit_text, "Lee");
        Users.type(form, R.id.last_name_edit_text, "Moreno");
        Users.type(form, R.id.st_address_edit_text, "421 Main St");
        Users.type(form, R.id.city_edit_text, "Minneapolis");
        Users.type(form, R.id.zip_edit_text, "55401");
        Users.type(form, R.id.mobile_phone_edit, phone);
        Users.click(form, R.id.my_account_save_btn);
        return form;
    }

    @Test
    public void contactDetailsAreSavedAndKeptAcrossARestart() throws Exception {
        Users.signedIn("c3");
        MyAccountContactInformationReskin form = fillContactInfo("6125550177");
        TestApp.waitFor(form::isFinishing);
        Users.reload();
        assertEquals("421 Main St", LocalDb.getaddress());
        // Non-digits are stripped before the comparison, so a stored format such as (612) 555-0177
        // still equals 6125550177.
        assertEquals("6125550177", LocalDb.getMobilePhone().replaceAll("\\D", ""));
        Users.home(0); // the banner's settings are saved again
        ((LocalDb) RuntimeEnvironment.getApplication()).onCreate(); // the app started again reads what it kept
        assertEquals("421 Main St", LocalDb.getaddress());
    }

    @Test
    public void phoneNumberOfAnotherAccountIsRefused() throws Exception {
        Users.signedIn("c3x");
        MyAccountContactInformationReskin form = fillContactInfo("6125550101"); // the seeded account's
        // The refusal appears as an alert whose text is the phone_no_in_use string, and the form
        // stays open.
        assertEquals(form.getString(R.string.phone_no_in_use), shadowOf(TestApp.alert()).getMessage().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void signedInUserWithoutAPhoneIsAskedForOneAtLaunch() throws Exception {
        Users.signedIn("a7");
        LocusActivity.newSignUp = false; // a later start, not the one right after signing up
        TestApp.launch();
        // Polls until a showing dialog contains addPhone. Tapping that control must start the
        // contact screen with its phone field visible.
        Dialog prompt = TestApp.waitFor(() -> shownWith(R.id.addPhone));
        Users.click(prompt.findViewById(R.id.addPhone));
        MyAccountContactInformationReskin form = TestApp.nextActivity(MyAccountContactInformationReskin.class);
        assertTrue(form.findViewById(R.id.mobile_phone_edit).isShown());
    }

    @Test
    public void emailOffersAreTurnedOnWithACheckedAddress() throws Exception {
        String email = Users.signedIn("c4");
        CommunicationPrefActivity prefs = fromMyAccount(R.id.my_account_comm_pref_btn, CommunicationPrefActivity.class);
        // The e-mail box is checked and the preferred address filled in before save. After the
        // screen finishes, the reload shows whether the subscription flag was stored.
        Users.click(prefs, R.id.chk_email);
        Users.type(prefs, R.id.preferred_email, email);
        Users.click(prefs, R.id.btnSave);
        TestApp.waitFor(prefs::isFinishing);
        Users.reload();
        assertTrue(LocalDb.isEmailSubscribed());
    }

    @Test
    public void directMailNeedsAMailingAddressWhichIsEditedThere() throws Exception {
        Users.signedIn("c4x");
        CommunicationPrefActivity prefs = fromMyAccount(R.id.my_account_comm_pref_btn, CommunicationPrefActivity.class);
        Users.click(prefs, R.id.chk_directmail);
        Users.click(prefs, R.id.btnSave); // no address yet
        // The first save, with direct mail on and no address, must raise a dialog. Dismissing it
        // leaves the preferences screen open, so the address link can be tapped next.
        Dialog noAddress = TestApp.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(noAddress.isShowing());
        noAddress.dismiss();
        // preferred_dir_mail opens the address editor. Its save writes the address and state that
        // LocalDb reads back after the reload.
        Users.click(prefs, R.id.preferred_dir_mail);
        CommPrefEditAddressActivity address = TestApp.nextActivity(CommPrefEditAddressActivity.class);
        Users.type(address, R.id.name_edit_text, "Lee Moreno");
        Users.type(address, R.id.st_address_edit_text, "421 Main St");
        Users.type(address, R.id.city_edit_text, "Minneapolis");
        android.widget.Spinner state = address.findViewById(R.id.state_select_spinner);
        state.setSelection(24); // Minnesota
        Users.type(address, R.id.zip_edit_text, "55401");
        Users.click(address, R.id.my_account_save_btn);
        TestApp.waitFor(address::isFinishing);
        Users.reload();
        assertEquals("421 Main St", LocalDb.getaddress());
        // The chosen state is stored as its two-letter code, MN.
        assertEquals("MN", LocalDb.getState());
    }

    @Test
    public void cardScreenShowsTheCardAndRemovesIt() throws Exception {
        Users.signedIn("c5");
        serverHas("loyaltyCardPreferenceEnum", "GETONE", "lastName", "Moreno"); // a card was issued
        Users.reload();
        String card = LocalDb.getCardNumber();
        // The card number captured after the reload is the value the card screen must show.
        MyAccountViewCardActivity view = fromMyAccount(R.id.my_cub_rewards_btn, MyAccountViewCardActivity.class);
        assertEquals(card, ((TextView) view.findViewById(R.id.cardNumber)).getText().toString());
        Users.click(view, R.id.action_edit);
        // Tapping edit raises a confirmation. Its negative button removes the card, after which
        // the number field switches to the add/request text.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Remove"
        TestApp.waitFor(() -> "ADD/REQUEST A CARD".equals(((TextView) view.findViewById(R.id.cardNumber)).getText().toString()));
        Users.reload();
        // After the reload the preference reads NO and the digital ID is empty, so the removal
        // reached the data the app loads back.
        assertEquals("NO", LocalDb.getLoyaltyCardPreference());
        assertEquals("", LocalDb.getLoggedInDigitalID());
    }

    @Test
    public void updatedPrivacyPolicyAndTermsAreAccepted() throws Exception {
        Users.signedIn("a5");
        serverHas("privacyPolicyVersionAccepted", "1", "termsOfUseVersionAccepted", "1"); // accepted before version 2
        Users.reload();
        TestApp.launch(); // the splash loads the banner's current versions (2)
        // The popup is found by its OK button, and the privacy-policy link in it must be visible.
        Dialog popup = TestApp.waitFor(() -> shownWith(R.id.button_ok));
        assertTrue(popup.findViewById(R.id.privacyPolicyLink).isShown());
        Users.click(popup.findViewById(R.id.button_ok));
        assertFalse(popup.isShowing());
        // Tapping OK stores version 2 locally at once. TestApp.settle then runs before the reload,
        // and the value still being 2 afterwards shows that the acceptance outlasted a reload, not
        // only the local write.
        assertEquals("2", LocalDb.getAcceptedPrivacyPolicyVerNo());
        assertEquals("2", LocalDb.getAcceptedTermsOfUseVerNo());
        TestApp.settle();
        Users.reload();
        assertEquals("2", LocalDb.getAcceptedPrivacyPolicyVerNo());
    }
}
