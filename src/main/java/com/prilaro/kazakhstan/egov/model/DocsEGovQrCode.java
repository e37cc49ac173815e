/*
 * Gson-mapped description of a document request. It holds the document, owner and participant
 * identifiers, the request number and time, generation start and end times, the output format, and
 * the initiator, sender, template and document views it refers to.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGovQrCode implements Serializable{

    private static final long serialVersionUID = 1L;
    @SerializedName("documentId")
    public String documentId;
    @SerializedName("documentViews")
    public DocumentView[] documentViews;
    @SerializedName("generationEndDateTime")
    public long generationEndDateTime;
    @SerializedName("generationStartDateTime")
    public long generationStartDateTime;
    @SerializedName("initiator")
    public Initiator initiator;
    @SerializedName("outputFormat")
    public String outputFormat;
    @SerializedName("ownerIdentifier")
    public String ownerIdentifier;
    @SerializedName("participantIdentifiers")
    public String[] participantIdentifiers;
    /**
     * The time values are primitive longs, so a missing one reads as 0 rather than null.
     */
    @SerializedName("requestDateTime")
    public long requestDateTime;
    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("sender")
    public Sender sender;
    @SerializedName("template")
    public Template template;

}
