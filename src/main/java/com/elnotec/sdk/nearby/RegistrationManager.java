/*
 * Holds the process-wide registration state in a lazily created singleton: the alias, the metadata
 * items, the lock naming the cached reply, and a Handler with a runnable that re-runs the
 * cached-registration check. loadCachedRegistration starts CachedRegistrationTask. The response
 * handlers write registered, registeredAt and alias back into this object.
 */
package com.elnotec.sdk.nearby;

import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.metadata.RegistrationMetadata;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.util.NamedLock;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Manages device registration with the API and the device alias.
 */
public final class RegistrationManager {

    // Key to store alias in cache
    static final String STORED_ALIAS_KEY = "com.verve.stored-alias";

    // A lil singleton
    @Nullable private static RegistrationManager instance = null;

    /**
     * Created on first call; after resetInstance the next call builds a new object with a fresh
     * alias, handler and empty metadata list.
     */
    public static RegistrationManager getInstance() {
        if (instance == null) { instance = new RegistrationManager(); }
        return instance;
    }
    public static void resetInstance() { instance = null; }

    // Block other classes
    protected RegistrationManager() {
        // Field initializers run before this body, so the null alias initializer cannot overwrite
        // the value set here.
        refreshAlias();
    }

    // Initialize a handler for periodic refreshes
    Handler handler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            RegistrationManager.this.loadCachedRegistration();
        }
    };

    // Current state
    boolean registered = false;
    /**
     * Set by RegistrationResponseHandler on success; the cache age check uses received_ts in the
     * stored reply instead.
     */
    long registeredAt = 0;
    @Nullable public String alias = null;
    @NonNull public ArrayList<RegistrationMetadata> metadataItems = new ArrayList<>();

    // Cache
    NamedLock registrationStore = new NamedLock("registration");

    public final void loadCachedRegistration() {
        new CachedRegistrationTask(this).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns the alias SetAliasHandler saved, or null if none was saved; it is read separately
     * from the in-memory alias.
     */
    public static String getStoredAlias() {
        return PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context).
                getString(STORED_ALIAS_KEY, null);
    }

    final void refreshAlias() {
        try {
            // Falls back to "UNKNOWN" when no application id is configured.
            alias = AppConfig.getInstance().deviceId;
        } catch (MissingApplicationIdException e) {
            alias = "UNKNOWN";
        }
    }

    @Nullable
    public final String getAlias() {
        return (alias != null ? alias : "UNKNOWN");
    }

    @NonNull
    final JSONArray buildMetadata() {
        JSONArray metadata = new JSONArray();
        for (RegistrationMetadata item : metadataItems) {
            metadata.put(item.toJson());
        }
        return metadata;
    }
}
