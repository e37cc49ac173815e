/*
 * Timeline entry for a driver's licence, with one boolean per licence category, the licence number
 * and a flag. It also has an untyped category value that Gson fills with whatever JSON shape
 * arrives, such as a map, list or string.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserDriverLicense extends BaseInfoType{

	public boolean categoryA;
	public boolean categoryA1;
	public boolean categoryB;
	public boolean categoryB1;
	public boolean categoryBE;
	public boolean categoryC;
	public boolean categoryC1;
	public boolean categoryC1E;
	public boolean categoryCE;
	public boolean categoryD;
	public boolean categoryD1;
	public boolean categoryD1E;
	public boolean categoryDE;
	public boolean categoryE;
	public boolean categoryF;
	public String number;
	public boolean isBeginDate;
	public Object category;
	
}
