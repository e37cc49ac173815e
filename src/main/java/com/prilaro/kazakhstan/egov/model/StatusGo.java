/*
 * Package-private pair of a status code and its NameOfStatus name.
 */
package com.prilaro.kazakhstan.egov.model;

class StatusGo {
    public String code;
    public NameOfStatus name;
}
