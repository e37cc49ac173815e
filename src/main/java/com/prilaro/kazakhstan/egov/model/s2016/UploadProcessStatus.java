/*
 * Processing status of an upload: a code, a message and a status string.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class UploadProcessStatus {

    public String code;

    public String message;

    public String status;
}
