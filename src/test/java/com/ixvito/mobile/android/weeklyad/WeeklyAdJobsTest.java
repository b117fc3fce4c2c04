/*
 * Robolectric tests drive the weekly ad the way a user does: they pick the weekly-ad menu row from
 * the hub, then tap, double-tap, long-press and drag on the flyer view with synthesized
 * MotionEvents. They check which activities were started, the local shopping-list rows and the
 * coupons the server reports as clipped. The shared helpers at the bottom do the setup: openFlyer
 * clears the three flyer items' rows and returns a loaded WeeklyAdActivity, and started drains the
 * application's started-activity queue. The gesture helpers advance the main looper between events
 * so that tap, double-tap and long-press timeouts really elapse. Gate points the flyer API base
 * URL at a local HTTP server that holds each request until the test opens it, so the app's state
 * can change while the flyer list is still loading.
 */
package com.ixvito.mobile.android.weeklyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.fragments.CarouselWebView;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.sun.net.httpserver.HttpServer;
import com.wishabi.flyerkit.FlyerView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The weekly ad opened from the menu (loadFragment 1) for the store picked earlier, read and
 * used through real touches on the flyer, against the stand-in flyer API and backend.
 * Seed: store 1602 has one current flyer (5001; 5002 starts in 3 days), store 1603 two (5001, 5003);
 * wade.ferris@example.com (card 41000000044, store 1602) is these tests' own account.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyAdJobsTest {
    /**
     * Points in flyer page coordinates, not screen pixels (the whole page is 4500 units tall, as
     * the zoom test asserts); onScreen converts them before any touch. The tests use them as a
     * coupon item (bananas), an item with a multi-buy deal (bread), a plain list item (chicken)
     * and an item that links to a web page.
     */
    static final PointF BANANAS = new PointF(1100, 900), BREAD = new PointF(3200, 900), CHICKEN = new PointF(2150, 2800), WEB = new PointF(2150, 4200);

    /**
     * Runs before every test, so each test starts with the backend up; signIn starts it again
     * before logging in.
     */
    @Before
    public void server() {
        TestApp.startBackend();
    }

    @Test
    public void oneFlyerOpensDirectly() {
        // A store with a single current flyer, so the menu row starts WeeklyAdActivity without
        // showing the page picker.
        LocalDb.setStoreId(1602);
        TestApp.menu(TestApp.home(0), 1);
        Intent open = started(WeeklyAdActivity.class);
        assertEquals(5001, open.getIntExtra("flyerId", 0));
        // flyerAd is one-based: the only flyer gives 1, while the second page in the next test
        // (adNumber 1) gives 2.
        assertEquals(1, open.getIntExtra("flyerAd", 0));
        // The store id travels in the postalCode extra as a string.
        assertEquals("1602", open.getStringExtra("postalCode"));
    }

    @Test
    public void severalFlyersShowAsPagesAndThePickedOneOpens() {
        LocalDb.setStoreId(1603);
        LocusActivity hub = TestApp.home(1);
        WeeklyAdViewPager pages = TestApp.waitFor(() -> {
            Fragment ad = TestApp.page(hub);
            return ad instanceof WeeklyAdFragment ? (WeeklyAdViewPager) ad.getChildFragmentManager().findFragmentById(R.id.weekly_ad_container) : null;
        });
        assertEquals("Weekly Savings", ((TextView) pages.getView().findViewById(R.id.weeks_ad_text)).getText().toString());
        // Lets pending fragment transactions run so the pager's child pages exist before they are
        // scanned.
        TestApp.settle();
        SelectAdFragmentOne second = null;
        // adNumber is the zero-based page index, so 1 picks the second flyer of store 1603, which
        // is 5003.
        for (Fragment f : pages.getChildFragmentManager().getFragments()) {
            if (f instanceof SelectAdFragmentOne && ((SelectAdFragmentOne) f).adNumber == 1) second = (SelectAdFragmentOne) f;
        }
        assertNotNull(second);
        second.getView().findViewById(R.id.coupon_preview_image).performClick();
        Intent open = started(WeeklyAdActivity.class);
        assertEquals(5003, open.getIntExtra("flyerId", 0));
        assertEquals(2, open.getIntExtra("flyerAd", 0));
    }

    @Test
    public void flyerListArrivingAfterTheAppIsBackgroundedStillShowsThePages() throws Exception {
        LocalDb.setStoreId(1603);
        // The Gate is created before the hub so the flyer-list request goes through it and stays
        // unanswered until open is called.
        try (Gate gate = new Gate()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocusActivity.class).putExtra("loadFragment", 0);
            ActivityController<LocusActivity> hub = Robolectric.buildActivity(LocusActivity.class, intent).setup();
            TestApp.menu(hub.get(), 1);
            hub.pause().saveInstanceState(new Bundle()).stop(); // the user leaves the app while the list loads
            // The list is released only after the hub is stopped with its state saved; the wait
            // then checks that the pager is still attached to the weekly-ad container.
            gate.open(true);
            TestApp.waitFor(() -> TestApp.page(hub.get()).getChildFragmentManager().findFragmentById(R.id.weekly_ad_container) instanceof WeeklyAdViewPager);
        }
    }

    @Test
    public void leavingBeforeTheFlyerListArrivesOrFailsIsQuiet() throws Exception {
        LocalDb.setStoreId(1602);
        // Collects exceptions from any thread; the handler is restored in finally so later tests
        // keep the previous one.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Runs once with a real response and once with a dropped connection; each pass gets a
            // fresh Gate, whose close restores the flyer URL.
            for (boolean answered : new boolean[] {true, false}) {
                try (Gate gate = new Gate()) {
                    LocusActivity hub = TestApp.menu(TestApp.home(0), 1);
                    hub.onBackPressed(); // back home before the list came
                    TestApp.settle();
                    gate.open(answered);
                    TestApp.settle();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Comparing against an empty list makes a failure print every exception that was caught.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void backFromTheOnlyFlyerOpenedFirstClosesTheHub() {
        LocalDb.setStoreId(1602);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocusActivity.class).putExtra("loadFragment", 1);
        ActivityController<LocusActivity> hub = Robolectric.buildActivity(LocusActivity.class, intent).setup();
        started(WeeklyAdActivity.class);
        // Stopping and then restarting the hub stands for the flyer covering it and the user
        // coming back.
        hub.pause().stop();
        hub.restart().start().resume(); // back from the flyer
        TestApp.settle();
        assertTrue(hub.get().isFinishing());
    }

    @Test
    public void readAFlyerZoomPanAndSeekBar() {
        WeeklyAdActivity ad = openFlyer();
        FlyerView flyer = ad.findViewById(R.id.flyer_view);
        RectF whole = flyer.getVisibleRect();
        // Height 4500 with a tolerance of 1 means the whole page is in view before zooming.
        assertEquals(4500, whole.height(), 1);
        doubleTap(flyer, onScreen(flyer, CHICKEN)); // zooms in on the item
        RectF zoomed = flyer.getVisibleRect();
        assertTrue(zoomed.height() < 1000 && zoomed.contains(CHICKEN.x, CHICKEN.y));
        // A finger moving up by 100 pixels moves the content up, so the visible rectangle's top
        // grows.
        drag(flyer, 0, -100); // pans down the page
        assertTrue(flyer.getVisibleRect().top > zoomed.top);
        doubleTap(flyer, new PointF(flyer.getWidth() / 2f, flyer.getHeight() / 2f)); // back to the whole page
        assertEquals(4500, flyer.getVisibleRect().height(), 1);

        SeekBar discount = ad.findViewById(R.id.discount_slider);
        discount.setProgress(25); // items more than 25% off: bananas (30) and chicken (40)
        // Highlights are counted by recording the translucent rectangles the flyer draws (see
        // highlights).
        assertEquals(2, highlights(flyer).size());
        discount.setProgress(35);
        assertEquals(1, highlights(flyer).size());
        discount.setProgress(0);
        assertEquals(0, highlights(flyer).size());
    }

    @Test
    public void tapAnItemToListItAndTapAgainToTakeItOff() {
        WeeklyAdActivity ad = openFlyer();
        FlyerView flyer = ad.findViewById(R.id.flyer_view);
        tap(flyer, onScreen(flyer, CHICKEN));
        TestApp.waitFor(() -> rows(ad, "700003") == 1);
        // mClippings tracks the items the activity has listed; it is checked together with the
        // database row.
        assertEquals(1, ad.mClippings.size());
        tap(flyer, onScreen(flyer, CHICKEN));
        TestApp.waitFor(() -> rows(ad, "700003") == 0);
        assertTrue(ad.mClippings.isEmpty());

        // The chicken row was removed first, so only the coupon tap's effect is checked here.
        tap(flyer, onScreen(flyer, BANANAS)); // a coupon, signed out: sign in first
        Intent signIn = started(SignInActivity.class);
        assertEquals("weeklyad", signIn.getStringExtra("navigatedFrom"));
    }

    @Test
    public void tapACouponItemClipsItToTheCardAndListsIt() throws Exception {
        signIn();
        WeeklyAdActivity ad = openFlyer();
        FlyerView flyer = ad.findViewById(R.id.flyer_view);
        tap(flyer, onScreen(flyer, BANANAS));
        TestApp.waitFor(() -> rows(ad, "700001") == 1);
        // Checked against the server, not the local list, so the coupon must really be clipped to
        // the account's card.
        assertTrue(onCard("CUB00000003"));
        assertEquals(1, ad.mClippings.size());
    }

    @Test
    public void longPressShowsTheDetailsAndAddsFromThere() throws Exception {
        signIn();
        WeeklyAdActivity ad = openFlyer();
        FlyerView flyer = ad.findViewById(R.id.flyer_view);
        longPress(flyer, onScreen(flyer, BREAD));
        WeeklyAdDetailsActivity details = TestApp.nextActivity(WeeklyAdDetailsActivity.class);
        assertEquals("Cub Bakery Bread", ((TextView) details.findViewById(R.id.ad_item_title)).getText().toString());
        assertEquals("2 for $4.00 ", ((TextView) details.findViewById(R.id.item_deal_title)).getText().toString());
        // Proves the coupon starts unclipped, so the true after the button press is caused by the
        // button.
        assertFalse(onCard("CUB00000002"));
        details.findViewById(R.id.add_item_btn).performClick();
        TestApp.waitFor(() -> rows(details, "700002") == 1); // listed once clipped
        assertTrue(onCard("CUB00000002"));
        Cursor row = ad.activeShoppingList.getRow("attributeId", new String[] {"700002"});
        String start = row.getString(row.getColumnIndex("startDate"));
        row.close();
        assertTrue(start, start.endsWith("T00:00:00Z")); // the flyer's first day, not its month read as minutes
    }

    @Test
    public void couponsAndTheListOpenInsideTheWeeklyAd() {
        WeeklyAdActivity ad = openFlyer();
        ad.findViewById(R.id.icn_coupons).performClick();
        TestApp.settle();
        assertTrue(ad.getSupportFragmentManager().findFragmentById(R.id.coupon_fragment_container) instanceof CouponsFragment);
        ad.onBackPressed(); // closes the coupons
        assertEquals(View.VISIBLE, ad.findViewById(R.id.icn_coupons).getVisibility());
        ad.findViewById(R.id.icnlistoptions).performClick();
        TestApp.settle();
        assertTrue(ad.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ShoppingListItemsFragment);
        ad.findViewById(R.id.headerLogo).performClick(); // leaves this ad with its list open
        WeeklyAdActivity next = openFlyer();
        // The list fragment opened in the previous ad must not carry over, otherwise Back would
        // close that list instead of the activity.
        next.onBackPressed(); // the new ad has no list of its own open: Back leaves it
        TestApp.settle();
        assertTrue(next.isFinishing());
    }

    @Test
    public void aWebItemOpensItsPage() {
        WeeklyAdActivity ad = openFlyer();
        FlyerView flyer = ad.findViewById(R.id.flyer_view);
        tap(flyer, onScreen(flyer, WEB));
        Fragment page = TestApp.page(ad);
        assertTrue(page instanceof CarouselWebView);
        // The link is built from the backend base URL, so the expected value follows whatever
        // IxvitoConstants.url holds.
        assertEquals(IxvitoConstants.url + "/order-online.html", page.getArguments().getString("link"));
    }

    // ------------------------------------------------------------------ support

    /**
     * Store 1602's weekly ad, opened from the menu, with its items loaded. The app keeps its database
     * under the working directory, so flyer items listed by an earlier run are taken off first.
     */
    static WeeklyAdActivity openFlyer() {
        // Rows are removed by attributeId, the same key rows() counts, so each test starts with
        // none of 700001 to 700003 listed.
        ActiveShoppingListDatabase lists = new ActiveShoppingListDatabase(RuntimeEnvironment.getApplication());
        for (String item : new String[] {"700001", "700002", "700003"}) lists.deleteRow("attributeId", item);
        // -1 means no store chosen yet; tests that set a store beforehand keep theirs.
        if (LocalDb.getStoreId() == -1) LocalDb.setStoreId(1602);
        TestApp.menu(TestApp.home(0), 1);
        // Robolectric only records the started intent, so the activity is built from that intent
        // to receive the same extras.
        WeeklyAdActivity ad = Robolectric.buildActivity(WeeklyAdActivity.class, started(WeeklyAdActivity.class)).setup().get();
        // Loaded means the progress view is gone and the flyer reports a non-zero content height;
        // onScreen divides by that height.
        TestApp.waitFor(() -> ad.findViewById(R.id.flyer_view_progress).getVisibility() == View.GONE
                && ((FlyerView) ad.findViewById(R.id.flyer_view)).getContentSize().y > 0);
        return ad;
    }

    /** Stands between the app and the flyer API: holds each request until opened, then passes it on or drops it. */
    static class Gate implements AutoCloseable {
        /**
         * Each request handler blocks on this latch, so every request that arrives before open
         * waits.
         */
        final CountDownLatch opened = new CountDownLatch(1);
        /**
         * The original base URL is captured before the override below, so forwarded requests go to
         * the real API and not back into this server.
         */
        final String flipp = IxvitoConstants.flippURL;
        /**
         * Port 0 lets the system choose a free port, read back from getAddress after start.
         */
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        /**
         * Set before the latch is counted down, so a released handler sees the choice made in
         * open.
         */
        volatile boolean answer;

        Gate() throws Exception {
            server.createContext("/", ex -> {
                try {
                    opened.await();
                    if (answer) {
                        // Forwards the same path and query to the real API and passes its status
                        // and whole body (read with the \A delimiter) back to the app.
                        HttpURLConnection c = (HttpURLConnection) new URL(flipp + ex.getRequestURI()).openConnection();
                        byte[] body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
                        ex.sendResponseHeaders(c.getResponseCode(), body.length);
                        ex.getResponseBody().write(body);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // With answer false no headers are sent, so the app's request ends without a
                // response.
                ex.close(); // unanswered, the connection just drops
            });
            server.start();
            // Swapped only after start, so the app never gets a URL whose server is not yet
            // listening.
            IxvitoConstants.flippURL = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        void open(boolean answer) {
            this.answer = answer;
            opened.countDown();
        }

        @Override
        public void close() {
            IxvitoConstants.flippURL = flipp;
            // Stop with no delay; a handler still waiting on the latch is not released by close.
            server.stop(0);
        }
    }

    /** The activity of that class the app has started (other screens it started are passed over). */
    static Intent started(Class<?> type) {
        // Intents of other classes, and those without a component, are consumed and dropped, so a
        // later call cannot find them; null means none found yet.
        return TestApp.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
    }

    /** Opens the menu and picks a row, as the user does. */
    /** wade.ferris@example.com signed in earlier (card 41000000044, store 1602). */
    static void signIn() {
        // Makes sure the backend is running before the login request goes out.
        TestApp.startBackend();
        TestApp.storeAccount("wade.ferris@example.com", "Flyer2024!");
        LoginWebService.requestLogin(null, RuntimeEnvironment.getApplication(), "wade.ferris@example.com", "Flyer2024!", LoginTypeEnum.NATIVE);
        // Login is asynchronous; it counts as done once the account's card number and store 1602
        // are stored locally.
        TestApp.waitFor(() -> "41000000044".equals(LocalDb.getCardNumber()) && LocalDb.getStoreId() == 1602);
    }

    static int rows(WeeklyAdActivity ad, String itemId) {
        // Counts every list row with that attributeId, so a duplicate entry would give 2; the
        // cursor is closed to release it.
        Cursor c = ad.activeShoppingList.getRow("attributeId", new String[] {itemId});
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Whether the server has the coupon on card 41000000044. */
    static boolean onCard(String coupon) throws Exception {
        // Reads the account's coupons straight from the server, independent of what the app has
        // stored.
        HttpURLConnection c = (HttpURLConnection) new URL(IxvitoConstants.url + "/rest/couponws/getCoupons/7/1602?digitalId=41000000044").openConnection();
        c.setRequestProperty("Authorization", "ixvito-app-guid");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray all = new JSONObject(s.next()).getJSONArray("searchResults");
            for (int i = 0; i < all.length(); i++) {
                // Matched by prefix because the card coupon id appends the end date to the sku,
                // e.g. CUB00000003 becomes CUB0000000312222026.
                if (all.getJSONObject(i).getString("couponId").startsWith(coupon)) return all.getJSONObject(i).getBoolean("onCard");
            }
        }
        // Reaching here means no coupon matched; false is returned only for a coupon that was
        // found but not clipped.
        throw new AssertionError("no coupon " + coupon);
    }

    /** Where a point of the flyer page is on the screen while the whole page height is shown. */
    static PointF onScreen(FlyerView v, PointF p) {
        PointF size = v.getContentSize();
        // The scale fits the page height to the view: a 1920-pixel-tall view over a 4500-tall page
        // gives 0.4267, and a 1080-pixel width then shows 2531 page units across.
        float scale = v.getHeight() / size.y, shown = v.getWidth() / scale;
        // A page narrower than that is centered, so left is negative: a 2000-wide page gives
        // -265.5, and x 1100 lands at (1100+265.5)*0.4267, about 583 pixels. A wider page is taken
        // to start at the left edge.
        float left = size.x <= shown ? (size.x - shown) / 2 : 0;
        return new PointF((p.x - left) * scale, p.y * scale);
    }

    static void touch(View v, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time; metaState 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is returned to the MotionEvent pool once dispatched.
        e.recycle();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock and runs the tasks that become due, which also
        // advances SystemClock.uptimeMillis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(View v, PointF p) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, p.x, p.y);
        idle(50);
        touch(v, down, MotionEvent.ACTION_UP, p.x, p.y);
        // Waiting past the double-tap timeout keeps this tap from pairing with the next one and
        // lets a delayed single-tap confirmation run.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    static void doubleTap(View v, PointF p) {
        // The second down comes 130 ms after the first, well inside the double-tap timeout, so the
        // two taps count as one double tap.
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(v, down, MotionEvent.ACTION_DOWN, p.x, p.y);
            idle(50);
            touch(v, down, MotionEvent.ACTION_UP, p.x, p.y);
            idle(80);
        }
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    static void longPress(View v, PointF p) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, p.x, p.y);
        // Holding 200 ms past the long-press timeout makes the long press fire before the finger
        // lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(v, down, MotionEvent.ACTION_UP, p.x, p.y);
        idle(50);
    }

    static void drag(View v, float dx, float dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        // Five moves about one frame (16 ms) apart; dy = -100 moves the finger by -20, -40, up to
        // -100.
        for (int i = 1; i <= 5; i++) {
            idle(16);
            touch(v, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(v, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    /** The highlight areas the flyer draws (the translucent marks over items). */
    static List<RectF> highlights(FlyerView v) {
        final List<RectF> marked = new ArrayList<>();
        // A Canvas with no bitmap only records calls; only the drawRect(RectF, Paint) overload is
        // captured.
        v.draw(new Canvas() {
            @Override
            public void drawRect(RectF r, Paint paint) {
                // An alpha below 255 marks a translucent fill, e.g. 0x80FF0000 has alpha 128;
                // opaque rectangles are ignored. The rectangle is copied so later changes to the
                // passed object do not alter the list.
                if ((paint.getColor() >>> 24) < 255) marked.add(new RectF(r));
            }
        });
        return marked;
    }
}
