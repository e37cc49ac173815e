/*
 * Serializable code with Kazakh and Russian descriptions, all set at once by the constructor;
 * unlike BaseInfo it has no locale-based text form.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class CodeDescription implements Serializable{

    public String code;
    public String descriptionKz;
    public String descriptionRu;

    public CodeDescription(String code, String descriptionKz, String descriptionRu) {
        this.code = code;
        this.descriptionKz = descriptionKz;
        this.descriptionRu = descriptionRu;
    }
}
