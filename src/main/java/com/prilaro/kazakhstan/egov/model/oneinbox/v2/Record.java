/*
 * A request inbox item holding applicant and warrant data, a number, dates, service code and name,
 * source and display systems, operator identity and a process id. It also embeds payment details
 * and lists of participants, attachments and message history entries.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.util.ArrayList;

public class Record extends OneInboxNotification {
    public long id;
    public String warrantIinbin;
    public String warrantFullname;
    public String applicantIinbin;
    public String applicantFullname;
    public String number;
    public long date;
    public long createdDate;
    public long modifiedDate;

    public String serviceCode;
    public MultiLanguageText serviceName;

    public SourceSystem sourceSystem;
    public SourceSystem displaySystem;

    public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;

    public String processID;

    /**
     * Holds a PaymentHistoryDetail, whose lists are strings, rather than a PaymentHistory.
     */
    public PaymentHistoryDetail paymentHistory;

    public ArrayList<Participant> participants;
    public ArrayList<Attachment> attachments;
    public ArrayList<HistoryMessage> messageHistory;
}
