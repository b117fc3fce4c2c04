package com.elnotec.system.util;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock guarding the internal file of the same name. Locks of the same name share one
 * ReentrantLock, so writers and readers of one file exclude each other across instances.
 */
public class NamedLock {

    private static final HashMap<String, ReentrantLock> locks = new HashMap<>();

    public final String name;
    private final ReentrantLock lock;

    public NamedLock(String name) {
        this.name = name;
        synchronized (locks) {
            if (!locks.containsKey(name)) {
                locks.put(name, new ReentrantLock());
            }
            lock = locks.get(name);
        }
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
