package com.elnotec.sdk;

/**
 * Told when the engine has started (the service is bound) and when it has stopped.
 */
public interface ELNOTECEngineListener {

    void onELNOTECEngineStarted();

    void onELNOTECEngineStopped();
}
