/*
 * Package-private holder of an int code together with a Value and a ShortValue.
 */
package com.prilaro.kazakhstan.egov.model;

class Type {
    public int code;
    public Value value;
    public ShortValue shortValue;
}
