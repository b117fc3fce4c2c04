/*
 * Drives the My Account page of a signed-in user under Robolectric, against the test backend that
 * backend() starts once per class, and checks both the widgets and what LocalDb kept. myAccount
 * opens the page through Users.home and returns its view. The name and e-mail tests go through
 * saveNameAndEmail, which blocks until the saving dialog closes. The password tests go through
 * changePassword, which fills the separate ChangePasswordActivity. Each test first signs in under
 * its own tag.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.MyAccountFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragmentLoggedOut;
import com.ixvito.mobile.android.myaccount.ChangePasswordActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B5 sign out, C1 edit name and e-mail, C2 change the password: from My Account. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * Runs once, before any test in the class, so every sign-in and save call below goes to a
     * backend that has already been started.
     */
    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    /** The menu's My Account page while signed in. */
    static View myAccount() {
        LocusActivity hub = Users.home(13);
        MyAccountFragment page = (MyAccountFragment) TestApp.page(hub);
        return page.getView();
    }

    /**
     * Focuses the field before setting its text, so focus and text-change handling on the page run
     * as they would for a user typing. setText replaces whatever the field held instead of
     * appending to it.
     */
    private static void type(View page, int field, String text) {
        EditText e = page.findViewById(field);
        e.requestFocus();
        e.setText(text);
    }

    /** Edits the name and e-mail and taps save; returns once the saving dialog is gone. */
    private static void saveNameAndEmail(View page, String names, String email) {
        type(page, R.id.users_names, names);
        type(page, R.id.user_email, email);
        Users.click(page.findViewById(R.id.save_edit_btn));
        // The latest dialog is taken right after the click. The wait then polls until that dialog
        // is hidden, so the caller's assertions run only after it closes.
        Dialog saving = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !saving.isShowing());
    }

    @Test
    public void newNameAndEmailAreSavedToTheAccount() throws Exception {
        Users.signedIn("c1");
        // nanoTime modulo 1000000 keeps at most six digits; for example, 1234567891234 % 1000000 =
        // 891234 gives a local part ending in 891234. Repeated runs against the same backend are
        // then unlikely to pick an address that is already taken.
        String email = "c1.new." + System.nanoTime() % 1000000 + "@example.com";
        saveNameAndEmail(myAccount(), "Robin Moreno", email);
        // This first check reads LocalDb straight after the save, before any new sign-in. The
        // checks that follow come after signing in again with the new address.
        assertEquals("Robin", LocalDb.getFirstName());
        Users.signIn(email, Users.PASSWORD); // the new e-mail opens the account, which holds the new name
        assertEquals("Robin", LocalDb.getFirstName());
        assertEquals("Moreno", LocalDb.getLastName());
        assertEquals(email, LocalDb.getEmailId());
        assertEquals(email, ((EditText) myAccount().findViewById(R.id.user_email)).getText().toString());
    }

    @Test
    public void emailOfAnotherAccountIsRefusedWithAnError() throws Exception {
        String other = Users.create("c1x");
        Users.signedIn("c1y");
        saveNameAndEmail(myAccount(), "Robin Moreno", other);
        // Waits until a toast text is available, so the assertion does not run before the refused
        // save's reply has been handled.
        TestApp.waitFor(ShadowToast::getTextOfLatestToast);
        assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameWithoutALastNameIsFlaggedAndNothingIsSaved() throws Exception {
        Users.signedIn("c1z");
        View page = myAccount();
        type(page, R.id.users_names, "Robin"); // the field takes first and last name
        Users.click(page.findViewById(R.id.save_edit_btn));
        assertTrue(page.findViewById(R.id.firstname_req_notice).isShown());
        assertTrue(page.findViewById(R.id.save_edit_btn).isShown()); // still editing: nothing sent
        // The test expects an empty string, not null, for a first name that was never saved.
        assertEquals("", LocalDb.getFirstName());
    }

    @Test
    public void signOutClearsTheAccountAndShowsTheSignedOutHome() throws Exception {
        Users.signedIn("b5");
        // Sign-out is checked three ways: the logged-in flag is cleared, the stored password is
        // null, and the next activity is a LocusActivity whose page is the signed-out landing
        // fragment.
        Users.click(myAccount().findViewById(R.id.my_account_signout_btn));
        assertFalse(LocalDb.isLoggedIn());
        assertEquals(null, LocalDb.getPassword());
        LocusActivity home = TestApp.nextActivity(LocusActivity.class);
        assertTrue(TestApp.page(home) instanceof LandingPageFragmentLoggedOut);
    }

    /**
     * Fills the old and new password, taps save and returns the screen without waiting. Each
     * caller then waits for its own outcome: the screen finishing on success, or an alert on
     * refusal.
     */
    private static ChangePasswordActivity changePassword(String oldPassword, String newPassword) {
        Users.click(myAccount().findViewById(R.id.change_password_btn));
        ChangePasswordActivity screen = TestApp.nextActivity(ChangePasswordActivity.class);
        Users.type(screen, R.id.edtOldPassword, oldPassword);
        Users.type(screen, R.id.edtNewPassword, newPassword);
        Users.click(screen, R.id.saveNewPasswordBtn);
        return screen;
    }

    @Test
    public void passwordIsChangedOnTheServerAndKept() throws Exception {
        String email = Users.signedIn("c2");
        ChangePasswordActivity screen = changePassword(Users.PASSWORD, "Newer_456");
        // Waiting for the screen to finish puts the LocalDb check after the change has completed.
        // Signing in again with the new password then shows that the server holds it, not just the
        // local copy.
        TestApp.waitFor(screen::isFinishing);
        assertEquals("Newer_456", LocalDb.getPassword());
        Users.signIn(email, "Newer_456");
        assertEquals(email, LocalDb.getUserName());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        Users.signedIn("c2x");
        ChangePasswordActivity screen = changePassword("Wrong_999", "Newer_456");
        assertEquals("Incorrect old password", shadowMessage());
        assertFalse(screen.isFinishing());
        // LocalDb must still hold the original password, so a refused change leaves the stored
        // credentials untouched.
        assertEquals(Users.PASSWORD, LocalDb.getPassword());
    }

    /**
     * Reads the message of the alert that TestApp.alert returns, through its Robolectric shadow.
     * Tests that expect an error alert use it.
     */
    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(TestApp.alert()).getMessage().toString();
    }
}
