/*
 * Holds one address as plain public fields, with separate Kazakh and Russian street names.
 */
package com.prilaro.kazakhstan.egov.logic;

public class PatientAddress {
	public long id;

	public String region;
	public String type;
	public String state;
	public String streetKZ;
	public String streetRU;
	public String geonimName;
	public String house;
	public String country;
	public String apartment;
	public String objectNumberField;
}
