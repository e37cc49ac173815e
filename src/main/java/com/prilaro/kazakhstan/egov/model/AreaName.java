/*
 * Package-private holder for the en, kk and ru spellings of an area name.
 */
package com.prilaro.kazakhstan.egov.model;

class AreaName {
    public String en;
    public String kk;
    public String ru;
}
