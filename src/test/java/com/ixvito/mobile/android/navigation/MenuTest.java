/*
 * Walks the slide-out menu row by row, signed out and signed in. It checks that each row opens its
 * expected page or activity and that each label has enough contrast on the menu background. Each
 * expected array is indexed by row position, and null marks a row that is skipped. checkRows
 * reopens the menu before every tap by clicking the current page's menuButton field, which it
 * finds through reflection. It then polls the started-activity queue and the shown page until the
 * wanted name appears. After the rows, the logo toggle must bring back the landing page for that
 * state.
 */
package com.ixvito.mobile.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each menu row that names a screen opens it, signed out and signed in; the logo goes home. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void signedOutMenuRowsOpenTheirScreens() {
        // Granted before the hub starts, so rows needing storage or location open their screen
        // instead of a permission prompt.
        allowPermissions();
        LocusActivity home = TestApp.home(0);
        // Entries are simple class names of fragments or activities, or an intent action such as
        // ACTION_CHOOSER for a row that opens a chooser.
        String[] expected = {
            null, "SelectStoreFragment", "SelectStoreFragment", "SignInActivity", null, Intent.ACTION_CHOOSER,
            "ShoppingListItemsFragment", "StoreLocatorAisle411Activity", "AddPharmacyFragment", null,
            "StoreLocatorDetailsSearchFragment", "StoreLocatorDetailsSearchFragment", null, "SignInActivity", null,
            "FaqQuestionsFragment", "ContactUsFragment", "RewardsProgramFragment", "PrivacyFragment", "TermsofUseFragment"};
        checkRows(home, expected);
        tapMenuButton(home);
        home.findViewById(R.id.landing_page_toggle).performClick();
        TestApp.settle();
        assertEquals("LandingPageFragmentLoggedOut", shown(home));
    }

    @Test
    public void signedInMenuRowsOpenTheirScreens() {
        // Stored credentials, a chosen store and a card preference put the app in the signed-in
        // state before launch.
        TestApp.storeAccount("pat.larsen@example.com", "Cub2024!");
        LocalDb.setStoreId(1602);
        LocalDb.setLoyaltyCardPreference("YES");
        allowPermissions();
        LocusActivity home = TestApp.home(0);
        // Shorter than the signed-out array, so rows past index 13 are not tapped signed in.
        String[] expected = {
            null, "WeeklyAdFragment", "CouponsFragment", "MyRewardsFragment", null, null, null, null, null, null,
            null, "StoreLocatorDetailsFragment", null, "MyAccountFragment"};
        checkRows(home, expected);
        tapMenuButton(home);
        home.findViewById(R.id.landing_page_toggle_signed_in).performClick();
        TestApp.settle();
        assertEquals("LandingPageFragment", shown(home));
    }

    /** Opens the menu from the page shown and taps each row that names a screen; checks the page or the activity that opens. */
    private static void checkRows(LocusActivity home, String[] expected) {
        // Starts at position 1, so position 0 is never tapped.
        for (int row = 1; row < expected.length; row++) {
            if (expected[row] == null) {
                continue;
            }
            // The previous tap may have closed the menu or replaced the page, so the menu is
            // reopened from whatever page shows now.
            tapMenuButton(home);
            // The list view id depends on sign-in state, read afresh for every row.
            ListView list = home.findViewById(LocalDb.isLoggedIn() ? R.id.nav_listview_logged_in : R.id.nav_listview_logged_out);
            // getView with no convert view builds the row's label so its text colour can be read.
            TextView label = (TextView) list.getAdapter().getView(row, null, list);
            // calculateContrast gives a ratio from 1 to 21; each label must reach 4.5 against
            // nav_bg.
            assertTrue("menu row " + row + " readable on nav_bg", ColorUtils.calculateContrast(label.getCurrentTextColor(), home.getResources().getColor(R.color.nav_bg)) >= 4.5);
            list.performItemClick(list.getChildAt(row), row, row);
            String want = expected[row];
            // A one-element array lets the lambda record what opened, since a captured local must
            // be effectively final.
            String[] opened = new String[1];
            try { // a page may start its activity once its data arrives
                TestApp.waitFor(() -> {
                    // A started activity wins: its short class name with everything up to the last
                    // dot removed (".SignInActivity" becomes "SignInActivity"), or its action when
                    // it has no component; with nothing started, the shown page's class name is
                    // used.
                    Intent started = shadowOf(home).getNextStartedActivity();
                    opened[0] = started == null ? shown(home) : started.getComponent() != null
                            ? started.getComponent().getShortClassName().replaceAll(".*\\.", "") : started.getAction();
                    return want.equals(opened[0]) ? want : null;
                });
            } catch (AssertionError timedOut) {
                // reported below with what did open
            }
            // Settle lets the opened screen finish before the next row reopens the menu, then the
            // assert reports what was last seen.
            TestApp.settle();
            assertEquals("menu row " + row, want, opened[0]);
        }
    }

    /** The weekly ad asks for storage and the store picker for location; the user has allowed both. */
    private static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static String shown(LocusActivity home) {
        // The simple class name of the hub's current page.
        Fragment page = TestApp.page(home);
        return page.getClass().getSimpleName();
    }

    /** The page's own menu button (each page's code picks its view for it). */
    private static void tapMenuButton(LocusActivity home) {
        Fragment page = TestApp.page(home);
        try {
            // Walks up the class chain, so a menuButton declared in a base page class is found
            // too; the first field with that name is clicked.
            for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals("menuButton")) {
                        f.setAccessible(true);
                        ((View) f.get(page)).performClick();
                        TestApp.settle();
                        return;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
        throw new AssertionError(page.getClass() + " has no menu button");
    }
}
