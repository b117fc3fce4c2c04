/*
 * Exercises push notifications under Robolectric in two ways. Some tests drive registration
 * through PushService or PushRegistration, which store the device id, token, notification status
 * and OS version in LocalDb. Others feed a GCM payload through the app's receiver and
 * GcmMessageHandler and inspect the Notification that gets posted. The helpers share the shadow
 * application's queue of started services: started() takes intents off that queue. receive()
 * relies on the handler's intent being queued right after its broadcast. serverRecord asks the
 * server directly, outside the app, to check what it stored.
 */
package com.ixvito.mobile.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.push.GcmMessageHandler;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.push.PushService;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration and sync with the stand-in server, and a received notification's routes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application that every test and helper sends broadcasts to, reads system
     * services from and polls for started services; JUnit builds a new instance of this class for
     * each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        // Runs before every test, so each test begins with the backend that TestApp provides
        // already running.
        TestApp.startBackend();
    }

    @Test
    public void firstLaunchRegistersWithGcmThenTheServer() {
        TestApp.launch();
        // Robolectric does not run started services by itself, so the Intent the launch queued is
        // fed to a built PushService and one onStartCommand is run with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
        // Registration completes asynchronously, so the test polls until LocalDb holds a positive
        // device id before checking the other stored values.
        TestApp.waitFor(() -> LocalDb.getGCMdeviceID() > 0);
        assertFalse(TextUtils.isEmpty(LocalDb.getGCMregistrationID()));
        // A fresh Robolectric device has notifications enabled, so the stored status is ACTIVE,
        // unlike the next test where they are switched off.
        assertEquals("ACTIVE", LocalDb.getNotificationsEnabled());
        assertEquals(Build.VERSION.RELEASE, LocalDb.getDeviceOSVersion());
    }

    @Test
    public void laterLaunchesSyncPushStatusLoginAndOsVersion() throws Exception {
        // Registering directly here, not through a launch, means the later launch finds a device
        // id already stored.
        new PushRegistration(app, PushRegistration.Operation.REGISTER).execute();
        TestApp.waitFor(() -> LocalDb.getGCMdeviceID() > 0);
        TestApp.storeAccount("pat.larsen@example.com", "Cub2024!");
        // Switching notifications off in the shadow NotificationManager before the launch is what
        // makes the stored status become INACTIVE.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        TestApp.launch();
        TestApp.waitFor(() -> "INACTIVE".equals(LocalDb.getNotificationsEnabled()));
        // No PushService start is queued, because with a device id already stored the launch does
        // not register again.
        assertNull("registered already", started(PushService.class));
        // Posting the stored token again returns the server's record, whose loginId shows the sync
        // also sent the signed-in account.
        assertEquals("pat.larsen@example.com", serverRecord(LocalDb.getGCMregistrationID()).getString("loginId"));

        // An older stored OS version gives the next launch a difference to report; the wait ends
        // once LocalDb holds the device's real Build.VERSION.RELEASE again.
        LocalDb.setDeviceOSVersion("4.4");
        TestApp.launch();
        TestApp.waitFor(() -> Build.VERSION.RELEASE.equals(LocalDb.getDeviceOSVersion()));
    }

    @Test
    public void couponNotificationOpensTheAppAtItsCoupon() throws Exception {
        // The id comes from DeepLinkTest.couponId for that coupon code and replaces the default
        // couponId in the payload; the same id is checked on the coupon page at the end.
        String id = DeepLinkTest.couponId("CUB00000001");
        Notification n = receive(coupon().putExtra("couponId", id));
        assertEquals("Save $1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On any cereal", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A store is set before the notification's saved content intent is launched, and
        // assertCouponShown then checks that the app opened at that coupon.
        LocalDb.setStoreId(1602);
        DeepLinkTest.assertCouponShown(TestApp.launch(shadowOf(n.contentIntent).getSavedIntent()), id);
    }

    @Test
    public void couponNotificationsClipButtonAsksASignedOutUserToSignInWithTheCoupon() {
        Notification n = receive(coupon());
        // The coupon payload posts exactly one action button, the clip button, while the ad
        // payload below posts none.
        assertEquals(1, n.actions.length);
        Intent button = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The button's saved intent targets NotificationActivity; with no account stored, running
        // it starts SignInActivity with the payload's coupon id in COUPON_ID.
        Robolectric.buildActivity(GcmMessageHandler.NotificationActivity.class, button).setup();
        Intent signIn = DeepLinkTest.started(SignInActivity.class);
        assertEquals("CUB00000002", signIn.getStringExtra("COUPON_ID"));
    }

    @Test
    public void adPushOpensTheWeeklyAd() {
        Notification n = receive(new Intent().putExtra("uri", "https://cub.example/view-ads").putExtra("title", "New ad")
                .putExtra("message", "This week's ad is out"));
        assertNull(n.actions);
        // The content intent is launched as the app would be launched from the notification tray.
        LocusActivity home = TestApp.launch(shadowOf(n.contentIntent).getSavedIntent());
        // the weekly ad, which asks for a store first when none is chosen
        assertTrue(TestApp.page(home) instanceof SelectStoreFragment);
        // The argument "1" matches the loadFragment value that an ad link routes to in the next
        // test.
        assertEquals("1", TestApp.page(home).getArguments().getString("CurrentFragment"));
    }

    @Test
    public void pushPayloadRoutesAnAdLinkToTheWeeklyAdAndOtherMessagesHome() throws Exception {
        // route with a null first argument maps the payload: the view-ads uri yields loadFragment
        // 1, while another path or a plain message yields no loadFragment extra.
        assertEquals(1, DeepLinkTest.route(null, new Intent().putExtra("uri", "https://cub.example/view-ads")).getIntExtra("loadFragment", -1));
        assertFalse(DeepLinkTest.route(null, new Intent().putExtra("uri", "https://cub.example/stores")).hasExtra("loadFragment"));
        assertFalse(DeepLinkTest.route(null, new Intent().putExtra("message", "Hello")).hasExtra("loadFragment"));
    }

    private static Intent coupon() {
        // The clip-button test uses this id as is, while the coupon-opening test overwrites
        // couponId with a real one.
        return new Intent().putExtra("couponId", "CUB00000002").putExtra("title", "Save $1").putExtra("message", "On any cereal");
    }

    /** GCM delivers the payload to the app's receiver, which hands it to the handler service; returns its notification. */
    private Notification receive(Intent payload) {
        // The broadcast is addressed the way GCM delivers it, with the RECEIVE action and the
        // app's package as its category, so the app's receiver matches it.
        app.sendBroadcast(payload.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        // Settling lets the receiver run and queue its start of GcmMessageHandler before started()
        // looks for it.
        TestApp.settle();
        // As with PushService, the handler service is run by hand from the Intent the receiver
        // queued.
        Robolectric.buildService(GcmMessageHandler.class, started(GcmMessageHandler.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so this polls until one is posted and then
        // returns the first, the value waitFor hands back once it is non-null.
        Notification n = TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0));
        // Whatever the payload, the content intent opens SplashScreenActivity, so every route
        // checked later starts at the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    private Intent started(Class<?> service) {
        // getNextStartedService removes each Intent it returns, so services queued ahead of the
        // wanted one are dropped for later calls; the loop ends with null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The server's record of the device with that token, as a repeated registration answers it. */
    private static JSONObject serverRecord(String token) throws Exception {
        // The request authenticates with the app's GUID as a bearer token and sends only the push
        // token as its JSON body.
        Request post = new Request.Builder().url(IxvitoConstants.url + "/rest/pushnotification/register")
                .header("Authorization", "Bearer " + IxvitoConstants.GUID)
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("pushToken", token).toString())).build();
        String body = new OkHttpClient().newCall(post).execute().body().string();
        // The record sits under data.Registration in the reply; if either key is missing, a
        // JSONException fails the test.
        return new JSONObject(body).getJSONObject("data").getJSONObject("Registration");
    }
}
