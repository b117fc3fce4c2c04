package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B2 sign in with Facebook. The real Facebook SDK runs: its login screen's success result is handed to the
 * app's screen as that login screen would, and the screen's own Graph "me" request reaches the stand-in
 * server, which answers with the Facebook user signed in there.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    @After
    public void logOutOfTheSdk() {
        LoginManager.getInstance().logOut(); // the SDK keeps its user in statics, which outlive the test's app
    }

    /** A new Facebook user, signed in at Facebook (the stand-in server's Graph "me"); returns their id. */
    private static String facebookUser(String name) throws Exception {
        String id = "10" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixvito.url") + "/graph/me").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"email\":\"fb" + id + "@example.com\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return id;
    }

    /** Taps the screen's Facebook button and hands it the SDK login screen's success result for that user. */
    private static void logInWithFacebook(Activity screen, String facebookId) throws Exception {
        Users.click(screen, R.id.fb_btn);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token" + facebookId, screen.getString(R.string.facebook_app_id), facebookId,
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.WEB_VIEW, null, new Date(), null);
        Method success = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        success.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) success.invoke(null, request, token));
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, result);
    }

    @Test
    public void newFacebookUserGetsAnAccountAndGoesOnThroughSignUp() throws Exception {
        String facebookId = facebookUser("Avery Quinn");
        SignInActivity signIn = SignInTest.openSignIn();
        Users.click(signIn, R.id.sign_up_text);
        SignUpActivity signUp = TestApp.nextActivity(SignUpActivity.class);
        logInWithFacebook(signUp, facebookId);
        TestApp.waitFor(signUp::isFinishing);
        TestApp.nextActivity(SignUpCardPrefActivity.class);
        assertTrue(LocalDb.isFacebookUser());
        assertEquals(facebookId, LocalDb.getUserName());
    }

    @Test
    public void facebookUserLandsOnHomeWithTheirFirstNameAndIsSignedInAgain() throws Exception {
        String facebookId = facebookUser("Robin Hale");
        SignInActivity signIn = SignInTest.openSignIn();
        logInWithFacebook(signIn, facebookId);
        TestApp.waitFor(signIn::isFinishing);
        LocusActivity home = TestApp.nextActivity(LocusActivity.class);
        assertEquals("Robin", ((TextView) TestApp.page(home).getView().findViewById(R.id.username_text)).getText().toString());
        assertTrue(LocalDb.isFacebookUser());
        String account = LocalDb.getCustomerAuthId();
        Users.click(MyAccountTest.myAccount().findViewById(R.id.my_account_signout_btn));
        SignInActivity again = SignInTest.openSignIn();
        logInWithFacebook(again, facebookId);
        TestApp.waitFor(again::isFinishing);
        assertEquals(account, LocalDb.getCustomerAuthId()); // the server kept the account
        assertEquals(facebookId, LocalDb.getUserName());
        LocalDb.setCustomerAuthId(null); // not kept across a restart
        TestApp.launch();
        TestApp.waitFor(() -> LocalDb.getCustomerAuthId() != null);
        assertEquals(account, LocalDb.getCustomerAuthId());
    }
}
