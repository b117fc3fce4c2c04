package com.elnotec.sdk.actions;

/**
 * The signal an action result is reported for.
 */
public class SignalActionInfo {

    public final String signalId;
    public final String signalType;

    public SignalActionInfo(String signalId, String signalType) {
        this.signalId = signalId;
        this.signalType = signalType;
    }
}
