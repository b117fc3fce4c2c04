package com.elnotec.system.exceptions;

/**
 * Thrown when a call needs the engine running (bound) and it is not.
 */
public class ELNOTECEngineNotRunningException extends Exception {
}
