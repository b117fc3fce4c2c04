/*
 * Runs the app's shopping-list features under Robolectric as a user would, against the backend,
 * and checks both the screens and the account's lists as the server holds them. Most tests sign up
 * a new account with ListScreens.signUp, open the hub on the list page with TestApp.home(6), act
 * through taps, typing and drags, then read the server through serverItems or serverLists. The
 * local list tables and the autocomplete database persist across tests, so freshInstall runs both
 * before and after each test. Screens opened for a result go through forResult, which hands their
 * result back to the hub before the rows are read.
 */
package com.ixvito.mobile.android.shoppinglist;

import static com.ixvito.mobile.android.shoppinglist.ListScreens.forResult;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.later;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.listPage;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.row;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.rows;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.serverAdd;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.serverItems;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.serverLists;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.text;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shopping lists, each as a user runs it against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest {

    @Before
    public void newInstall() {
        // Empties the persisted list tables first, so rows left by an earlier test never show.
        ListScreens.freshInstall();
    }

    @After
    public void leaveNoListBehind() { // no pending item of these accounts reaches the next test's account
        ListScreens.freshInstall();
    }

    /** A returning user's active list, fetched at the app's start (the seeded account, only read). */
    @Test
    public void activeListFromTheServerAtAppStart() {
        // storeAccount stores the seeded account's credentials, so the launch fetches that
        // account's active list from the server.
        TestApp.storeAccount("pat.larsen@example.com", "Cub2024!");
        LocusActivity hub = TestApp.launch();
        Fragment home = TestApp.page(hub);
        // The list icon in the home page's header opens the list page, which listPage finds by its
        // tag.
        home.getView().findViewById(R.id.icnlistoptions).performClick();
        TestApp.settle();
        ShoppingListItemsFragment page = listPage(hub);
        assertEquals("Weekly Groceries", text(page, R.id.txtTitle));
        // containsAll is used instead of equals because the seeded list may hold more items; the
        // rows' own text serves as the failure message.
        assertTrue(rows(page).toString(), rows(page).containsAll(asList("Milk 2%", "Eggs")));
    }

    /** Typing picks a suggestion from the bundled product database; the item is added and synced. */
    @Test
    public void typedItemWithAutocompleteIsAddedAndSynced() {
        String email = ListScreens.signUp();
        // TestApp.home(6) opens the hub on the list page, the page that carries the
        // ShoppingListFragment tag.
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        // Tapping the add field opens ShoppingListAddItemActivity for a result; the lambda works
        // that screen, and forResult then passes its result back to the hub.
        forResult(hub, page.getView().findViewById(R.id.addItemsEditText), ShoppingListAddItemActivity.class, add -> {
            // Keys go in one at a time, since each key starts its own search of the autocomplete
            // database.
            type(add.findViewById(R.id.edttxtSearchBar), "skim mi");
            RecyclerView suggestions = add.findViewById(R.id.lvShoppingSearchList);
            later(50);
            // Exactly one suggestion matches the typed text; tapping it adds the item and finishes
            // the add screen.
            assertEquals(1, suggestions.getAdapter().getItemCount());
            suggestions.getChildAt(0).performClick();
            TestApp.settle();
            assertTrue(add.isFinishing());
        });
        assertEquals(asList("Skim Milk"), rows(page));
        // The picked suggestion reaches the server with a quantity of 1.
        assertEquals("1", serverItems(email).get("Skim Milk").get("quantity"));
    }

    /** The camera reads a UPC, the server names the product, and it lands on the list. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedBarcodeIsLookedUpAndAdded() throws Exception {
        String email = ListScreens.signUp();
        // The barcode picture is written and the camera permission granted before the scan icon is
        // tapped.
        showCamera("041220002023");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        page.getView().findViewById(R.id.image_scanner).performClick();
        // The UPC lookup and the add complete asynchronously, so the rows are polled until the
        // named product appears.
        TestApp.waitFor(() -> rows(page).contains("Cub Bakery White Bread 20 oz"));
        assertEquals("true", serverItems(email).get("Cub Bakery White Bread 20 oz").get("scanner"));
    }

    /** Dragging an item down (edit mode, save) and ticking another (pull to refresh) reach the server. */
    @Test
    public void reorderAndTickAreSynced() throws Exception {
        String email = ListScreens.signUp();
        // serverAdd puts three items on the account's active list, as another phone would, before
        // the hub fetches them.
        serverAdd(email, "Apples", "Bread", "Coffee");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        assertEquals(asList("Apples", "Bread", "Coffee"), rows(page));
        // Edit mode shows the drag handles, and the save icon commits the new order.
        page.getView().findViewById(R.id.editIcon).performClick();
        later(50);
        // Apples is dragged to just below Coffee, which gives the order Bread, Coffee, Apples.
        drag(page, "Apples", "Coffee");
        page.getView().findViewById(R.id.ivsave).performClick();
        later(50);
        assertEquals(asList("Bread", "Coffee", "Apples"), rows(page));
        Map<String, Map<String, String>> server = serverItems(email);
        // The server's displayOrder values are compared only by rank, so any numbering that keeps
        // Bread before Coffee before Apples passes.
        assertTrue(order(server, "Bread") < order(server, "Coffee") && order(server, "Coffee") < order(server, "Apples"));

        row(page, "Coffee").findViewById(R.id.purchased_checkbox_item).performClick();
        // The tick is checked on the server only after the pull to refresh has run the list's
        // sync.
        ListScreens.pullToRefresh(page);
        assertEquals("true", serverItems(email).get("Coffee").get("purchaseFlag"));
        // After the refresh, the ticked item keeps its place in the order.
        assertEquals(asList("Bread", "Coffee", "Apples"), rows(page));
    }

    /** In edit mode, delete a selected item, then clear the list; the server follows. */
    @Test
    public void deleteSelectedThenClearList() {
        String email = ListScreens.signUp();
        serverAdd(email, "Apples", "Bread", "Coffee");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        View view = page.getView();
        view.findViewById(R.id.editIcon).performClick();
        later(50);
        // In edit mode each row has a delete checkbox; the delete button removes only the checked
        // item, Bread.
        row(page, "Bread").findViewById(R.id.delete_item_checkbox).performClick();
        later(50);
        view.findViewById(R.id.delete_item_button).performClick();
        later(50);
        assertEquals(asList("Apples", "Coffee"), rows(page));
        view.findViewById(R.id.ivsave).performClick();
        later(50);
        // serverItems keeps the reply's order in a LinkedHashMap, so this compares the order as
        // well as the contents.
        assertEquals(asList("Apples", "Coffee"), asList(serverItems(email).keySet().toArray()));

        view.findViewById(R.id.editIcon).performClick();
        view.findViewById(R.id.delete_all_items_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clear-all confirmation puts the delete_all label on its negative button, so that
        // button is the one that clears the list.
        assertEquals(hub.getString(R.string.delete_all), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        later(50);
        assertTrue(rows(page).isEmpty());
        // With no rows left, the no-items text is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_items_text).getVisibility());
        assertTrue(serverItems(email).isEmpty());
    }

    /** An item's page changes its quantity (synced later); a weekly-ad item shows its deal from the flyer service. */
    @Test
    public void itemDetailsChangeQuantityAndShowTheDeal() throws Exception {
        String email = ListScreens.signUp();
        // Fields after a bar go into the item's XML as given: Eggs gets quantity 2, and the
        // chicken gets a listing id and a start date, which its details page uses to look up the
        // deal.
        serverAdd(email, "Eggs|quantity=2", "Boneless Chicken Breast|itemListingId=700003|startDate=2026-01-05T00:00:00Z");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        forResult(hub, row(page, "Eggs"), ShoppingListItemDetailsActivity.class, details -> {
            EditText quantity = details.findViewById(R.id.quantity_text);
            assertEquals("2", quantity.getText().toString());
            details.findViewById(R.id.increment_btn).performClick();
            // The quantity field changes asynchronously after the increment, so it is polled for 2
            // + 1 = 3.
            TestApp.waitFor(() -> "3".equals(quantity.getText().toString()));
            // Leaving through up_action keeps the new quantity on the phone; the server gets it at
            // the pull to refresh below.
            details.findViewById(R.id.up_action).performClick();
        });
        forResult(hub, row(page, "Boneless Chicken Breast"), ShoppingListItemDetailsActivity.class, details -> {
            // The flyer price is shown with a leading space, so the exact text is awaited.
            TestApp.waitFor(() -> " $1.99 /lb".equals(((android.widget.TextView) details.findViewById(R.id.price_text)).getText().toString()));
            details.findViewById(R.id.btn_deal_details).performClick();
            assertEquals(View.VISIBLE, details.findViewById(R.id.deal_view).getVisibility());
            // The validity text begins with the item's start date in two-digit month/day/year
            // form; the end date is not checked.
            assertTrue(((android.widget.TextView) details.findViewById(R.id.expiry_date)).getText().toString().startsWith("Valid 01/05/26 - "));
            details.onBackPressed();
        });
        ListScreens.pullToRefresh(page);
        assertEquals("3", serverItems(email).get("Eggs").get("quantity"));
    }

    /** All lists: create one (it becomes active), make the first active again, rename it and delete the other. */
    @Test
    public void createActivateRenameAndDeleteLists() {
        String email = ListScreens.signUp();
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        // A new account starts with a single list, My Shopping List.
        AllListsFragment lists = allLists(hub, page);
        assertEquals(asList("My Shopping List"), rows(lists));
        lists.getView().findViewById(R.id.sign_in_add_new_list_text).performClick();
        EditText name = lists.getView().findViewById(R.id.sign_in_add_new_list_edit_text);
        type(name, "Party");
        // IME_ACTION_DONE submits the name; a newly created list becomes active, so the list
        // page's title switches to it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.waitFor(() -> "Party".equals(text(page, R.id.txtTitle)));
        assertEquals("Active", serverLists(email).get("Party"));

        lists = allLists(hub, page); // a name already taken is refused with the error popup
        lists.getView().findViewById(R.id.sign_in_add_new_list_text).performClick();
        name = lists.getView().findViewById(R.id.sign_in_add_new_list_edit_text);
        // The lower-case name still counts as taken, so the duplicate check ignores case.
        type(name, "party");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The error popup is a custom dialog, so the poll waits for a latest dialog that has a
        // heading_text view.
        Dialog taken = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.heading_text) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals(hub.getString(R.string.additionError), ((TextView) taken.findViewById(R.id.heading_text)).getText().toString());
        taken.findViewById(R.id.close_btn).performClick();

        lists = allLists(hub, page);
        // Tapping a list's row makes that list active again, on the page and on the server.
        row(lists, "My Shopping List").performClick();
        TestApp.waitFor(() -> "My Shopping List".equals(text(page, R.id.txtTitle)));
        assertEquals("Active", serverLists(email).get("My Shopping List"));

        lists = allLists(hub, page);
        lists.getView().findViewById(R.id.sign_in_edit_list).performClick();
        later(50);
        ((EditText) row(lists, "My Shopping List").findViewById(R.id.list_name_edit_text)).setText("Weekly");
        // Party is deleted in the same edit session as the rename, and both changes take effect on
        // save.
        row(lists, "Party").findViewById(R.id.delete_icon).performClick();
        later(50); // the rows are bound again: the typed name stays
        lists.getView().findViewById(R.id.sign_in_save_list).performClick();
        later(50);
        assertEquals(asList("Weekly"), rows(lists));
        // Renaming the active list also renames the list name LocalDb keeps as active.
        assertEquals("Weekly", LocalDb.getActiveShoppingList());
        // The server's whole map is compared, which shows that Party is gone and Weekly is the
        // only list and is active.
        assertEquals("{Weekly=Active}", serverLists(email).toString());
    }

    /** Signed out, the list stays on the phone; signing in from the list screen puts it, as ticked, on the account. */
    @Test
    public void signedOutListJoinsTheAccountAtSignIn() {
        String email = ListScreens.signUp();
        // Signing out only clears the login fields in LocalDb, so the account still exists for the
        // sign-in later.
        ListScreens.signOut();
        android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), LocusActivity.class).putExtra("loadFragment", 6);
        // The hub is built by hand with loadFragment 6, and its controller is kept so the hub can
        // be paused and resumed around the sign-in screen.
        ActivityController<LocusActivity> hubScreen = Robolectric.buildActivity(LocusActivity.class, open).setup();
        LocusActivity hub = hubScreen.get();
        TestApp.settle();
        ShoppingListItemsFragment page = listPage(hub);
        forResult(hub, page.getView().findViewById(R.id.addItemsEditText), ShoppingListAddItemActivity.class, add -> {
            type(add.findViewById(R.id.edttxtSearchBar), "Birthday candles");
            add.findViewById(R.id.btnAddItem).performClick();
        });
        row(page, "Birthday candles").findViewById(R.id.purchased_checkbox_item).performClick();
        // While signed out, the added and ticked item reaches nothing on the account's server
        // list.
        assertTrue(serverItems(email).isEmpty());

        AllListsFragment lists = allLists(hub, page);
        // The signed-out all-lists page counts the items kept on the phone.
        assertEquals("( 1 items )", text(lists, R.id.items_count_text_sign_out));
        lists.getView().findViewById(R.id.btnSignIn).performClick();
        // The hub is paused while the sign-in screen runs and resumed after it finishes, as when
        // the user returns to it.
        hubScreen.pause();
        ListScreens.signIn(TestApp.nextActivity(SignInActivity.class), email);
        hubScreen.resume();
        // The list reaches the account asynchronously, so the server is polled until the item
        // appears.
        TestApp.waitFor(() -> serverItems(email).containsKey("Birthday candles"));
        assertEquals("true", serverItems(email).get("Birthday candles").get("purchaseFlag")); // ticked before it was ever synced
        later(50);
        assertEquals(asList("Birthday candles"), rows(page));
    }

    /** The header's list shortcut opens the list over another page; back returns to that page. */
    @Test
    public void headerShortcutOpensTheListOverAnyPage() {
        // Opens the hub on page 18, which becomes the page under the list.
        LocusActivity hub = TestApp.home(18);
        Fragment privacy = TestApp.page(hub);
        privacy.getView().findViewById(R.id.icnlistoptions).performClick();
        TestApp.settle();
        ShoppingListItemsFragment page = listPage(hub);
        assertEquals(LocalDb.getActiveShoppingList(), text(page, R.id.txtTitle));
        // The banner acts as back here: the list page is no longer visible, and the page under it
        // is visible again.
        page.getView().findViewById(R.id.imgBanner_list).performClick();
        TestApp.settle();
        assertFalse(listPageShown(hub));
        assertTrue(privacy.isVisible());
    }

    /** The home page's widget names the active list and adds a typed item to it. */
    @Test
    public void homeWidgetAddsToTheActiveList() {
        String email = ListScreens.signUp();
        LocusActivity hub = TestApp.home(0);
        MyShoppingListHomeWidgetFragment widget = null;
        // The widget is found among the hub's fragments; if none matches, widget stays null and
        // the next line fails.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            widget = f instanceof MyShoppingListHomeWidgetFragment ? (MyShoppingListHomeWidgetFragment) f : widget;
        }
        assertEquals("My Shopping List", text(widget, R.id.widget_list_name));
        final MyShoppingListHomeWidgetFragment shown = widget;
        forResult(hub, widget.getView().findViewById(R.id.widget_add_item), ShoppingListAddItemActivity.class, add -> {
            type(add.findViewById(R.id.edttxtSearchBar), "Coffee");
            add.findViewById(R.id.btnAddItem).performClick();
        });
        // The widget confirms the add with a toast instead of opening the list.
        assertEquals(hub.getString(R.string.widget_item_added), ShadowToast.getTextOfLatestToast());
        // Tapping the widget's header opens the list page, which shows that the item landed on the
        // active list.
        shown.getView().findViewById(R.id.widget_shopping_list_header).performClick();
        TestApp.settle();
        ShoppingListItemsFragment page = listPage(hub);
        assertEquals(asList("Coffee"), rows(page));
        assertTrue(serverItems(email).containsKey("Coffee"));
    }

    // ----------------------------------------------------------------

    private static AllListsFragment allLists(LocusActivity hub, ShoppingListItemsFragment page) {
        // Tapping the list header puts AllListsFragment into the list page's container; callers
        // fetch it again after each change instead of keeping an old instance.
        page.getView().findViewById(R.id.textListHeader).performClick();
        TestApp.settle();
        return (AllListsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment_container);
    }

    private static boolean listPageShown(LocusActivity hub) {
        Fragment f = hub.getSupportFragmentManager().findFragmentByTag("ShoppingListFragment");
        // A fragment can remain in the manager without being shown, so visibility, not mere
        // presence, decides.
        return f != null && f.isVisible();
    }

    private static int order(Map<String, Map<String, String>> items, String text) {
        // displayOrder comes back as text; an item missing from the map makes this throw and fail
        // the test.
        return Integer.parseInt(items.get(text).get("displayOrder"));
    }

    /** Presses the drag handle of one row and drags it down past another. */
    private static void drag(ShoppingListItemsFragment page, String from, String below) {
        RecyclerView list = page.getView().findViewById(R.id.shopping_list_recycler_view);
        View handle = row(page, from).findViewById(R.id.sort_icon);
        // x adds the handle's left and its parent's left to half the handle's width, which is the
        // handle's centre when the parent sits directly in the row; y is the row's middle.
        float x = handle.getLeft() + ((View) handle.getParent()).getLeft() + handle.getWidth() / 2f;
        float y = row(page, from).getTop() + row(page, from).getHeight() / 2f;
        // The drag runs from the moved row's bottom to the target's bottom plus 5 px, so it ends
        // just past the target; with 100 px rows at 0, 100 and 200, Apples to Coffee gives 300 -
        // 100 + 5 = 205.
        float distance = row(page, below).getBottom() - row(page, from).getBottom() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the distance each, with 20 ms of looper time between them, let
        // the list see a drag and move the row step by step.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The up event at the full distance drops the row, and later(50) lets the list lay out its
        // new order.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        later(50);
    }

    /** What the camera sees: a printed UPC-A barcode, in the picture file the scanner stand-in reads. */
    static void showCamera(String upc) throws Exception {
        // The camera permission is granted up front, so the scanner does not stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Encodes the 12-digit UPC as a 600 by 200 matrix, with a margin of 20 on each side.
        BitMatrix bars = new UPCAWriter().encode(upc, BarcodeFormat.UPC_A, 600, 200, Collections.singletonMap(EncodeHintType.MARGIN, 20));
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        // Each set module becomes a black pixel and each clear one a white pixel, copied one pixel
        // at a time from the matrix into the bitmap.
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The PNG goes to a temporary file that is removed when the JVM exits, and the
        // barcode.image system property holds its path.
        File file = File.createTempFile("barcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("barcode.image", file.getPath());
    }
}
