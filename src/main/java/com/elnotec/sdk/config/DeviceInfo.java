/*
 * Builds the JSON object describing the device, OS, locale and host package that registration
 * sends. It reads ELNOTECService.context, so it needs the service to have been created.
 */
package com.elnotec.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elnotec.sdk.ELNOTECService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Describes the device, its OS and the host app for registration.
 */
public class DeviceInfo {

    public static Object getInfo() throws JSONException {
        Context context = ELNOTECService.context;
        JSONObject info = new JSONObject();
        info.put("os", "Android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("api_level", Build.VERSION.SDK_INT);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("locale", Locale.getDefault().toString());
        info.put("app_package", context.getPackageName());
        try {
            // putOpt leaves the key out when versionName is null. When the package cannot be
            // found, the key is also left out instead of failing the whole object.
            info.putOpt("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // no version to send
        }
        return info;
    }
}
