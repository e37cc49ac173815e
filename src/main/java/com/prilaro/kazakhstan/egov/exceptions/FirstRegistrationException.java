package com.prilaro.kazakhstan.egov.exceptions;

import com.prilaro.kazakhstan.egov.model.CitizenError;

/**
 * Exception carrying the {@link CitizenError} of a first registration.
 */
public class FirstRegistrationException extends Exception {

	private static final long serialVersionUID = 4989442432668693542L;
	private CitizenError mCitizenError;
	
	/**
	 * Class constructor specifying the {@link com.prilaro.kazakhstan.egov.model.CitizenError} that triggers this exception
	 * @param _citizenError
	 */
	public FirstRegistrationException(CitizenError _citizenError){
		// No message is passed to the superclass, so getMessage() returns null; the reason is read
		// through getCitizenError(), which may itself be null.
		mCitizenError = _citizenError;
	}
	
	/**
	 * Getter for the instance's {@link CitizenError} classe's attribute that triggers this exception.
	 * @return the {@link CitizenError} linked to this exception.
	 */
	public CitizenError getCitizenError(){
		return mCitizenError;
	}
}
