package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Unsigned XML returned by the service, to be signed with the user's certificate.
 */
public class XmlTimestamp implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("xml")
    public String xml;
}
