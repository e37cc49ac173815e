/*
 * One downloadable result: its URL, generic and per-language names, and a language.
 */
package com.prilaro.kazakhstan.egov.model;

public class ResultsForDownload {

    public String url;
    public String name;
    public String nameEn;
    public String nameRu;
    public String nameKk;
    public String language;

    /**
     * Package-private, so only code in this package can construct it directly.
     */
    ResultsForDownload() {
    }


}
