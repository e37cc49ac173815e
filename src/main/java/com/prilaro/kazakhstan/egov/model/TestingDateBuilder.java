/*
 * Gson-mapped testing day whose date and slot times arrive in seconds. toString formats the day,
 * and each ScheduleBuilder formats its slot as a zero-padded hour and minute followed by its
 * count.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

public class TestingDateBuilder implements Serializable {


    @SerializedName("date")
    public long date;

    @SerializedName("schedule")
    public ScheduleBuilder[] schedule;

    /**
     * Scales the second-based date and availableTime to milliseconds, the unit
     * Calendar.setTimeInMillis expects.
     */
    private static final int MILLISECOND_SCALE = 1000;

    @Override
    public String toString() {
        return DateUtils.getFormattedDate(date * MILLISECOND_SCALE, "dd.MM.yyyy");
    }

    public class ScheduleBuilder implements Serializable{
        
        @SerializedName("availableTime")
        public long availableTime;

        @SerializedName("count")
        public int count;

        @Override
        public String toString() {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(availableTime * MILLISECOND_SCALE);

            String hour = Integer.toString(calendar.get(calendar.HOUR_OF_DAY));
            String minutes = Integer.toString(calendar.get(calendar.MINUTE));

            // Pads single digits so that times read HH:MM in the device's default time zone; for
            // example, hour 9, minute 5 and a count of 3 give 09:05 | 3.
            if (hour.length() == 1) hour = "0" + hour;
            if(minutes.length() == 1) minutes = "0" + minutes;
            String s = String.format("%s:%s | %d", hour, minutes, count);

            return s;
        }
    }


}
