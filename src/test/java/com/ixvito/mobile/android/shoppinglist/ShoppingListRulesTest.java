/*
 * Drives the shopping-list screens under Robolectric and checks the rules behind them: when
 * autocomplete suggestions appear, how adding an item again changes its quantity, what a refused
 * sync shows and keeps, and what an unknown barcode does. Each test opens the list page from the
 * home activity. It runs the add or details screen through ListScreens.forResult. It then reads
 * the rows on the page and, where an account was signed up, the items the server holds for that
 * email. ListScreens.freshInstall runs before and after every test, so no test relies on the order
 * in which they run.
 */
package com.ixvito.mobile.android.shoppinglist;

import static com.ixvito.mobile.android.shoppinglist.ListScreens.forResult;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.listPage;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.row;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.rows;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.serverItems;
import static com.ixvito.mobile.android.shoppinglist.ListScreens.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the shopping-list jobs rest on: autocomplete, quantities, synchronized item changes, failures. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListRulesTest {

    @Before
    public void newInstall() {
        // Paired with the same call in leaveNoListBehind, so the state is reset on both sides of
        // each test.
        ListScreens.freshInstall();
    }

    @After
    public void leaveNoListBehind() { // no pending item of these accounts reaches the next test's account
        ListScreens.freshInstall();
    }

    /** Suggestions search from three letters on, by word starts, and stay while the next word is begun. */
    @Test
    public void autocompleteFollowsEveryWordTyped() {
        LocusActivity hub = TestApp.home(6);
        forResult(hub, listPage(hub).getView().findViewById(R.id.addItemsEditText), ShoppingListAddItemActivity.class, add -> {
            EditText search = add.findViewById(R.id.edttxtSearchBar);
            // Two letters are below the three-letter threshold, so the suggestion list stays
            // hidden and suggestions returns an empty list.
            type(search, "mi");
            assertEquals(asList(), suggestions(add));
            // After this the search text reads milk; containsAll lets other matches appear too,
            // and the shown list is the failure message.
            type(search, "lk");
            assertTrue(suggestions(add).toString(), suggestions(add).containsAll(asList("Milk", "Milk Chocolate Bar", "Almond Milk")));
            type(search, " ch");
            assertTrue(suggestions(add).contains("Milk Chocolate Bar")); // "milk " and "milk ch" search "milk" again
            // The second word now reads cho, which only Milk Chocolate Bar matches, so the exact
            // list has one entry.
            type(search, "o");
            assertEquals(asList("Milk Chocolate Bar"), suggestions(add));
            // Leaving through the up action adds nothing, which the empty row list after forResult
            // confirms.
            add.findViewById(R.id.up_action).performClick();
        });
        assertEquals(asList(), rows(listPage(hub)));
    }

    /** Adding an item that is on the list raises its quantity, sent as an update; the item page never goes below 1. */
    @Test
    public void addingAnItemAgainRaisesItsQuantity() {
        String email = ListScreens.signUp();
        // The item is on the server before the app starts, so the add below meets an item already
        // on the list.
        ListScreens.serverAdd(email, "Skim Milk");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        forResult(hub, page.getView().findViewById(R.id.addItemsEditText), ShoppingListAddItemActivity.class, add -> {
            // Typed in lower case; the assertions expect it to match Skim Milk and raise that row
            // rather than add a second one.
            type(add.findViewById(R.id.edttxtSearchBar), "skim milk");
            add.findViewById(R.id.btnAddItem).performClick();
        });
        assertEquals(asList("Skim Milk"), rows(page));
        // The server copy reads 2 after one add, and a size of 1 shows no second server item was
        // created.
        assertEquals("2", serverItems(email).get("Skim Milk").get("quantity"));
        assertEquals(1, serverItems(email).size());

        forResult(hub, row(page, "Skim Milk"), ShoppingListItemDetailsActivity.class, details -> {
            TextView quantity = details.findViewById(R.id.quantity_text);
            // Two decrements from 2: the first reaches 1 and the second must leave it at 1; settle
            // after each click lets the screen update before the next.
            details.findViewById(R.id.decrement_btn).performClick();
            TestApp.settle();
            details.findViewById(R.id.decrement_btn).performClick();
            TestApp.settle();
            assertEquals("1", quantity.getText().toString());
            details.onBackPressed();
        });
    }

    /** When the server refuses a sync (the password was changed elsewhere), the user is told and the item stays on the phone. */
    @Test
    public void refusedSyncIsReportedAndTheItemKept() {
        String email = ListScreens.signUp();
        // The local password no longer matches the one the account was signed up with, so the next
        // sync is refused.
        LocalDb.setPassword("changed-on-the-web");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        // Clears earlier dialogs so getLatestDialog can only return one shown after this add.
        ShadowDialog.reset();
        forResult(hub, page.getView().findViewById(R.id.addItemsEditText), ShoppingListAddItemActivity.class, add -> {
            type(add.findViewById(R.id.edttxtSearchBar), "Tea");
            add.findViewById(R.id.btnAddItem).performClick();
        });
        Dialog failed = TestApp.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(failed.isShowing());
        // The resource goes through Html.fromHtml so the comparison is on the plain text the
        // dialog displays.
        assertEquals(Html.fromHtml(hub.getString(R.string.sync_failed)).toString(),
                ((TextView) failed.findViewById(R.id.error_message)).getText().toString());
        failed.findViewById(R.id.close_btn).performClick();
        // Gives the app time after the dialog closes before the rows and the server are read.
        ListScreens.later(50);
        assertEquals(asList("Tea"), rows(page));
        assertTrue(serverItems(email).isEmpty());
    }

    /** A barcode the product service doesn't know asks for another scan and adds nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unknownBarcodeAsksToScanAgain() throws Exception {
        // Sets up the camera through the jobs test's helper with a barcode the product service is
        // expected not to know.
        ShoppingListJobsTest.showCamera("012345678905");
        LocusActivity hub = TestApp.home(6);
        ShoppingListItemsFragment page = listPage(hub);
        page.getView().findViewById(R.id.image_scanner).performClick();
        // Polls until the latest toast carries the try_scannin_again text.
        TestApp.waitFor(() -> hub.getString(R.string.try_scannin_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList(), rows(page));
    }

    /**
     * Collects the text of each suggestion row after a short wait; visibility is part of the loop
     * condition, so a hidden list gives an empty result even if it still holds children.
     */
    private static List<String> suggestions(ShoppingListAddItemActivity add) {
        List<String> shown = new ArrayList<>();
        RecyclerView list = add.findViewById(R.id.lvShoppingSearchList);
        ListScreens.later(50);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textView01)).getText().toString());
        }
        return shown;
    }
}
