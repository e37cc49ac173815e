/*
 * One activity entry: a code string and a multilingual name, each bound by Gson to its same-named
 * JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

public class IndividualEntrepreneurActivity {

    @SerializedName("activityCode")
    public String          activityCode;
    @SerializedName("activityName")
    public LanguageName    activityName;

}
