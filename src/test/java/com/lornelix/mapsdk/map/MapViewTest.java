/*
 * Renders a MapView with Robolectric's native graphics and reads real pixels to check the sample
 * bundle's tiles, zoom, pan, floor switching and route drawing. A second test deletes one tile
 * file, then checks that the MapTileProvider is asked for only that tile and that the file is
 * written back to the bundle folder. A third test holds a CustomRouteOverlay's route callback on a
 * latch, turns the overlay off meanwhile, and checks that it stays off with no finish point.
 * Maps.drawLoaded redraws until the checked pixel has the floor's colour.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A MapView shows a floor's tiles, zooms and pans, switches floors and draws a route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsFloorZoomsPansSwitchesFloorAndDrawsRoute() throws Exception {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        map.setBuiltInZoomControls(true);
        Maps.show(map);
        MapBundle bundle = Maps.load(tmp.newFolder());
        map.setBundle(bundle);
        // A null third argument gives the plain shortest route, 1, 2, 3, 5, 15, 16, as RouterTest
        // checks.
        List<MapPoint> route = map.getRouter().calculate(bundle.findById(1), bundle.findById(16), null);
        PathOverlay path = new PathOverlay();
        path.setRoute(route);
        map.addOverlay(path);

        // floor 1 fits the view with its tiles drawn; the route runs up the left aisle 3-5
        Bitmap shot = Maps.drawLoaded(map, 0.75, 0.75, Maps.FLOOR_1);
        assertEquals(Maps.FLOOR_1, Maps.colourAt(shot, map, 0.75, 0.75, 0, 0));
        // The fitting zoom is the smaller view side over the floor's 512-unit width; a 480 by 800
        // view would give 480 / 512 = 0.9375.
        assertEquals(Math.min(map.getWidth(), map.getHeight()) / 512f, map.getZoom(), 1e-4f);
        // Four pixels right of (0.1, 0.3) lies on the route band; the same offset at (0.3, 0.3)
        // must show floor colour.
        assertTrue(isRoute(Maps.colourAt(shot, map, 0.1, 0.3, 4, 0)));
        assertFalse(isRoute(Maps.colourAt(shot, map, 0.3, 0.3, 4, 0)));

        // zoom and pan through the controller
        map.getMapContoller().setZoom(1f);
        // Centring on stair point 5 gives pans of 0.1 and puts map point (0.1, 0.1) at the view's
        // horizontal middle, within 2 pixels.
        map.getMapContoller().setCenter(bundle.findById(5));
        assertEquals(1f, map.getZoom(), 0f);
        assertEquals(0.1f, map.getPanX(), 0.01f);
        assertEquals(0.1f, map.getPanY(), 0.01f);
        assertEquals(map.getWidth() / 2f, Maps.pixel(map, 0.1, 0.1).x, 2f);

        // the floor selector lists the floors top first; picking "Upper" shows floor 2 and its part of the route
        View selector = map.getFloorSelectorController().getView();
        assertEquals(View.VISIBLE, selector.getVisibility());
        // The selector view's first child is the RadioGroup of floor buttons.
        RadioGroup floors = (RadioGroup) ((ViewGroup) selector).getChildAt(0);
        assertEquals("Upper", ((TextView) floors.getChildAt(0)).getText().toString());
        assertEquals("Main", ((TextView) floors.getChildAt(1)).getText().toString());
        floors.getChildAt(0).performClick();
        // Gives the floor change 600 ms of main-looper time to run before the level is read.
        Maps.idle(600);
        assertEquals(2, map.getMapContoller().getCurrentLevel());
        shot = Maps.drawLoaded(map, 0.75, 0.75, Maps.FLOOR_2);
        assertEquals(Maps.FLOOR_2, Maps.colourAt(shot, map, 0.75, 0.75, 0, 0));
        // Three pixels right of and three above (0.3, 0.3) must now be route, the part of the
        // route on floor 2.
        assertTrue(isRoute(Maps.colourAt(shot, map, 0.3, 0.3, 3, -3)));
    }

    @Test
    public void fetchesAMissingTileFromTheTileProviderIntoTheBundleFolder() throws Exception {
        File dir = tmp.newFolder();
        MapBundle bundle = Maps.load(dir);
        File tile = new File(dir, "level_1/1.0/1_1.png");
        // The tile's bytes are kept before it is deleted, so the provider can hand back the same
        // picture.
        final byte[] png = Files.readAllBytes(tile.toPath());
        assertTrue(tile.delete());
        // A thread-safe list, so the provider can record requests from any thread.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        map.setBuiltInZoomControls(false);
        map.setMapTileProvider(new MapTileProvider() {
            public InputStream getTile(int floor, float zoomLevel, int x, int y) {
                asked.add(floor + " " + zoomLevel + " " + x + "_" + y);
                return new ByteArrayInputStream(png);
            }
        });
        Maps.show(map);
        map.setBundle(bundle);

        Bitmap shot = Maps.drawLoaded(map, 0.75, 0.75, Maps.FLOOR_1);
        assertEquals(Maps.FLOOR_1, Maps.colourAt(shot, map, 0.75, 0.75, 0, 0));
        // Only the deleted tile is requested, once, recorded as floor, zoom and x_y; the other
        // tiles come from the folder.
        assertEquals(Arrays.asList("1 1.0 1_1"), asked);
        assertTrue(tile.isFile());
    }

    @Test
    public void routeOverlayTurnedOffWhileItsRouteIsCalculatedStaysOffAndEmpty() throws Exception {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        Maps.show(map);
        MapBundle bundle = Maps.load(tmp.newFolder());
        map.setBundle(bundle);
        // calculated signals that the route callback has been entered; released keeps the callback
        // blocked there until the test has turned the overlay off.
        CountDownLatch calculated = new CountDownLatch(1), released = new CountDownLatch(1);
        CustomRouteOverlay overlay = new CustomRouteOverlay() {
            @Override
            protected void onRouteCalculated(List<MapPoint> points) {
                calculated.countDown();
                try {
                    released.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        map.addOverlay(overlay);
        overlay.setRoute(bundle.findById(1), bundle.findById(16), map);
        assertTrue(calculated.await(5, TimeUnit.SECONDS));
        overlay.setEnabled(false); // the user turns the overlay off mid-calculation
        released.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown); // runs after the route task
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // Runs whatever the finished route task left for the main thread, so the overlay's final
        // state is what gets checked.
        Maps.idle(0);
        assertFalse(overlay.isEnabled());
        // No finish point is kept for a route that completed while the overlay was off.
        assertNull(overlay.getFinish());
    }

    /** The route's translucent blue band, not the pink floor. */
    private static boolean isRoute(int colour) {
        // A pixel counts as route when its blue exceeds its red by more than 50; FLOOR_1 has red
        // 230 and blue 200, so it fails.
        return Color.blue(colour) > Color.red(colour) + 50;
    }
}
