/*
 * Writes one registration reply string to private app storage. It holds the manager's
 * registrationStore lock while the file is opened, written and closed, and uses the lock's name as
 * the file name, so it writes the same entry CachedRegistrationTask reads back.
 */
package com.elnotec.sdk.nearby;

import android.content.Context;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.util.NamedLock;
import com.elnotec.system.util.ObjectStorage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class RegistrationCacheWriter implements Runnable {
    final RegistrationManager manager;
    final String json;
    RegistrationCacheWriter(RegistrationManager registrationManager, String jsonString) {
        manager = registrationManager;
        json = jsonString;
    }
    ////////////////////////////////////////////////////////////
    // Store onto cache
    ////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        new ObjectStorage();
        try {
            Context ctx = ELNOTECService.context;
            NamedLock store = manager.registrationStore;
            // The lock is taken before the file is opened and released in finally, after both
            // streams are closed.
            store.lock();
            FileOutputStream fileOStream = null;
            ObjectOutputStream objectOStream = null;
            try {
                // MODE_PRIVATE truncates and replaces any earlier reply in the file named by the
                // lock.
                fileOStream = ctx.openFileOutput(store.name, Context.MODE_PRIVATE);
                objectOStream = new ObjectOutputStream(fileOStream);
                // The string is written as a serialised Java object, which is why the reader
                // checks for a String instance.
                objectOStream.writeObject(json);
            } catch (Exception ex) {
                Logger2.logError("Failed to write to internal mem with error: ", ex);
            } finally {
                if (objectOStream != null) objectOStream.close();
                if (fileOStream != null) fileOStream.close();
                store.unlock();
            }
        } catch (IOException ex) {
            Logger2.logError("Unable to store registration response", ex);
        }
    }
 }
