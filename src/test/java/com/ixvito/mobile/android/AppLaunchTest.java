package com.ixvito.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragmentLoggedOut;
import com.ixvito.mobile.android.navigation.LocusActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher hands over to the home page, with the banner configuration and the store list from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void signedOutLaunchShowsTheSignedOutHomeWithServerConfigAndStores() {
        LocusActivity home = TestApp.launch();
        assertTrue(homeFragment(home) instanceof LandingPageFragmentLoggedOut);
        // the server's configuration, not the bundled copy ("My Rewards")
        TestApp.waitFor(() -> "Cub Rewards".equals(LocalDb.getLoyaltyCardName()));
        StoreDB stores = new StoreDB(home);
        stores.open(0);
        Cursor rows = stores.getAllRows();
        assertEquals(3, rows.getCount());
        rows.close();
    }

    @Test
    public void storedAccountIsSignedInAgainAndGreetedByName() {
        TestApp.storeAccount("pat.larsen@example.com", "Cub2024!");
        LocusActivity home = TestApp.launch();
        TestApp.waitFor(() -> "Pat".equals(LocalDb.getFirstName()));
        assertTrue(homeFragment(home) instanceof LandingPageFragment);
        home = TestApp.launch(); // opened again: the greeting uses the profile the server sent
        TextView name = homeFragment(home).getView().findViewById(R.id.username_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Pat", name.getText().toString());
    }

    private static Fragment homeFragment(LocusActivity home) {
        return TestApp.page(home);
    }
}
