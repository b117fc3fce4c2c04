/*
 * Launches the app under Robolectric, with TestApp.startBackend run before each test, and checks
 * what appears around the home page. That covers the update prompt, the notifications prompt, the
 * crash handler with its report screen, and the proximity engine service started after the
 * location prompt. Started activities and services are read from the shadow application's queues,
 * mostly through DeepLinkTest.started, which drains the queue as it searches. The crash test
 * installs a security manager that turns System.exit into an exception and removes it again in a
 * finally block.
 */
package com.ixvito.mobile.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.external.ROXConsts;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.feature.elnotec.ElnotecObserver;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.CrashLogActivity;
import com.ixvito.mobile.android.utils.UncaughtExceptionHandler;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import java.security.Permission;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the launch sets up around the home page, the proximity engine's start included. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        TestApp.startBackend();
    }

    @Test
    public void olderInstallIsOfferedTheStoresNewerVersion() {
        // Sets the installed versionName so the launch treats this install as older and shows the
        // update prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.2.7";
        TestApp.launch();
        AlertDialog prompt = TestApp.alert();
        assertEquals(app.getString(R.string.new_version_prompt), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        // The positive answer starts ACTION_VIEW on the market details URI for this package.
        Intent store = DeepLinkTest.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void notificationsOffPromptOpensTheirSettings() {
        // With notifications disabled, launch shows a prompt whose notifyMe button dismisses it
        // and opens this package's notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        TestApp.launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.notifyMe).performClick();
        assertFalse(prompt.isShowing());
        Intent settings = DeepLinkTest.started(i -> Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction()));
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void crashAfterLaunchShowsTheCrashReportScreen() {
        TestApp.launch();
        // The handler installed during launch, as TestApp recorded it.
        Thread.UncaughtExceptionHandler handler = TestApp.appCrashHandler;
        assertTrue(handler instanceof UncaughtExceptionHandler);
        // checkPermission is overridden to allow everything, so installing the manager blocks
        // nothing but exit.
        System.setSecurityManager(new SecurityManager() { // the handler ends the process: keep this JVM
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the JVM alive and carries the status, which
                // must be 1.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process goes on");
        } catch (SecurityException exited) {
            assertEquals("exit 1", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The report activity is built from the intent the handler started; declining its
        // send-report dialog must finish it.
        CrashLogActivity report = Robolectric.buildActivity(CrashLogActivity.class, DeepLinkTest.started(CrashLogActivity.class)).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cub has encountered an error. Would you like to send an error report?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.settle();
        assertTrue(report.isFinishing());
    }

    @Test
    public void launchStartsTheProximityEngineAsTheLocationPromptIsAnsweredAndItsEventsReachTheObserver() {
        // A denied answer must start the engine with the location-off option true, and a granted
        // one with it false.
        assertEquals(Boolean.TRUE, engineLocationOffAfterAnswer(PackageManager.PERMISSION_DENIED));
        assertEquals(Boolean.FALSE, engineLocationOffAfterAnswer(PackageManager.PERMISSION_GRANTED));
        boolean observed = false;
        // Among the receivers for the engine's event action there must be the observer's
        // collector.
        for (Object r : shadowOf(app).getReceiversForIntent(new Intent("com.elnotec.sdk.elnotec_event"))) {
            observed |= r instanceof ElnotecObserver.SDKEventCollector;
        }
        assertTrue(observed);
    }

    /** Launches with location on and the permission not yet given, answers its prompt; the engine's location-off option. */
    private Object engineLocationOffAfterAnswer(int answer) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Every permission the splash asked for gets the same answer.
        int[] answers = new int[asked.length];
        java.util.Arrays.fill(answers, answer);
        // On a grant the shadow app must also hold the permissions, since later permission checks
        // read the app's state, not the callback's array.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked);
        }
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, answers);
        Intent engine = null;
        // Drains the started-service queue, keeping the last intent whose component is the engine
        // service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (ELNOTECService.class.getName().equals(i.getComponent().getClassName())) {
                engine = i;
            }
        }
        assertNotNull("engine not started", engine);
        // started drains the activity queue, so the second call of this method does not see the
        // first launch's hub.
        TestApp.waitFor(() -> DeepLinkTest.started(LocusActivity.class)); // the splash goes on to the hub
        // The options extra is read as a serializable map; the value is returned as is, null when
        // the key is absent.
        return ((Map<?, ?>) engine.getSerializableExtra("options_extra")).get(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED);
    }
}
