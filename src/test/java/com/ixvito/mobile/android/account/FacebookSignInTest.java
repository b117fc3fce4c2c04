package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import com.facebook.FacebookActivity;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B2 sign in with Facebook. The real Facebook SDK runs up to its own login screen; from its Graph callback on,
 * the screen does what these tests do: LoginWebService with the Facebook id and the password "null", replying to
 * the screen's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    private static Handler handlerOf(Object screen) throws Exception {
        Field f = screen.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        return (Handler) f.get(screen);
    }

    @Test
    public void newFacebookUserGetsAnAccountAndGoesOnThroughSignUp() throws Exception {
        SignInActivity signIn = SignInTest.openSignIn();
        Users.click(signIn, R.id.sign_up_text);
        SignUpActivity signUp = TestApp.nextActivity(SignUpActivity.class);
        Users.click(signUp, R.id.fb_btn);
        assertEquals(FacebookActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        String facebookId = "10" + System.nanoTime();
        LoginWebService.requestLogin(handlerOf(signUp), signUp, facebookId, "null", LoginTypeEnum.FACEBOOK);
        TestApp.waitFor(signUp::isFinishing);
        TestApp.nextActivity(SignUpCardPrefActivity.class);
        assertTrue(LocalDb.isFacebookUser());
        assertEquals(facebookId, LocalDb.getUserName());
    }

    @Test
    public void facebookUserIsSignedInAgainAtLaunch() throws Exception {
        String facebookId = "11" + System.nanoTime();
        SignInActivity signIn = SignInTest.openSignIn();
        Users.click(signIn, R.id.fb_btn);
        LoginWebService.requestLogin(handlerOf(signIn), signIn, facebookId, "null", LoginTypeEnum.FACEBOOK);
        TestApp.waitFor(signIn::isFinishing);
        assertTrue(LocalDb.isLoggedIn());
        LocalDb.setCustomerAuthId(null); // not kept across a restart
        TestApp.launch();
        TestApp.waitFor(() -> LocalDb.getCustomerAuthId() != null);
        assertEquals(facebookId, LocalDb.getUserName());
    }
}
