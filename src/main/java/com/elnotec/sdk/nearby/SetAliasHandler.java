/*
 * Receives the server's answer to a set-alias request. On success it adopts the requested alias in
 * memory, saves it to shared preferences under RegistrationManager.STORED_ALIAS_KEY, where
 * getStoredAlias reads it, and passes it to the callback. On failure it changes nothing and passes
 * the current alias instead.
 */
package com.elnotec.sdk.nearby;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.classes.ELNOTECStatusCallback;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

// AsyncHttpResponseHandler for handling server response from HTTP request (set alias).
public final class SetAliasHandler extends JsonHttpResponseHandler {
    final RegistrationManager manager;
    /**
     * The alias sent in the request; onSuccess adopts this value without reading an alias from the
     * response body.
     */
    final String newAlias;
    final ELNOTECStatusCallback callback;
    public SetAliasHandler(RegistrationManager regManager, String alias, ELNOTECStatusCallback statusCallback) {
        manager = regManager;
        newAlias = alias;
        callback = statusCallback;
    }

    ////////////////////////////////////////////////////////////
    // On Success: Set alias has succeeded.
    ////////////////////////////////////////////////////////////
    @Override
    public final void onSuccess(int statusCode, Header[] headers, @NonNull JSONObject response) {
        Logger2.logInfo("Set alias success!");
        Logger2.logInfo("Set alias response: " + response.toString());

        // Set the local alias
        manager.alias = newAlias;

        // Store alias in shared preferences
        SharedPreferences rxPref = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context);
        // apply writes the preference asynchronously; a null alias removes the key instead of
        // storing it, so getStoredAlias then returns null.
        rxPref.edit().putString(RegistrationManager.STORED_ALIAS_KEY, manager.alias).apply();

        // Notify callback
        callback.onSuccess(manager.alias);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // On Failure: Oops!
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onFailure(int statusCode, Header[] headers, @Nullable Throwable throwable, @Nullable JSONObject response) {
        String responseString = response != null ? (": " + response.toString()) : "";
        String throwableMessage = throwable != null ? (": " + throwable.getLocalizedMessage()) : "";

        Logger2.logDebug("Set alias failure " + statusCode + responseString);
        Logger2.logError("Set alias failure throwable: " + throwableMessage);

        // Notify callback, failed
        callback.onFailure(manager.alias);
    }
}
