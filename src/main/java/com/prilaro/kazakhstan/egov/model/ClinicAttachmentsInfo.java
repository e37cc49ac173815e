/*
 * Holds one clinic attachment from JSON: the clinic's name and address, territory number, start
 * date as a long, doctor and patient names, and the recorded cause.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClinicAttachmentsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("clinicName")
    public String clinicName;

    /**
     * Uses LanguageName, unlike the plain strings around it.
     */
    @SerializedName("clinicAddress")
    public LanguageName clinicAddress;

    @SerializedName("numberTerritory")
    public String numberTerritory;

    @SerializedName("dateBegin")
    public long dateBegin;

    @SerializedName("doctorFullName")
    public String doctorFullName;

    @SerializedName("patientFullName")
    public String patientFullName;

    @SerializedName("causeOfAttach")
    public String causeOfAttach;
}
