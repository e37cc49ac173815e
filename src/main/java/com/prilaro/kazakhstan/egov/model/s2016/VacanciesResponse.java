/*
 * Reply carrying document references, vacancy records and a processing result typed as BaseInfo.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class VacanciesResponse {

    public ArrayList<Document> documents;

    public ArrayList<Vacancy> vacancyData;

    public BaseInfo processingResult;
}
