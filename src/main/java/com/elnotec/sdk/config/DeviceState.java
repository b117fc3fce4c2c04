/*
 * Reports, for the platform's calls, the Bluetooth adapter state, the fine-location permission and
 * switch, and whether the app process counts as foreground. getDeviceState reads
 * ELNOTECService.context, so the service must have been created first.
 */
package com.elnotec.sdk.config;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.elnotec.sdk.ELNOTECService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's Bluetooth and location state, and whether the app is in the foreground.
 */
public class DeviceState {

    public static Object getDeviceState() throws JSONException {
        Context context = ELNOTECService.context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        JSONObject state = new JSONObject();
        // This value has three states: "unavailable" when the device has no adapter, otherwise
        // "on" or "off" from isEnabled.
        state.put("bluetooth", adapter == null ? "unavailable" : (adapter.isEnabled() ? "on" : "off"));
        // Only fine location counts; an app granted coarse location alone reports false.
        state.put("location_permission", context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Reports false when the system location service cannot be obtained.
        state.put("location_services", locationManager != null && locationManager.isLocationEnabled());
        return state;
    }

    public static Object getApplicationState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills in the importance of this process. Lower numbers are more important, so any
        // importance at or below IMPORTANCE_FOREGROUND is reported as "foreground".
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "foreground" : "background";
    }
}
