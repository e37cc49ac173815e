/*
 * Holds an array of long date values and an eligible flag.
 */
package com.prilaro.kazakhstan.egov.model;

public class ArtaSinergyDates {
    public long[] dates;
    public boolean eligible;
}
