/*
 * Plain record holding a number, status codes and multilingual status texts, a service code and
 * name, three timestamps, applicant, operator and warrant details, and a document link with its
 * expiration.
 */
package com.prilaro.kazakhstan.egov.model;

public class ParticipantsList {

    public int id;
    public String number;
    public String statusState;
    public String statusCode;
    public MultiLanguageText status;
    public MultiLanguageText statusDetail;
    public String serviceCode;
    public MultiLanguageText serviceName;
    public long date;
    public long createdDate;
    public long modifiedDate;
    public String applicantIinbin;
    public String applicantFullname;
    public String operatorIin;
    public String operatorLastname;
    public String operatorFirstname;
    public String operatorPatronymic;
    public String warrantFullname;
    public String warrantIinbin;
    public String documentLink;
    /**
     * Unlike the long timestamps above, this value is an int.
     */
    public int documentLinkExpiration;

    public SourceSystem sourceSystem;
}
