package com.elnotec.sdk.messages;

import java.io.Serializable;

/**
 * An action fired for a signal, handed to the app with the com.elnotec.sdk.elnotec_event
 * broadcast (extra EXTRA_EVENT_INFO).
 */
public class ROXEventInfo implements Serializable {

    public static final String EXTRA_EVENT_INFO = "event_info";

    private final ELNOTECAction action;
    private final ELNOTECSignal signal;

    public ROXEventInfo(ELNOTECAction action, ELNOTECSignal signal) {
        this.action = action;
        this.signal = signal;
    }

    public ELNOTECAction getELNOTECAction() {
        return action;
    }

    public ELNOTECSignal getELNOTECSignal() {
        return signal;
    }
}
