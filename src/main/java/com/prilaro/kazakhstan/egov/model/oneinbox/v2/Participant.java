/*
 * One participant of a Record: source and display systems, unread count, number, operator identity
 * and names, translated service name, timestamps, and the applicant and warrant Iinbin values with
 * full names.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Participant implements Serializable {
    public SourceSystem sourceSystem;
    public SourceSystem displaySystem;
    public int unreadCount;
    public int id;
    public String number;
    public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;
    public MultiLanguageText serviceName;
    public long date;
    public long createdDate;
    public long modifiedDate;
    public String applicantIinbin;
    public String applicantFullname;
    public String warrantIinbin;
    public String warrantFullname;
}
