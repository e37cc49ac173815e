/*
 * Timeline entry adding a number, model, photo string and flag to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserTechInspection extends BaseInfoType{
	
	public String number;
	public String model;
	public String photo;
	public boolean isBeginDate;

}
