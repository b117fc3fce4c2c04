/*
 * Drives the sign-up screen under Robolectric against a local backend that is started once per
 * class. Each test reaches the form from the sign-in screen through fillSignUp, types an e-mail
 * and password, and then checks the button and the app's stored login. A fresh e-mail goes through
 * to the card-preference screen and is signed in. An address the backend already holds shows a
 * dialog and keeps the screen open. An undeliverable or malformed address leaves the button
 * disabled.
 */
package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B3 create an account (the e-mail check first), and the sign-up form's mistakes. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @BeforeClass
    public static void backend() {
        // Runs before any test, because fillSignUp and the e-mail check both talk to the backend.
        TestApp.startBackend();
    }

    /** Sign in, then "Sign up"; the e-mail and password typed, the e-mail checked when the user moves on. */
    static SignUpActivity fillSignUp(String email, String password) {
        SignInActivity signIn = SignInTest.openSignIn();
        Users.click(signIn, R.id.sign_up_text);
        SignUpActivity signUp = TestApp.nextActivity(SignUpActivity.class);
        Users.type(signUp, R.id.signup_username_email, email);
        Users.type(signUp, R.id.sign_in_password_edit, password);
        // Lets queued work such as the e-mail check run, so callers see the button state it leaves
        // behind.
        TestApp.settle();
        return signUp;
    }

    @Test
    public void newAccountIsCreatedAndGoesOnToTheCardPreference() {
        // The modulo keeps the suffix to at most six digits, and the nanosecond clock makes it
        // unlikely to reuse an address already signed up in this run, which would send the test
        // down the existing-account path.
        String email = "b3." + System.nanoTime() % 1000000 + "@example.com";
        SignUpActivity signUp = fillSignUp(email, Users.PASSWORD);
        assertTrue(signUp.findViewById(R.id.sign_up_btn).isEnabled());
        Users.click(signUp, R.id.sign_up_btn);
        // The sign-up reply arrives asynchronously, and the finishing screen shows it succeeded
        // before the next activity is read.
        TestApp.waitFor(signUp::isFinishing);
        SignUpCardPrefActivity pref = TestApp.nextActivity(SignUpCardPrefActivity.class);
        assertTrue(pref.getIntent().getBooleanExtra("fromSignUp", false));
        assertTrue(LocalDb.isLoggedIn());
        assertEquals(email, LocalDb.getUserName());
    }

    @Test
    public void existingAccountShowsThePreExistingAccountDialog() throws Exception {
        // Users.create registers the address first, so the sign-up below meets an existing
        // account.
        SignUpActivity signUp = fillSignUp(Users.create("b3x"), Users.PASSWORD);
        Users.click(signUp, R.id.sign_up_btn);
        TestApp.waitFor(() -> signUp.findViewById(R.id.sign_up_btn).isShown()); // the reply came
        Users.dialogSays(signUp.getString(R.string.lbl_our_system_is_not_available_right_now_pl));
        // Unlike the success path, the screen is not finished.
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void undeliverableEmailIsRefusedByTheEmailCheck() {
        SignUpActivity signUp = fillSignUp("nobody@mail.invalid", Users.PASSWORD);
        TestApp.waitFor(() -> !signUp.findViewById(R.id.sign_up_btn).isEnabled()); // the check's answer disables it
        assertTrue(signUp.findViewById(R.id.sign_up_btn).isShown());
        assertFalse(LocalDb.isLoggedIn());
    }

    @Test
    public void malformedEmailKeepsTheButtonDisabled() {
        SignUpActivity signUp = fillSignUp("pat.larsen@", Users.PASSWORD);
        // Checked straight after fillSignUp's settle, with no wait.
        assertFalse(signUp.findViewById(R.id.sign_up_btn).isEnabled());
    }
}
