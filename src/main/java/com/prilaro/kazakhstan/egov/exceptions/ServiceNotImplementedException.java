/*
 * Reports a service id that has no entry, building a fixed superclass message around that id.
 */
package com.prilaro.kazakhstan.egov.exceptions;

public class ServiceNotImplementedException extends Exception {

	private static final long serialVersionUID = -5769025057671939664L;
	
	public ServiceNotImplementedException(String serviceId) {
		super("This service " + serviceId + " is not yet referenced in the ServiceListManager");
	}
}
