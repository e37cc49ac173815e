package com.prilaro.kazakhstan.egov.model.s2016;

/**
 * Класс для передачи данных на web-service 2016-th года
 */
public class SubscribeRequest {


    /**
     * Данные, указываемые заявителем
     */
    public NotificationData notificationData;
}
