package org.caltetec.android;

/**
 * A fault answered by the server; the message is the fault's text.
 */
public class XMLRPCFault extends XMLRPCException {
	private static final long serialVersionUID = 1L;

	/**
	 * Caught apart from XMLRPCException, it tells a refusal from a call that failed.
	 */
	public XMLRPCFault(String faultString) {
		super(faultString);
	}
}
