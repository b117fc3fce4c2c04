package com.elnotec.system.exceptions;

/**
 * Thrown when Google Play services is not available on the device.
 */
public class GooglePlayServicesMissingException extends Exception {
}
