/*
 * Package-private holder of three strings keyed ru, en and kk, without Gson annotations.
 */
package com.prilaro.kazakhstan.egov.model;

class Value {
    public String ru;
    public String en;
    public String kk;
}
