/*
 * Exercises signing in by e-mail and password against the test backend, which is started once
 * before any test. openSignIn reaches the sign-in screen by opening My Account while signed out.
 * Each test creates its own account by tag, works the form, waits for the screen to finish or for
 * a reply, and then checks LocalDb and the next started activity. The forgotten-password flow and
 * the cardless-ID step reached from rewards are covered as well.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup.SignUpAddCardLessIdActivity;
import com.ixvito.mobile.android.signup_signin.ForgotPasswordActivity;
import com.ixvito.mobile.android.signup_signin.ForgotPasswordConfirmationActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** B1 sign in with e-mail and password, and its error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend(); // before the app reads its backend setting
    }

    /** My Account while signed out opens the sign-in screen. */
    static SignInActivity openSignIn() {
        // Signed out, the same call that myAccount uses for My Account starts SignInActivity
        // instead, which nextActivity returns.
        Users.home(13);
        return TestApp.nextActivity(SignInActivity.class);
    }

    @Test
    public void signInWithEmailAndPasswordLoadsTheProfileAndOpensHome() throws Exception {
        String email = Users.create("b1");
        SignInActivity signIn = openSignIn();
        Users.type(signIn, R.id.signin_username_email, email);
        Users.type(signIn, R.id.sign_in_password_edit, Users.PASSWORD);
        // With both fields filled the button is enabled. Clearing the e-mail and taking the focus
        // away disables it, and refilling both enables it again; the wait below gives that time to
        // happen.
        assertTrue(signIn.findViewById(R.id.sign_in_btn).isEnabled());
        Users.type(signIn, R.id.signin_username_email, ""); // cleared, then left
        signIn.findViewById(R.id.signin_username_email).clearFocus();
        assertFalse(signIn.findViewById(R.id.sign_in_btn).isEnabled());
        Users.type(signIn, R.id.signin_username_email, email);
        Users.type(signIn, R.id.sign_in_password_edit, Users.PASSWORD);
        TestApp.waitFor(() -> signIn.findViewById(R.id.sign_in_btn).isEnabled());
        Users.click(signIn, R.id.sign_in_btn);
        // Once the screen finishes, the login flag, user name and password are read from LocalDb,
        // and the activity it started must be LocusActivity.
        TestApp.waitFor(signIn::isFinishing);
        assertTrue(LocalDb.isLoggedIn());
        assertEquals(email, LocalDb.getUserName());
        assertEquals(Users.PASSWORD, LocalDb.getPassword());
        assertEquals(LocusActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordSendsAResetForAKnownEmailOnly() throws Exception {
        String email = Users.create("b4");
        Users.click(openSignIn(), R.id.pass_remind_icn);
        ForgotPasswordActivity forgot = TestApp.nextActivity(ForgotPasswordActivity.class);
        Users.type(forgot, R.id.forgot_email_address, "pat.larsen@"); // a slip: no domain
        Users.click(forgot, R.id.get_my_pass);
        // The invalid-e-mail notice is checked straight away, with no wait. The second tap uses
        // the real address and must start the confirmation screen.
        assertTrue(forgot.findViewById(R.id.email_invalid_notice).isShown());
        Users.type(forgot, R.id.forgot_email_address, email);
        Users.click(forgot, R.id.get_my_pass);
        TestApp.waitFor(() -> shadowOf(forgot).peekNextStartedActivity());
        ForgotPasswordConfirmationActivity sent = TestApp.nextActivity(ForgotPasswordConfirmationActivity.class);
        // CALL_PHONE is granted before the tap. The wait makes sure the number text is non-empty
        // before clicking, and the started intent's data must be the tel: URI of that number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TextView call = sent.findViewById(R.id.call_cub_text);
        TestApp.waitFor(() -> call.getText().length() > 0);
        call.performClick(); // dials the number it shows
        assertEquals("tel:(555) 010-0100", shadowOf(sent).getNextStartedActivity().getData().toString());
    }

    @Test
    public void cardlessIdAskedForAtSignInIsAddedAndOpensRewards() throws Exception {
        String email = Users.create("b10");
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra("navigatedFrom", "rewards").putExtra("navigateTo", "navmenu"); // as SignUpAddCardLessIdActivity sends it
        // setup() brings the screen up with the dialog already open, so the dialog is dismissed
        // before the form is used.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, asked).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the id was taken by another account
        Users.type(signIn, R.id.signin_username_email, email);
        Users.type(signIn, R.id.sign_in_password_edit, Users.PASSWORD);
        Users.click(signIn, R.id.sign_in_btn);
        TestApp.waitFor(signIn::isFinishing);
        SignUpAddCardLessIdActivity addId = TestApp.nextActivity(SignUpAddCardLessIdActivity.class);
        Users.type(addId, R.id.twCardNum, "612555019"); // a slip: one digit short
        Users.click(addId, R.id.btn_save);
        // A rejected ID is marked by the field's tag being set to error, and the screen stays. The
        // nine-digit entry fails; the eleven-digit one that follows passes.
        assertEquals("error", addId.findViewById(R.id.twCardNum).getTag());
        Users.type(addId, R.id.twCardNum, "61255501990");
        Users.click(addId, R.id.btn_save);
        TestApp.waitFor(() -> shadowOf(addId).peekNextStartedActivity());
        Intent next = shadowOf(addId).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("loadFragment", 0)); // on to My Rewards
        // LocalDb then holds the accepted eleven-digit ID.
        assertEquals("61255501990", LocalDb.getCardLessId());
    }

    @Test
    public void wrongPasswordShowsTheAccountNotFoundDialogAndStaysSignedOut() throws Exception {
        String email = Users.create("b1x");
        SignInActivity signIn = openSignIn();
        Users.type(signIn, R.id.signin_username_email, email);
        Users.type(signIn, R.id.sign_in_password_edit, "Wrong_pass1");
        Users.click(signIn, R.id.sign_in_btn);
        TestApp.waitFor(() -> signIn.findViewById(R.id.sign_in_btn).isShown()); // the reply came
        // Users.dialogSays is given the string resource for wrong credentials. After that the user
        // is still signed out and the sign-in screen stays open.
        Users.dialogSays(signIn.getString(R.string.lbl_the_email_username_or_password_you_enter));
        assertFalse(LocalDb.isLoggedIn());
        assertFalse(signIn.isFinishing());
    }
}
