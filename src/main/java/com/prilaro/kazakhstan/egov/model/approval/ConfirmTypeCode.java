/*
 * Enumerates the confirmation methods by which an action can be confirmed.
 */
package com.prilaro.kazakhstan.egov.model.approval;

public enum ConfirmTypeCode {
    EDS, mSign, OTP, WITHOUT_EDS
}
