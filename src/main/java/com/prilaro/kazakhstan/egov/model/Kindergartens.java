/*
 * Serializable collection of kindergarten batches, plus privilege and study language arrays that
 * Gson reads from JSON.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Kindergartens implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each element is one array of kindergartens; the list is created on the first add.
     */
    public ArrayList<Kindergarten[]> mKindergartens;
    @SerializedName("priveleges")
    public KindergartenPrivilege [] priveleges;
    @SerializedName("studyLanguages")
    public KindergartenStudyLanguage [] studyLanguages;


    /**
     * Appends the array by reference as a single element and creates the list on the first call; a
     * null array is added as is.
     */
    public void addKindergarden(Kindergarten [] kg) {
        if(mKindergartens == null) mKindergartens = new ArrayList<>();
        mKindergartens.add(kg);
    }
}
