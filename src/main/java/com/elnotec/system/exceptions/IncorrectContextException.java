package com.elnotec.system.exceptions;

/**
 * Thrown when the engine is started with a context that is not the Application.
 */
public class IncorrectContextException extends Exception {
}
