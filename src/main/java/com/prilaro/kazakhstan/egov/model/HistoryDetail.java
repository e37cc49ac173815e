/*
 * Detail of one request in the history: applicant and warrant identity, service and status with
 * multilingual text, a unified status, timestamps, a document link with its expiration, and
 * operator name parts.
 */
package com.prilaro.kazakhstan.egov.model;

public class HistoryDetail
{

    public int                id;

    public String             applicantIinbin;
    public String             applicantFullName;

    public String             warrantIinbin;
    public String             warrantFullname;

    public String             number;
    /**
     * Dates are primitive longs, so an unset date stays at zero rather than null.
     */
    public long               date;
    public MultiLanguageText  serviceName;
    public String             serviceCode;
    public MultiLanguageText  status;
    public String             statusCode;
    public MultiLanguageText  statusDetail;

    public String             unifiedStatus;

    public long               modifiedDate;
    public long               createdDate;

    public int                documentLinkExpiration;
    public String             documentLink;

    public String operatorLastname;
    public String operatorFirstname;
    public String operatorPatronymic;
    public String operatorIin;
}
