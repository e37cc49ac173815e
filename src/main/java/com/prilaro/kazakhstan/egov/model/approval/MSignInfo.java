/*
 * Wraps an array of phones, each carrying its own certificate data.
 */
package com.prilaro.kazakhstan.egov.model.approval;

public class MSignInfo {
    public Phone[] phones;
}
