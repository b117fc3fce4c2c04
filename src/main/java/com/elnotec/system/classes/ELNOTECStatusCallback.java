package com.elnotec.system.classes;

/**
 * Result of an asynchronous SDK call (alias set or removed).
 */
public interface ELNOTECStatusCallback {

    void onSuccess(String message);

    void onFailure(String message);
}
