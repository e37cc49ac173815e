/*
 * Pairs a ResponseInfo with a Contact in two public fields, both null until assigned.
 */
package com.prilaro.kazakhstan.egov.model;

public class EmailModel {

    public ResponseInfo responseInfo;
    public Contact contact;

}
