/*
 * Package-private status name holder with English, Kazakh and Russian strings.
 */
package com.prilaro.kazakhstan.egov.model;

class NameOfStatus {

    public String en;
    public String kk;
    public String ru;
}
