/*
 * Processing status of a document: a code, a message and a status string.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class DocProcessStatus {

    public String code;

    public String message;

    public String status;
}
