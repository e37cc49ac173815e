/*
 * Timeline entry adding a child's full name to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserChildren extends BaseInfoType{

	public String childFullName;
}
