/*
 * Pairs a profile section code with its display name, which the constructor reads once from a
 * string array resource using the code as the index.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

public class PairSectionName {

    /**
     * Codes 0 to 11 double as positions in available_sections_userProfile, so their order must
     * match that array.
     */
    public static final int ADDRESS = 0;
    public static final int IDENTIFICATION_DOCUMENTS = 1;
    public static final int LEGAL_PARTICIPANT = 2;
    public static final int MARRIAGE = 3;
    public static final int SOCIAL_STATUS = 4;
    public static final int REALTY = 5;
    public static final int DRIVER_LICENSE = 6;
    public static final int LICENSE = 7;
    public static final int TRANSPORT = 8;
    public static final int TRANSPORT_PENALTY = 9;
    public static final int DEBTOR_REGISTERS = 10;
    public static final int CLINIC_ATTACHMENTS = 11;

    private int sectionType;
    private String sectionName;

    /**
     * Takes the entry at index sectionType; for example, MARRIAGE (3) takes the fourth name. A
     * code outside the array throws ArrayIndexOutOfBoundsException.
     */
    public PairSectionName(Context mContext, int sectionType) {
        this.sectionType = sectionType;
        String[] nameSectionList = mContext.getResources().getStringArray(R.array.available_sections_userProfile);
        sectionName = nameSectionList[this.sectionType];
    }

    public int getSectionType() {
        return sectionType;
    }

    public String getSectionName() {
        return sectionName;
    }
}
