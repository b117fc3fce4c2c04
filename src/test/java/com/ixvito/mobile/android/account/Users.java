package com.ixvito.mobile.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test support: a fresh account of one's own on the stand-in server (as made by an earlier sign-up), and typing into a field. */
final class Users {
    static final String PASSWORD = "Secret_123";
    private static int next;

    private Users() {
    }

    /** A new e-mail account (no card, no store) on the stand-in server; returns its e-mail. */
    static synchronized String create(String tag) throws Exception {
        TestApp.startBackend();
        String email = tag + "." + System.nanoTime() % 1000000 + "." + next++ + "@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixvito.url") + "/rest/account/signup/NATIVE").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", IxvitoConstants.GUID);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"emailAddress\":\"" + email + "\",\"bannerId\":7}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        return email;
    }

    /** As after an earlier sign-in: a new account, signed in through the app's login service, its profile kept. */
    static String signedIn(String tag) throws Exception {
        String email = create(tag);
        signIn(email, PASSWORD);
        return email;
    }

    /** The account as the server now has it (signed in again). */
    static void reload() {
        signIn(LocalDb.getUserName(), PASSWORD);
    }

    static void signIn(String user, String password) {
        TestApp.storeAccount(user, password);
        int[] reply = {0};
        Handler done = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what;
            }
        };
        LoginWebService.requestLogin(done, RuntimeEnvironment.getApplication(), user, password, LoginTypeEnum.NATIVE);
        assertEquals(121, (int) TestApp.waitFor(() -> reply[0] != 0 ? reply[0] : null)); // the profile is kept
    }

    /** Taps a control the user can see and use. */
    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void click(View v) {
        assertTrue("not shown", v.isShown());
        assertTrue("disabled", v.isEnabled());
        v.performClick();
    }

    /** The dialog on screen that shows this text. */
    static Dialog dialogSays(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && says(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        throw new AssertionError("no dialog says " + text);
    }

    private static boolean says(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (says(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the hub at a page (as {@link TestApp#home}) with storage already allowed, so no permission request comes first. */
    static LocusActivity home(int loadFragment) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestApp.home(loadFragment);
    }

    /** Types into a field of the screen, as the user does. */
    static void type(Activity screen, int field, String text) {
        EditText e = screen.findViewById(field);
        e.requestFocus();
        e.setText(text);
    }
}
