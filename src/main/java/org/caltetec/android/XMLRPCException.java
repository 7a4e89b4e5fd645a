package org.caltetec.android;

/**
 * A call that could not be made or whose answer could not be read.
 */
public class XMLRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLRPCException(String message) {
		super(message);
	}

	/**
	 * Copies the cause's message, so callers read it without unwrapping.
	 */
	public XMLRPCException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
