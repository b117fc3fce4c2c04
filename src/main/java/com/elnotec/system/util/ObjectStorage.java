/*
 * Deserializes one object from an app-private file while holding the named lock, so a writer using
 * the same name can't change the file mid-read.
 */
package com.elnotec.system.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the Java-serialized object kept in the internal file named by the lock, under that lock.
 */
public class ObjectStorage {

    public Object read(Context context, NamedLock store) throws IOException, ClassNotFoundException {
        store.lock();
        try {
            FileInputStream fileIStream = context.openFileInput(store.name);
            ObjectInputStream objectIStream = null;
            try {
                objectIStream = new ObjectInputStream(fileIStream);
                return objectIStream.readObject();
            } finally {
                // The object stream is closed before the file stream; if building it failed, only
                // the file stream is closed.
                if (objectIStream != null) objectIStream.close();
                fileIStream.close();
            }
        } finally {
            store.unlock();
        }
    }
}
