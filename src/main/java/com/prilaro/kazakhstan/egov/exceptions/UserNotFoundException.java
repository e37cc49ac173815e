/*
 * Keeps the not-found message in its own field, and getMessage returns that field rather than the
 * superclass message.
 */
package com.prilaro.kazakhstan.egov.exceptions;

public class UserNotFoundException extends Exception {
	private static final long serialVersionUID = -898370189036763862L;

	private final String mMessage;
	
	public UserNotFoundException(String pMessage) {
		mMessage = pMessage;
	}
	
	public String getMessage() {
		return mMessage;
	}
}
