/*
 * Upload reply: the document identifier plus its upload processing status.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class UploadResponse {

    public String documentId;

    public UploadProcessStatus processStatus;

}
