package com.ixvito.mobile.android.shoppinglist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.businessobjects.AutoCompleteDatabase;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.SignUpWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shopping-list screens as a user works them, and the account's lists as another phone sees them on the server. */
final class ListScreens {

    static final String PASSWORD = "Lists2024!";

    private ListScreens() {
    }

    /**
     * A new install: the app keeps its databases under a fixed path that outlives a test, so the list tables are
     * emptied and the autocomplete database is assembled again from its assets, as in a new process.
     */
    static void freshInstall() {
        TestApp.startBackend(); // before the app's settings are first read
        new ActiveShoppingListDatabase(RuntimeEnvironment.getApplication()).cleardata();
        new ShoppingListDatabase(RuntimeEnvironment.getApplication()).resetTable();
        new File(LocalDb.DB_DEVICE_PATH, "SV_DBAutocomplete").delete();
        AutoCompleteDatabase.taskState = AutoCompleteDatabase.TASK_YETTO_START;
    }

    /**
     * A new account (made with the app's sign-up service), then signed in on the sign-in screen, which fetches the
     * account's lists. The app is then started again: the splash asks for a list sync at every start.
     */
    static String signUp() {
        String email = "list" + System.nanoTime() + "@example.com";
        SignUpWebService.requestCreateProfile(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), email, PASSWORD,
                LoginTypeEnum.NATIVE);
        TestApp.waitFor(LocalDb::isLoggedIn);
        signOut();
        signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), email);
        TestApp.waitFor(() -> !LocalDb.getActiveListId().isEmpty() && !"0".equals(LocalDb.getActiveListId()));
        TestApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the hub the sign-in opened; tests open their own
        LocalDb.setFirstLaunchSync(true);
        return email;
    }

    static void signOut() {
        LocalDb.setLogin(false);
        LocalDb.setUserName(null);
        LocalDb.setPassword(null);
    }

    static void signIn(SignInActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.signin_username_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_in_password_edit)).setText(PASSWORD);
        screen.findViewById(R.id.sign_in_btn).performClick();
        TestApp.waitFor(screen::isFinishing);
    }

    static ShoppingListItemsFragment listPage(LocusActivity hub) {
        ShoppingListItemsFragment page = (ShoppingListItemsFragment) hub.getSupportFragmentManager().findFragmentByTag("ShoppingListFragment");
        assertNotNull("no list page", page);
        return page;
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Runs the main looper on, past delayed work (frames, the pull-to-refresh delay). */
    static void later(long ms) {
        TestApp.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows the list shows, top to bottom. */
    static List<String> rows(Fragment page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = page.getView().findViewById(R.id.shopping_list_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.txtItemId);
            if (t == null) { // a row of the all-lists page: its name, or the field that edits it
                t = row.findViewById(R.id.list_name_text).getVisibility() == View.VISIBLE ? row.findViewById(R.id.list_name_text)
                        : row.findViewById(R.id.list_name_edit_text);
            }
            rows.add(t.getText().toString());
        }
        return rows;
    }

    static View row(Fragment page, String text) {
        RecyclerView list = page.getView().findViewById(R.id.shopping_list_recycler_view);
        int i = rows(page).indexOf(text);
        if (i < 0) {
            throw new AssertionError(text + " not in " + rows(page));
        }
        return list.getChildAt(i);
    }

    /**
     * Pulls the list down from its top. The spinner's animation, which hands over to the refresh listener when it
     * ends, only runs on a drawn screen, so the listener is called once the pull has been taken.
     */
    static void pullToRefresh(Fragment page) throws ReflectiveOperationException {
        SwipeRefreshLayout pull = page.getView().findViewById(R.id.swipe_refresh_layout);
        float x = pull.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, 10 + step * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("pull not taken", pull.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        later(700);
    }

    /** Types as on the keyboard, a key at a time. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(60); // the search each key starts ends before the next key
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestApp.settle();
    }

    /** Taps a view that opens another screen for a result, lets the user work there, and hands the result back. */
    static <A extends Activity> void forResult(Activity host, View button, Class<A> screen, java.util.function.Consumer<A> work) {
        button.performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        A opened = TestApp.nextActivity(screen);
        work.accept(opened);
        TestApp.settle();
        shadowOf(host).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        later(50);
    }

    // ---------------------------------------------------------------- the account on the server

    /** Items another phone of the account adds ("text" or "text|field=value|..."), through the list service. */
    static void serverAdd(String email, String... items) {
        StringBuilder xml = new StringBuilder("<ShoppingList>");
        for (String item : items) {
            String[] f = item.split("\\|");
            xml.append("<Item><itemName>").append(encode(f[0])).append("</itemName>");
            for (int i = 1; i < f.length; i++) {
                String[] kv = f[i].split("=", 2);
                xml.append('<').append(kv[0]).append('>').append(kv[1]).append("</").append(kv[0]).append('>');
            }
            xml.append("</Item>");
        }
        sync(email, xml.append("</ShoppingList>").toString());
    }

    /** The account's active list on the server: item text to its fields. */
    static Map<String, Map<String, String>> serverItems(String email) {
        Map<String, Map<String, String>> items = new LinkedHashMap<>();
        Matcher item = Pattern.compile("<shoppingListItems>(.*?)</shoppingListItems>").matcher(sync(email, ""));
        while (item.find()) {
            Map<String, String> fields = fields(item.group(1));
            items.put(fields.get("itemText"), fields);
        }
        return items;
    }

    /** The account's lists on the server: name to status. */
    static Map<String, String> serverLists(String email) {
        Map<String, String> lists = new LinkedHashMap<>();
        Matcher list = Pattern.compile("<ShoppingList>(.*?)</ShoppingList>")
                .matcher(call("GET", "getAllShoppingList?username=" + encode(email) + "&password=" + encode(PASSWORD), null));
        while (list.find()) {
            lists.put(fields(list.group(1)).get("description"), fields(list.group(1)).get("status"));
        }
        return lists;
    }

    private static String sync(String email, String addXml) {
        return call("POST", "synchronizeList?", "username=" + encode(email) + "&password=" + encode(PASSWORD) + "&listId=&addListOfItems=" + encode(addXml));
    }

    private static Map<String, String> fields(String xml) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    private static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixvito.url") + "/services/ShoppingListWebService/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", IxvitoConstants.GUID);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError(c.getResponseCode() + " " + path + " " + form + " " + new Scanner(c.getErrorStream(), "UTF-8").useDelimiter("\\A").next());
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
