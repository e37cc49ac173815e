/*
 * Keeps the unauthorized message in its own field, and getMessage returns that field rather than
 * the superclass message.
 */
package com.prilaro.kazakhstan.egov.exceptions;

public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = -2908235682379646102L;

	private final String mMessage;
	
	public UnauthorizedException(String pMessage) {
		mMessage = pMessage;
	}
	
	public String getMessage() {
		return mMessage;
	}
}
