package com.ixvito.mobile.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.barcode.BarcodeScanner;

/**
 * Permission Handler class handles Build.VERSION_CODES.M Runtime permission setup and
 * all operations which requires access to phone's system handy properties.
 */

public class PermissionHandler extends AppCompatActivity {

    // Request Internally class Constants
    public static final int REQUEST_CAMERA = 0;
    /**
     * The request codes are distinct so that onRequestPermissionsResult can tell the requests
     * apart.
     */
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_LOCATION = 2;
    public static final int REQUEST_PHONE = 3;
    public static final int REQUEST_STORAGE = 4;

    private static String[] PERMISSIONS_LOCATION = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static String[] PERMISSIONS_LOCATION_STORAGE = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    // Class Attributes
    Activity activity;
    String mPermission;
    int REQUEST_CODE;
    String rationale;
    View view;
    boolean singlePermission;

    /**
     * This a public constructor for the Permission Handler class
     * @param activity The Activity that requires the permission call
     * @param permission The permission that will be checked and requested
     * @param REQUEST_CODE The request code that will be passed through
     * @param rationale The information that will be shown to the user
     * @param view The View that will be shown on
     */
    public PermissionHandler(Activity activity, String permission, int REQUEST_CODE, String rationale, View view){
        // Attribute Setup
        this.activity = activity;
        // checkPermission(), requestPermission() and onRequestPermissionsResult() read these
        // fields, so they need this constructor. The single-argument one leaves them null.
        this.mPermission = permission;
        this.REQUEST_CODE = REQUEST_CODE;
        this.rationale = rationale;
        this.view = view;

    }

    /**
     * This is a constructor for the Permission Handler that only sets the Activity
     * @param activity The Activity that requires the permission call
     */
    public PermissionHandler(Activity activity){
        this.activity = activity;

    }

    /**
     * This method will check the permission passed in the constructor
     * @return true if permission has been granted
     */
    public boolean checkPermission(){
        return ActivityCompat.checkSelfPermission(activity,mPermission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the location client while this screen is visible, and onStop() disconnects it.
        LocationUtility.requestUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationUtility.cancelUpdates();
    }

    /**
     * This method will request the permission passed to PermissionHandler
     * on the activity passed to the PermissionHandler
     */
    public void requestPermission() {

        // When a rationale is due, the request is sent at once and is sent again when the user
        // taps OK on the indefinite Snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, mPermission)) {
            Snackbar.make(view,rationale,Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(activity,new String[]{mPermission},REQUEST_CODE);
                    }
                })
                .show();
            ActivityCompat.requestPermissions(activity, new String[]{mPermission}, REQUEST_CODE);
        }
        else {
            ActivityCompat.requestPermissions(activity, new String[]{mPermission}, REQUEST_CODE);
        }
    }

    /**
     * Asks for both location permissions and storage together under REQUEST_LOCATION. Both
     * branches make the same request.
     */
    public static void requestLocationPermissions(Activity context) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(context, PERMISSIONS_LOCATION_STORAGE, REQUEST_LOCATION);
        }
        else {
            ActivityCompat.requestPermissions(context, PERMISSIONS_LOCATION_STORAGE, REQUEST_LOCATION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Toast.makeText(this, "onRequestPermissionsResult in PermissionHandler", Toast.LENGTH_SHORT).show();
        // Only REQUEST_LOCATION is handled here. The Snackbars use view and mPermission, so the
        // five-argument constructor must have been used.
        switch (requestCode) {

            case REQUEST_LOCATION:
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(view, mPermission +
                            " permission has now been granted.", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(view, mPermission + " permission was NOT granted.", Snackbar.LENGTH_SHORT).show();
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty array gives false, and so does any single denial. Every entry must be granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }



    /**
     * The call is placed only if permission is already held. Otherwise the request's result goes
     * to the activity's onRequestPermissionsResult with REQUEST_PHONE, and the call is not retried
     * here.
     */
    public static void checkCallPermission(Activity context, String phNo) {

        // Check if the CALL_PHONE permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available, place the call
            call(context, phNo);
        }

        else if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(context, "Phone permission is required to make calls from app.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.CALL_PHONE}, PermissionHandler.REQUEST_PHONE);
        }
        else {
            ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.CALL_PHONE}, PermissionHandler.REQUEST_PHONE);
        }
    }

    /**
     * Same as above, but the result is delivered to the fragment's onRequestPermissionsResult.
     */
    public static void checkCallPermission(Activity context, String phNo, Fragment fragment) {

        // Check if the CALL_PHONE permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available, place the call
            call(context, phNo);
        }

        else if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(context, "Phone permission is required to make calls from app.", Toast.LENGTH_LONG).show();
            fragment.requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE}, PermissionHandler.REQUEST_PHONE);
        }
        else {
            fragment.requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE}, PermissionHandler.REQUEST_PHONE);
        }
    }

    public static void call(Activity context, String phNo) {
        Intent i = new Intent(Intent.ACTION_CALL);
        // The number is appended to "tel:" exactly as given.
        i.setData(Uri.parse("tel:" + phNo));
        // ACTION_CALL needs CALL_PHONE, so without it this returns silently and places no call.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(i);
    }

    public static boolean checkLocationPermissions(Activity context) {
        // True only when both fine and coarse are granted. LocationUtility, by contrast, accepts
        // either one.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests fine and coarse location only, without storage.
     */
    public static void requestLocationPermission(Activity context) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(context, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }

        else {
            ActivityCompat.requestPermissions(context, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }


    public static void requestLocationPermission(Activity context, Fragment fragment) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            fragment.requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }

        else {
            fragment.requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Returns false while a request is pending, so callers continue in the fragment's permission
     * result callback.
     */
    public static boolean checkAndRequestCameraPermission(Activity context, Fragment fragment) {

        // Check if the Camera permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available
            return true;

        }
        else {
            // Camera permission has not been granted yet. Request it directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                    PermissionHandler.REQUEST_CAMERA);
            }
            else {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                    PermissionHandler.REQUEST_CAMERA);
            }
            return false;
        }
    }

    /**
     * The barcode scanner starts only when camera permission is already held. Otherwise this only
     * requests the permission.
     */
    public static void openCamera(Activity context) {

        // Check if the Camera permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available, start the barcode scanner
            context.startActivity(new Intent(context, BarcodeScanner.class));

        }
        else {
            // Camera permission has not been granted yet. Request it directly.

            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                    PermissionHandler.REQUEST_CAMERA);
            }
            else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                    PermissionHandler.REQUEST_CAMERA);
            }
        }
    }

    /**
     * Does nothing when storage permission is already granted. Otherwise it requests it with
     * REQUEST_STORAGE.
     */
    public static void checkStoragePermission(Activity context) {

        // Check if the Storage permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available
        }
        else {
            // Storage permission has not been granted yet. Request it directly.

            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionHandler.REQUEST_STORAGE);
            }
            else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionHandler.REQUEST_STORAGE);
            }
        }
    }
}
