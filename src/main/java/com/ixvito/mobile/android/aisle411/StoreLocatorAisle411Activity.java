/*
 * Shows the store locator as a flip between a map and a list, and hands the chosen store back to
 * the calling screen as a result. It relies on the locator's shared state (storesList,
 * STORE_LIST_VIEW, currentLocation, footer and overlay views) and overrides click handling. The
 * list tab and the map tab each flip the view only when the other mode is showing, then adjust
 * overlays, footer highlight and padding to match. A tapped store row or map info window sets
 * result 1 with a comma-joined storeValue and finishes. The map reference arrives asynchronously
 * from onCreate, so camera moves are skipped until it exists.
 */
package com.ixvito.mobile.android.aisle411;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.utils.AnimationUtil;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.UIUtils;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorGoogleMapActivity;

/**
 * An activity that displays the list of selected store
 *
 */
public class StoreLocatorAisle411Activity extends StoreLocatorGoogleMapActivity {

    public static final String TAG = "StoreLocatorAisle411";
    private LocationManager locMgr; // used to check for gps  

    /**
     * Stays null until the map fragment calls onMapReady, so both camera moves below check it
     * first.
     */
    private GoogleMap map;

    /**
     * Camera target picked by the map tab; rebuilt on each switch that moves the camera and not
     * read anywhere else in this class.
     */
    private LatLng CUB_FOODS = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the map tab, which goes to the fixed fallback point when the GPS provider is
        // off and no stores are loaded.
        locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The map tab moves the camera through this screen's own reference to the map.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each listed case ends in a break, so the default branch runs only for ids not listed,
        // which is how tapped store rows arrive.
        switch (v.getId()) {

            case R.id.imgBanner_list:
                // Leaves without calling setResult, so no store is returned from this tap.
                finish();
                break;

            case R.id.imgvwSearch:

                // Opening search shows the map help overlay and blur and clears the text whichever
                // mode is showing; the nested checks below only set the same two views visible
                // again.
                imgvwSearch.setSelected(true);

                imgHelpSearchMap.setVisibility(View.VISIBLE);
                mapBlurView.setVisibility(View.VISIBLE);
                isManualSearch = true;
                edtSearc.setText("");
                if (edtSearc.isShown()) {
                    if (!STORE_LIST_VIEW) {
                        imgHelpSearchMap.setVisibility(View.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);
                    } else {
                        if (storesList.size() == 0) {
                            imgHelpSearchMap.setVisibility(View.VISIBLE);
                            mapBlurView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                displaySearchBar();
                break;

            case R.id.salectedList:
                // Hidden first and shown again below only for an empty list; a tap while the list
                // already shows does nothing beyond this.
                searchBg.setVisibility(View.GONE);
                if (STORE_LIST_VIEW == false) {
                    btnSearchStores.setVisibility(View.GONE);
                    FlurryAgent.onEvent("Switch to list view");

                    // Pads the flipper by the list padding; the map tab sets it back to 0.
                    UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);

                    // With the search bar shown and no stores, the list help and location icon
                    // appear; in the other cases all help views are hidden and the blur becomes
                    // invisible.
                    if (edtSearc.isShown()) {
                        if (storesList.size() == 0) {
                            imgHelpSearch.setVisibility(View.VISIBLE);
                            imgHelpSearchMap.setVisibility(View.GONE);
                            mapBlurView.setVisibility(View.INVISIBLE);
                            icnLoc.setVisibility(View.VISIBLE);
                        } else {
                            imgHelpSearch.setVisibility(View.GONE);
                            imgHelpSearchMap.setVisibility(View.GONE);
                            mapBlurView.setVisibility(View.INVISIBLE);
                            icnLoc.setVisibility(View.GONE);
                        }
                    } else {
                        imgHelpSearch.setVisibility(View.GONE);
                        imgHelpSearchMap.setVisibility(View.GONE);
                        mapBlurView.setVisibility(View.INVISIBLE);
                        icnLoc.setVisibility(View.GONE);
                    }

                    // Highlights the list footer label and clears the map one; the map tab does
                    // the reverse.
                    listFooterText.setBackgroundResource(R.color.banner_color);
                    mapFooterText.setBackgroundResource(R.color.transparent);
                    // When footerVisibility is true the paging buttons and more text come back
                    // with the list.
                    if (footerVisibility == true) {
                        rlButtons.setVisibility(View.VISIBLE);
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.VISIBLE);
                        txtMore.setVisibility(View.VISIBLE);
                        footerLayout.setBackgroundColor(0);
                    }
                    // Animations are set only on this switch; the map tab reuses whatever the
                    // flipper last had.
                    flipper.setInAnimation(AnimationUtil.in());
                    flipper.setOutAnimation(AnimationUtil.out());
                    flipper.showNext();

                    // An empty list shows the tinted search background in place of the list
                    // backgrounds.
                    if (storesList.size() == 0) {
                        listBg.setVisibility(View.GONE);
                        listViewBg.setVisibility(View.GONE);
                        searchBg.setVisibility(View.VISIBLE);
                        searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
                    } else {
                        listBg.setVisibility(View.VISIBLE);
                        listViewBg.setVisibility(View.VISIBLE);
                        searchBg.setVisibility(View.GONE);
                    }


                    // Clickability of the two views is swapped on each switch, and STORE_LIST_VIEW
                    // records the mode for the next tab tap.
                    mapView.setClickable(true);
                    listView.setClickable(false);

                    STORE_LIST_VIEW = true;
                    break;
                }
                break;

            case R.id.rlBottom:
                // The "more" footer is not a store row; it loads the next page as in the locator.
                super.onClick(v);
                break;

            case R.id.tabMap:
                // Without location permission the map tab only shows a toast and nothing switches.
                if (PermissionHandler.checkLocationPermissions(StoreLocatorAisle411Activity.this)){

                // Only a switch from the list does anything; a tap while the map already shows
                // falls to the outer break.
                if (STORE_LIST_VIEW == true) {
                    btnSearchStores.setVisibility(View.GONE);
                    rlButtons.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);

                    listBg.setVisibility(View.GONE);
                    listViewBg.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);
                    // GPS off with no stores goes to the fixed fallback point at zoom 10;
                    // otherwise, only when there is no current location yet, a location search
                    // runs. With GPS on and a known location the camera is left where it is.
                    if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && storesList.size() == 0) {
                        CUB_FOODS = new LatLng(39.7391667, -104.9841667);
                        // Set whenever the camera is moved here and cleared again by
                        // onInfoWindowClick.
                        INFO_MENU = true;
                        if (map != null)
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(CUB_FOODS, 10));
                    } else if (currentLocation == null) {
                        // The search returns null while there is no fix yet; the fixed fallback
                        // point is used then.
                        currentLocation = performSearchByLocation(true);
                        CUB_FOODS = currentLocation != null ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()) : new LatLng(39.7391667, -104.9841667);
                        INFO_MENU = true;
                        if (map != null)
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(CUB_FOODS, 10));
                    }
                    // Map mode has no bottom padding, undoing the list tab's padding.
                    UIUtils.setViewPadding(getApplicationContext(), 0, flipper);
                    listFooterText.setBackgroundResource(R.color.transparent);

                    mapFooterText.setBackgroundResource(R.color.banner_color);
                    footerLayout.setBackgroundColor(0);
                    flipper.showNext();

                    // With the search bar shown, the map help, blur and location icon appear;
                    // otherwise all help views are hidden.
                    if (edtSearc.isShown()) {
                        imgHelpSearch.setVisibility(View.GONE);
                        imgHelpSearchMap.setVisibility(View.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);
                        icnLoc.setVisibility(View.VISIBLE);
                    } else {
                        imgHelpSearch.setVisibility(View.GONE);
                        imgHelpSearchMap.setVisibility(View.GONE);
                        mapBlurView.setVisibility(View.INVISIBLE);
                        icnLoc.setVisibility(View.GONE);
                    }

                    // Removes the tint the list tab sets on an empty list.
                    searchBg.setBackgroundColor(Color.TRANSPARENT);

                    mapView.setClickable(false);
                    listView.setClickable(true);

                    STORE_LIST_VIEW = false;
                    break;
                }
                break;

            } else {
                Toast.makeText(StoreLocatorAisle411Activity.this, "Location permission is required.", Toast.LENGTH_LONG).show();
                  break;
            }
        default:

            // Starts as cancelled with a null storeValue, so a row whose store is null still
            // finishes with RESULT_CANCELED.
            Intent resultIntent = new Intent();
            Bundle returnBundle = new Bundle();
            int result = RESULT_CANCELED;
            String val = null;

            // Only RelativeLayout rows count, and only while no progress image is shown; any other
            // view, or a tap during loading, does nothing. The row's tag must be an Integer index
            // into storesList.
            if (v instanceof RelativeLayout && progressImage.isShown() == false) {

                StoreList onClickStoreModel = (StoreList) storesList.get((Integer) v.getTag());

                if (onClickStoreModel != null) {
                    Log.i(TAG, "onInfoWindowClick:  " + onClickStoreModel.getAddress());
                    // Fields are id, latitude, longitude, name joined by commas with no escaping;
                    // e.g. id 7 at 44.9, -93.2 named Main St gives "7,44.9,-93.2,Main St", and a
                    // name containing a comma yields more than four fields.
                    val = "" + onClickStoreModel.getId() + "," + onClickStoreModel.getLatitude() + "," + onClickStoreModel.getLongitude() + "," + onClickStoreModel.getName();
                    // Same result code and storeValue format as onInfoWindowClick, so the caller
                    // treats both selections alike.
                    result = 1;
                }

                resultIntent.putExtra("storeValue", val);
                setResult(result, resultIntent);
                finish();
                break;
            }
        }
    }


    @Override
    public void onInfoWindowClick(Marker selectedItem) {
        // Clears INFO_MENU and, when the marker's store is found, returns its storeValue before
        // finishing.
        INFO_MENU = false;
        selectedItem.hideInfoWindow();
        // mapMarkers is keyed by the marker's id string; a marker with no entry finishes without a
        // storeValue.
        StoreList onClickStoreModel = (StoreList) mapMarkers.get(selectedItem.getId());
        if (onClickStoreModel != null) {
            Log.i(TAG, "onInfoWindowClick:  " + onClickStoreModel.getAddress());
            Intent resultIntent = new Intent();
            resultIntent.putExtra("storeValue", "" + onClickStoreModel.getId() + "," + onClickStoreModel.getLatitude() + "," + onClickStoreModel.getLongitude() + "," + onClickStoreModel.getName());
            setResult(1, resultIntent);
        }
        finish();

    }

}
