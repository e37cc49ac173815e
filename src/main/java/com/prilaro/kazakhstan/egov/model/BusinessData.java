/*
 * Package-private Gson wrapper over a TaxOrgInfos array, exposed through index-based accessors. i
 * selects a TaxOrgInfos entry, n selects an item within it, and each call is forwarded to that
 * entry's own getter. taxOrgInfos must be set and every index in range, otherwise the array access
 * throws.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

class BusinessData {
    @SerializedName("taxOrgInfos")
    public TaxOrgInfos [] taxOrgInfos;

    public int getSize() {
        return taxOrgInfos.length;
    }
    public String getNameTaxAuth(int i) {
        return taxOrgInfos[i].getName();
    }
    public String getTotal(int i) {
        // Formats to two decimals in the default locale. Example: 1234.5f gives "1234.50", or
        // "1234,50" where the locale uses a decimal comma.
        return String.format("%.2f", taxOrgInfos[i].totalArrear );
    }
    public float getTotalFloat(int i) {
        return taxOrgInfos[i].totalArrear;
    }
    public String getCharCode(int i) {
        return String.valueOf(taxOrgInfos[i].charCode );
    }
    public int getSubarraySize(int i) {
        return taxOrgInfos[i].getSubarraySize() ;
    }
    public String getBccName(int i, int n) {
        return taxOrgInfos[i].getBccName(n);
    }
    public String getBcc(int i, int n) {
        return taxOrgInfos[i].getBcc(n);
    }
    public float getTax(int i, int n) {
        return taxOrgInfos[i].getTax(n);
    }
    public float getPoena(int i, int n) {
        return taxOrgInfos[i].getPoena(n);
    }
    public float getFine(int i, int n) {
        return taxOrgInfos[i].getFine(n);
    }
}
