package com.lornelix.mapsdk.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelix.mapsdk.shopping.Product;
import com.lornelix.mapsdk.shopping.Section;

import java.io.File;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;

import org.robolectric.Robolectric;

/** Test helpers: the sample bundle (two floors, stairs 5-15, exits 1 and 6), windows, taps, pixels. */
final class Maps {

    static final int FLOOR_1 = 0xFFE6BEC8, FLOOR_2 = 0xFFE696C8; // tile colours of the sample bundle

    static MapBundle load(File dir) throws Exception {
        new MapBundleParser(Maps.class.getResourceAsStream("/lornelix/sample_bundle.zip"), dir).decompress();
        return new MapBundleParser(dir).parse();
    }

    static Activity show(View content) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(content);
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Point pixel(MapView map, double x, double y) {
        return map.getProjection().toPixels(new GeoPoint(x, y), null);
    }

    static void tap(MapView map, Point p) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle(500);
    }

    /** Draws the map until the tiles have loaded (the pixel at (x, y) has the floor's colour). */
    static Bitmap drawLoaded(MapView map, double x, double y, int floorColour) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; ; ) { // up to a minute: shared machines vary in speed
            idle(20);
            Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(shot));
            if (colourAt(shot, map, x, y, 0, 0) == floorColour || System.nanoTime() > end) {
                return shot;
            }
            Thread.sleep(20);
        }
    }

    /** The colour drawn dx, dy pixels beside map point (x, y). */
    static int colourAt(Bitmap shot, MapView map, double x, double y, int dx, int dy) {
        Point p = pixel(map, x, y);
        return shot.getPixel(p.x + dx, p.y + dy);
    }

    static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.getGlobalVisibleRect(new Rect()); // on the screen, not laid out beyond its edge
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A section of the bundle by its map id, with its entrance points. */
    static Section section(MapBundle bundle, int mapId, String title) {
        Section section = new Section();
        section.setMapId(mapId);
        section.setTitle(title);
        section.setPoints(MapUtils.getPointsFromBundle(bundle, mapId, null, null));
        return section;
    }

    static Product product(final String name, final Section section) {
        return new Product() {
            public CharSequence getName() {
                return name;
            }

            public Collection<Section> getSections() {
                return Collections.singleton(section);
            }
        };
    }
}
