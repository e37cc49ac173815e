/*
 * Marker timeline entry; only the inherited type and date are read.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

public class TypeUserPPCreated extends BaseInfoType{

}
