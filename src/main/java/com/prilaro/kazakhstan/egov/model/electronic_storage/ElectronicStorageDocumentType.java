/*
 * Describes a document type by code and localized name, with a flag for whether it has child
 * types.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.model.LanguageName;

import java.io.Serializable;

public class ElectronicStorageDocumentType implements Serializable {
    @SerializedName( "code" )
    public String code;
    @SerializedName( "name" )
    public LanguageName name;
    @SerializedName( "hasChildren" )
    public boolean hasChildren;


    /**
     * Shows the name in the app's current language, looked up through the application context; it
     * throws if name is null.
     */
    @Override
    public String toString() {
        return name.getCurrentLanguageName(MGovApplication.getContext());
    }
}
