package com.elnotec.system.exceptions;

/**
 * Thrown when the SDK is used before an application id is set.
 */
public class MissingApplicationIdException extends Exception {
}
