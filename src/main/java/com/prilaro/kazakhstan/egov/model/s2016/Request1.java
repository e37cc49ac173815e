/*
 * First request part: identification data, the government body name, a list of vacancy strings and
 * the application documents.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class Request1 {

    /**
     * блок идентификации
     */
    public PersonalDataBlock identificationData;

    /**
     * Наименование ГО
     */
    public LanguageText nameGo;

    public ArrayList<String> vacancies;

    public ApplicationDataBlock zayavlenieData;

}
