/*
 * Holds one result string; getResult returns an empty string instead of null when no result was
 * set.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class SurveyQuestionnaireResponseBuilder implements Serializable {
    private String result;

    public String getResult() {
        return (result == null) ? "" : result;
    }
}
