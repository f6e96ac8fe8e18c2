/*
 * Unchecked exception. The cause constructor copies the cause's message, so passing a null cause
 * throws NullPointerException.
 */
package com.mc.exception;

/**
 * Connection failure
 */
public class ConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
