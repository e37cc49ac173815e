/*
 * The two vote choices, LIKE and UNLIKE.
 */
package com.prilaro.kazakhstan.egov.model;

public enum VoteValue {
    LIKE, UNLIKE
}
