/*
 * Receives the server's answer to an alias removal request and reports it to the caller's status
 * callback. On success the manager's alias goes back to the device id through refreshAlias; on
 * failure the alias stays as it was.
 */
package com.elnotec.sdk.nearby;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.classes.ELNOTECStatusCallback;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

// AsyncHttpResponseHandler for handling server response from HTTP request (remove alias).
public final class RemoveAliasHandler extends JsonHttpResponseHandler {
    final RegistrationManager manager;
    /**
     * Used without a null check in both callbacks, so it must not be null.
     */
    final ELNOTECStatusCallback callback;
    public RemoveAliasHandler(RegistrationManager regManager, ELNOTECStatusCallback statusCallback) {
        manager = regManager;
        callback = statusCallback;
    }

    ////////////////////////////////////////////////////////////
    // On Success: Remove alias has succeeded.
    ////////////////////////////////////////////////////////////
    @Override
    public final void onSuccess(int statusCode, Header[] headers, @NonNull JSONObject response) {
        Logger2.logInfo("Remove alias success!");
        Logger2.logInfo("Remove alias response: " + response.toString());

        // Reset the alias to the device id
        manager.refreshAlias();

        // Notify callback
        callback.onSuccess("Alias set to: " + manager.alias);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // On Failure: Oops!
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onFailure(int statusCode, Header[] headers, @Nullable Throwable throwable, @Nullable JSONObject response) {
        // A null body or throwable turns into an empty suffix.
        String responseString = response != null ? (": " + response.toString()) : "";
        String throwableMessage = throwable != null ? (": " + throwable.getLocalizedMessage()) : "";

        Logger2.logDebug("Set alias failure " + statusCode + responseString);
        Logger2.logError("Set alias failure throwable: " + throwableMessage);

        // Notify callback, failed
        callback.onFailure("Failed to remove alias. Current alias is: " + manager.alias);
    }
}
