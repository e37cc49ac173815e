/*
 * The four states a vote can be in: available, denied, voted or not found.
 */
package com.prilaro.kazakhstan.egov.model;

public enum VoteStatus {
    AVAILABLE, DENIED, VOTED, NOT_FOUND
}
