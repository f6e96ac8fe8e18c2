package com.mc.exception;

/**
 * Permission denied
 */
public class PermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PermissionException(String message) {
        super(message);
    }

    // keep the cause's text as the message shown to the user
    public PermissionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
