/*
 * One selectable survey property type, made of an id and translated names read from JSON; its
 * toString gives the name in the device language.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.LanguageSurveyTranslations;

import java.io.Serializable;
import java.util.Locale;

/**
 * Survey type item builder
 */
public class SurveyPropertyTypesBuilder implements Serializable {
    @SerializedName("name")
    private LanguageSurveyTranslations name;
    @SerializedName("id")
    public long id;

    public LanguageSurveyTranslations getName() {
        return name == null ? new LanguageSurveyTranslations() : name;
    }

    @Override
    public String toString() {
        // Locale language codes are lowercase, hence equalsIgnoreCase. For example, "ru" picks
        // getRu(), and any language other than en or ru falls through to getKk().
        return Locale.getDefault().getLanguage().equalsIgnoreCase("EN") ? getName().getEn() : Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? getName().getRu() : getName().getKk();
    }
}
