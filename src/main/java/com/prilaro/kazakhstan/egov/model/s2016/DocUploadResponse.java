/*
 * Upload reply: the document identifier plus its processing status.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class DocUploadResponse {

    public String documentId;

    public DocProcessStatus processStatus;

}
