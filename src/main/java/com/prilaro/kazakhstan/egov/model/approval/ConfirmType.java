/*
 * Describes one confirmation method by its code and a localized name and message; toString shows
 * only the name and throws if name is null.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.prilaro.kazakhstan.egov.model.MultiLanguageName;

import java.io.Serializable;

public class ConfirmType implements Serializable {
    public MultiLanguageName name;
    public ConfirmTypeCode code;
    public MultiLanguageName message;

    @Override
    public String toString() {
        return name.toString();
    }
}
