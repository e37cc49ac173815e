/*
 * Holds one reservation as read by Gson: its number, the start and end of the reserved time, and
 * the address in Russian and Kazakh, of which toString returns one.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * Queue reservation at a population service centre. Dates are epoch milliseconds; toString gives
 * the centre's address.
 */
public class Reservations implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("reservationNumber")
    public String reservationNumber;
    /**
     * Both bounds are returned unformatted by their getters; formatting is left to the caller.
     */
    @SerializedName("reservationStartDate")
    public long reservationStartDate;
    @SerializedName("reservationEndDate")
    public long reservationEndDate;
    @SerializedName("addressRu")
    public String addressRu;
    @SerializedName("addressKz")
    public String addressKz;

    public String getReservationNumber() {
        return reservationNumber;
    }

    public long getReservationStartDate() {
        return reservationStartDate;
    }

    public long getReservationEndDate() {
        return reservationEndDate;
    }

    @Override
    public String toString() {
        // Russian-language devices get addressRu; every other language gets addressKz.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? addressRu : addressKz;
    }
}
