/*
 * Serializable schedule wrapper: a boolean flag and a list of dated schedule entries.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.ArrayList;

public class Raspisanie implements Serializable {

    public boolean isRaspis;

    public ArrayList<Schedule> dateRaspises;

}
