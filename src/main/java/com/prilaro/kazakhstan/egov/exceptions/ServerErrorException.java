/*
 * Keeps the server error text in its own field, and getMessage returns that field rather than the
 * superclass message.
 */
package com.prilaro.kazakhstan.egov.exceptions;

public class ServerErrorException extends Exception {
	private static final long serialVersionUID = 274310458592703795L;
	
	private final String mMessage;
	
	public ServerErrorException(String pMessage) {
		mMessage = pMessage;
	}
	
	public String getMessage() {
		return mMessage;
	}
}
