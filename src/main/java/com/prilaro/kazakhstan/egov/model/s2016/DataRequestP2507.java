/*
 * Request body carrying a request number, a declarant identifier, Kazakh and Russian names and
 * vacancies, and two nested request parts.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class DataRequestP2507 {

    public String requestNumber;

    public Object systemData;

    public String declarantUin;

    public String nameGoKk;

    public String nameGoRu;

    public String vacanciesKk;

    public String vacanciesRu;

    public Request1 request1;

    public Request2 request2;

    /**
     * Only request1 and its empty application block are created here; request2 and the other
     * request1 fields stay null until the caller sets them.
     */
    public DataRequestP2507 () {
        request1 = new Request1();
        ApplicationDataBlock zayavlenieData = new ApplicationDataBlock();
        request1.zayavlenieData = zayavlenieData;
    }

}
