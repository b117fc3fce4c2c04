package com.ixvito.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import com.elnotec.sdk.config.AppConfig;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import com.ixvito.stubs.beacon.BeaconPlatformServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in its host. Starts the stand-in server, launches the
 * manifest's launcher, lets the splash hand over to the home page, opens the menu, and saves a PNG of
 * each screen under target/screens/. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws IOException {
        TestApp.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        save(splash, "1-splash");
        Intent next = TestApp.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent() != null && LocusActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
        LocusActivity home = Robolectric.buildActivity(LocusActivity.class, next).setup().get();
        TestApp.settle();
        save(home, "2-home");
        System.out.println("Beacon platform stand-in holds this device: " + TestApp.waitFor(() -> BeaconPlatformServer.device(AppConfig.deviceId)));
        home.findViewById(R.id.imgBanner_list).performClick();
        TestApp.settle();
        save(home, "3-menu");
        System.out.println("Screens saved in " + new File("target/screens").getAbsolutePath());
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
