package com.prilaro.kazakhstan.egov.model.s2016;

/**
 * Класс для принятия данных с web-service 2016-th года
 */
public class SubscribeResponse {

    /**
     * Null unless set; status is an Item, so it compares by code only.
     */
    public SystemDataBlock systemDataBlock;

    /**
     * Данные от ЭГПК, отображаемые заявителю
     */
    public Item status;
}
