/*
 * Fixed set of four setting keys; declaration order sets each constant's ordinal().
 */
package com.prilaro.kazakhstan.egov.model;

public enum EgovSettingsEnum {
    NOTIFICATION_DO_NOT_DISTURB,
    INBOX_ITEM_LIMIT,
    RECOMMENDER,
    NOTIFICATION_LANGUAGE
}
