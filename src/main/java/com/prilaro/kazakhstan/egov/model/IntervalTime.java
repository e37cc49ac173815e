/*
 * Holds an arrival slot as two epoch-millisecond bounds with plain getters and setters; toString
 * renders both bounds as clock times.
 */
package com.prilaro.kazakhstan.egov.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Arrival time slot; start and end are epoch milliseconds, shown as "HH:mm - HH:mm".
 */
public class IntervalTime {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Formats in the device time zone; a slot from 09:00 to 09:30 local time prints as "09:00
        // - 09:30".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(startTime)) + " - " + format.format(new Date(endTime));
    }
}
