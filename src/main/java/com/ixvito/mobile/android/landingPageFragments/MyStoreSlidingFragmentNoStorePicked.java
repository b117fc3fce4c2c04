/*
 * Sliding-tab content shown when no store is chosen: tapping the find-store text replaces the
 * landing page with a StoreLocatorDetailsSearchFragment and logs a Flurry tap event.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;


public class MyStoreSlidingFragmentNoStorePicked extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.mystore_no_store_picked, container, false);
    TextView findMyStore = (TextView)view.findViewById(R.id.mystore_find_store);
    setTextClickListener(findMyStore);
    return view;
  }


  private void setTextClickListener(TextView findMyStore) {
    findMyStore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchStoreFragment();
      }
    });
  }

  private void launchNavigationItemFragment(Fragment fragment) {
    // Replaces whatever fills nav_item_fragment_container and adds the change to the back stack,
    // so Back pops it and the landing page returns instead of LandingPageBaseActivity finishing.
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.nav_item_fragment_container, fragment);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  private void launchStoreFragment() {
    Fragment fragment = new StoreLocatorDetailsSearchFragment();
    Bundle b1 = new Bundle();
    b1.putInt("currentFragment", 10);
    fragment.setArguments(b1);
    launchNavigationItemFragment(fragment);
    // commit only schedules the transaction, so this event is logged before the new fragment is
    // actually shown.
    FlurryTrackerHelper.onHomeFindStoreTap();
  }

}
