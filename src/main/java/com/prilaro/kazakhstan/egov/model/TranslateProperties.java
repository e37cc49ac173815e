/*
 * Package-private holder pairing an AreaName with a Type, without Gson annotations.
 */
package com.prilaro.kazakhstan.egov.model;

class TranslateProperties {
    public AreaName name;
    public Type type;
}
