/*
 * Serializable time slot with epoch milliseconds and an integer count; it displays as hour and
 * minute, a bar, then the count, for example 09:30 | 12.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.io.Serializable;

public class ScheduleTime implements Serializable {

    public long timeTest;

    public int mesta;

    @Override
    public String toString() {
        return DateUtils.getFormattedDate(timeTest, "HH:mm") + " | " + mesta;
    }

}
