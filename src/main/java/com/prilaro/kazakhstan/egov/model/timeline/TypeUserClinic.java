/*
 * Timeline entry adding a clinic name and doctor name to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserClinic extends BaseInfoType{
	
	public String clinicName;
	public String doctorFullName;

}
