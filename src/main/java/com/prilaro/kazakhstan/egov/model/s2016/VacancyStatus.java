/*
 * Status code with Kazakh and Russian names, without locale-based display.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class VacancyStatus {

    public String code;
    public String nameKz;
    public String nameRu;

}
