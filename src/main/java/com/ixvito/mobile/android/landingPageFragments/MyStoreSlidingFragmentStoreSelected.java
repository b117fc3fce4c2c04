/*
 * Shows the store the user has picked, reading its name, hours and phone number from LocalDb and
 * filling a name label, an hours label, an "open" label, a call button and a details link.
 * onCreateView binds the views and fills them once; onActivityCreated and onResume fill them again
 * and show the data panel in place of the progress panel. The call button asks PermissionHandler
 * to check call permission, and request code 3 in onRequestPermissionsResult places the call once
 * permission is granted. The details link swaps in StoreLocatorDetailsFragment and puts it on the
 * back stack.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.Utils;

public class MyStoreSlidingFragmentStoreSelected extends Fragment {

    private final String TAG = MyStoreSlidingFragmentStoreSelected.class.getSimpleName();

    private TextView selectedStore;
    private TextView hoursOpen;
    private TextView openText;
    private TextView storeDetailsButton;
    private Button callStore;

    private View fetchProgressView;
    private View storeDataView;
    private ProgressBar fetchDataProgressBar;
    private Bundle myStoreBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is recreated, while onCreateView
        // still inflates fresh views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.mystore_store_selected, container, false);
        selectedStore = (TextView) view.findViewById(R.id.mystore_selected_store_text);
        hoursOpen = (TextView) view.findViewById(R.id.mystore_hours_open_text);
        openText = (TextView) view.findViewById(R.id.mystore_open_text);
        callStore = (Button) view.findViewById(R.id.mystore_call_store_button);
        storeDetailsButton = (TextView) view.findViewById(R.id.mystore_details_text);

        fetchDataProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fetchProgressView = view.findViewById(R.id.fetch_data_progress);
        storeDataView = view.findViewById(R.id.main_view);

        setTextValues(
                selectedStore,
                hoursOpen,
                callStore,
                storeDetailsButton
        );
        // Loads the font from assets each time the view is created, so the fragment must already
        // be attached to an activity here.
        setFontOnButton(callStore);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading LocalDb on every resume shows a store that was changed elsewhere when the user
        // comes back to this screen.
        setSelectedStoreData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle outState = new Bundle();
        onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTextValues(
                selectedStore,
                hoursOpen,
                callStore,
                storeDetailsButton);
        displayStoreDataView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("storeData", myStoreBundle);
    }

    /**
     * Shows the store details and hides the loading indicator; both views must already be bound by
     * onCreateView.
     */
    private void displayStoreDataView() {
        storeDataView.setVisibility(View.VISIBLE);
        fetchProgressView.setVisibility(View.GONE);
    }

    private void setSelectedStoreData() {
        setTextValues(selectedStore, hoursOpen, callStore, storeDetailsButton);
        displayStoreDataView();
    }

    /**
     * The parameters hide the fields of the same names, but openText is still taken from the
     * field. Each call rereads LocalDb and sets new click listeners, which replace the old ones
     * instead of piling up.
     */
    private void setTextValues(TextView selectedStore, TextView hoursOpen, Button callStore, TextView storeDetailsButton) {
        String storeName = LocalDb.getMyStoreName();

        // Assumes a non-null name. Only a name that ends in ")" is trimmed, down to the text
        // before the first "(": "Main St (Downtown)" becomes "Main St " and keeps its trailing
        // space.
        if (storeName.contains("(") && storeName.endsWith(")")) {
            String[] split = storeName.split("\\(");
            storeName = split[0];
        }

        if (storeName.contains("Mackenthun")) {
            storeName = Utils.mackenthunsStoreNameParser(storeName);
        }
        // Names longer than 26 characters are set at 12sp so they fit. Nothing here sets the size
        // back for a shorter name on the same view.
        if (storeName.length() > 26) {
            selectedStore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        selectedStore.setText(storeName);


        String hours = LocalDb.getMyStoreHours();
        Log.e(TAG, "" + hours);
        // When the hours are null, the hours and open labels keep their layout defaults.
        if (hours != null) {
            // Hours text containing "Hours" is cut just after that word, so "24 Hours a day"
            // becomes "24 Hours".
            if (hours.contains("Hours") || hours.contains("hours")) {
                // The capitalized form wins when both forms appear. For "Open 24 hours daily",
                // indexOf gives 8, and adding the word's length of 5 cuts at 13, leaving "Open 24
                // hours".
                int end = hours.contains("Hours") ? hours.indexOf("Hours") : hours.indexOf("hours");
                hours = hours.substring(0, end + 5);
                openText.setText(R.string.openText);
            } else if (hours.contains("Midnight")) {
                openText.setText(R.string.openText);
            } else if (hours.contains("days") || hours.contains("week")) {
                openText.setText(R.string.openText);
            } else {
                // Any other text is read as a closing time and gets the "open until" label.
                openText.setText(R.string.openUntil);
            }
            // The length is measured after any cut, so "Open 24 hours" (13 characters) keeps its
            // normal size.
            if (hours.length() > 14) {
                hoursOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            hoursOpen.setText(hours);
        }

        storeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new StoreLocatorDetailsFragment();
                launchNavigationItemFragment(fragment);
            }
        });

        callStore.setOnClickListener(new View.OnClickListener() {

            // The number is read once, when the listener is built, so it reflects LocalDb at the
            // last setTextValues call; the permission path below reads it again.
            final String phoneNumber = LocalDb.getMyStorePhone();

            @Override
            public void onClick(View view) {
                FlurryTrackerHelper.onHomeCallStoreTap();
                // The fragment is passed along with the number; request code 3 below handles the
                // result of the call permission request.
                PermissionHandler.checkCallPermission(getActivity(), phoneNumber, MyStoreSlidingFragmentStoreSelected.this);
            }
        });
    }

    private void setFontOnButton(Button button) {
        Typeface roboto_medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        button.setTypeface(roboto_medium);
    }

    private void launchNavigationItemFragment(Fragment fragment) {
        // Replaces whatever fills the navigation container and adds the change to the back stack,
        // so Back brings this screen back.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_item_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // call permission request
            case 3: {
                // A cancelled request delivers an empty result array, which fails the length check
                // and shows the toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads the phone number fresh instead of using the one captured by the button
                    // listener.
                    String phoneNumber = LocalDb.getMyStorePhone();
                    PermissionHandler.call(getActivity(), phoneNumber);
                } else {
                    Toast.makeText(getActivity(), "Phone permission was not granted", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
