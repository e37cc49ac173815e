/*
 * Serializable test day held as epoch milliseconds with its time slots; it displays the day
 * through DateUtils using a day, abbreviated-month and year pattern.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Schedule implements Serializable {

    public long dateTest;

    public ArrayList<ScheduleTime> times;

    public String toString() {
        return DateUtils.getFormattedDate(dateTest, "d MMM yyyy");
    }
}
