package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.newaccountservices.ResetPasswordService;
import com.ixvito.mobile.android.newaccountservices.SignUpWebService;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.signup_signin.ValidationHelper;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs rest on: ValidationHelper's e-mail, password and phone rules, and the reply code each service sends its screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void backend() {
        TestApp.startBackend();
    }

    @Test
    public void emailPasswordAndPhoneRules() {
        ValidationHelper v = new ValidationHelper(Robolectric.buildActivity(Activity.class).get());
        // 1 blank, 2 valid, 3 invalid
        assertEquals(1, v.validateEmailLocalInput(""));
        assertEquals(2, v.validateEmailLocalInput("pat.larsen@example.com"));
        assertEquals(3, v.validateEmailLocalInput("pat.larsen@"));
        assertEquals(3, v.validateEmailLocalInput("pat larsen@example.com"));
        assertEquals(2, v.validateEmailOrUsername("pat_larsen")); // a user name
        assertEquals(3, v.validateEmailOrUsername("pat larsen"));
        assertEquals(1, v.validatePassword(""));
        assertEquals(2, v.validatePassword("abc_12"));
        assertEquals(3, v.validatePassword("abc12")); // too short
        assertEquals(3, v.validatePassword("Cub2024!")); // '!' is not accepted
        assertEquals(3, v.validatePassword("abcdefghij0123456789xy")); // 22: too long
        assertEquals(2, v.validatePhoneNumber("(612) 555-0101"));
        assertEquals(2, v.validatePhoneNumber("612 555 0101"));
        assertEquals(3, v.validatePhoneNumber("555-0101"));
        assertEquals(2, v.validateMobileNumber("6125550101"));
        assertEquals(4, v.validateMobileNumber("612-555-0101")); // valid, with separators
        assertEquals(3, v.validateMobileNumber("1 612-555-0101"));
        assertEquals(2, v.validateZipCode("55401"));
        assertEquals(3, v.validateZipCode("55401-1234"));
    }

    /** Runs a service call and returns the first message it sends its screen's handler. */
    private static Message reply(Consumer<Handler> call) {
        Message[] got = {null};
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (got[0] == null) {
                    got[0] = Message.obtain(msg);
                }
            }
        };
        call.accept(h);
        return TestApp.waitFor(() -> got[0]);
    }

    @Test
    public void loginRepliesNotFoundOrDenied() throws Exception {
        String email = Users.create("codes");
        assertEquals(44, reply(h -> LoginWebService.requestLogin(h, RuntimeEnvironment.getApplication(), email, "Wrong_pass1", LoginTypeEnum.NATIVE)).what);
        assertEquals(44, reply(h -> LoginWebService.requestLogin(h, RuntimeEnvironment.getApplication(), "nobody@example.com", Users.PASSWORD, LoginTypeEnum.NATIVE)).what);
        String guid = IxvitoConstants.GUID;
        IxvitoConstants.GUID = "retired-app-key"; // the server no longer knows the app
        try {
            assertEquals(46, reply(h -> LoginWebService.requestLogin(h, RuntimeEnvironment.getApplication(), email, Users.PASSWORD, LoginTypeEnum.NATIVE)).what);
        } finally {
            IxvitoConstants.GUID = guid;
        }
        assertEquals(121, reply(h -> LoginWebService.requestLogin(h, RuntimeEnvironment.getApplication(), email, Users.PASSWORD, LoginTypeEnum.NATIVE)).what);
    }

    @Test
    public void signUpRepliesExistingOrFailed() throws Exception {
        String email = Users.create("codes2");
        assertEquals(51, reply(h -> SignUpWebService.requestCreateProfile(h, RuntimeEnvironment.getApplication(), email, Users.PASSWORD, LoginTypeEnum.NATIVE)).what);
        assertEquals(47, reply(h -> SignUpWebService.requestCreateProfile(h, RuntimeEnvironment.getApplication(), "x" + email, "abc", LoginTypeEnum.NATIVE)).what);
    }

    @Test
    public void profileUpdateRepliesPhoneInUseOrTheServersMessage() throws Exception {
        Users.signedIn("codes3");
        Message phone = reply(h -> UpdateProfileWebService.requestUpdate(h, RuntimeEnvironment.getApplication(), LocalDb.getCardNumber(),
                update("mobilePhone", "6125550101"))); // the seeded account's phone
        assertEquals(954, phone.what);
        Message store = reply(h -> UpdateProfileWebService.requestUpdate(h, RuntimeEnvironment.getApplication(), LocalDb.getCardNumber(), update("storeId", "999")));
        assertEquals(301, store.what);
        assertEquals("Store 999 was not found", store.getData().getString("faultMsg"));
        assertEquals(100, reply(h -> UpdateProfileWebService.requestUpdate(h, RuntimeEnvironment.getApplication(), LocalDb.getCardNumber(), update("storeId", "1602"))).what);
        assertEquals(1602, LocalDb.getStoreId());
    }

    @Test
    public void passwordResetRepliesSentOrUnknown() throws Exception {
        String email = Users.create("codes4");
        assertEquals(102, reply(h -> ResetPasswordService.requestPasswordReset(h, RuntimeEnvironment.getApplication(), "LOST_PASSWORD", email)).what);
        assertEquals(47, reply(h -> ResetPasswordService.requestPasswordReset(h, RuntimeEnvironment.getApplication(), "LOST_PASSWORD", "nobody@example.com")).what);
    }

    private static JSONObject update(String key, String value) {
        try {
            return new JSONObject().put("updateParameters", new JSONObject().put(key, value));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
