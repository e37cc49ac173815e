/*
 * Timeline entry adding a queue number to the base fields.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserAccomodationQueue extends BaseInfoType {

    public String queueNumber;
}
