package com.mc.exception;

/**
 * 自定义异常
 *
 */
public class DefinitionException extends RuntimeException {

    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 异常
     *
     * @param message 异常信息
     */
    public DefinitionException(String message) {
        // Extends RuntimeException, so neither thrower nor caller needs a throws clause.
        super(message);
    }
}
