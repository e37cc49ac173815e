/*
 * Gson-mapped tally of likes and dislikes, both long so that large counts fit.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SurveyAssessmentBuilder implements Serializable{
    @SerializedName("likes")
    public long likes;

    @SerializedName("dislikes")
    public long dislikes;
}
