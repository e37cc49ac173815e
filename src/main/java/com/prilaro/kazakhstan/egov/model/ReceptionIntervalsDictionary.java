/*
 * Describes one appointment slot: its begin and end times, doctor, date, place and service names,
 * plus an optional messageLogResponse that supplies server error text.
 */
package com.prilaro.kazakhstan.egov.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceptionIntervalsDictionary {


    public long id;
    public long receptionBeginTime;
    public long receptionEndTime;
    public boolean freely;
    public DoctorInformationDictionary doctor;
    public long receptionDate;
    public long receptionInterval;
    public String medOrgHealthPrimaryCare;
    public String branch;
    public String roomNumber;
    public String serviceNameRU;
    public String serviceNameKZ;
    private final String ERROR_MESSAGE = "Invalid Response from the server";
    public MessageLogResponse messageLogResponse;

    @Override
    public String toString() {
        // Begin and end are epoch milliseconds formatted in the default time zone, giving a string
        // such as "09:00 - 09:30".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String startInterval = simpleDateFormat.format(new Date(receptionBeginTime));
        String endInterval = simpleDateFormat.format(new Date(receptionEndTime));

        return startInterval + " - " + endInterval;
    }

    /**
     * Returns the fixed message when the log is absent, has size 0, or its toString is null;
     * otherwise it returns the log's own text.
     */
    public String getErrorMessage() {
        if (messageLogResponse == null) {
            return ERROR_MESSAGE;
        } else if (messageLogResponse.getSize() == 0) {
            return ERROR_MESSAGE;
        } else if (messageLogResponse.toString() == null) {
            return ERROR_MESSAGE;
        } else {
            return messageLogResponse.toString();
        }
    }

}
