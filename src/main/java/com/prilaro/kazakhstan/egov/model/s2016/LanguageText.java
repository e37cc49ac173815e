/*
 * Plain holder of a Kazakh and a Russian name, with no locale-based display.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class LanguageText{
    public String nameKz;

    public String nameRu;
}
