/*
 * Registration mode enum whose only constant is WITHOUT_EDS.
 */
package com.prilaro.kazakhstan.egov.model;

public enum RegistrationStatus {
	WITHOUT_EDS
}
