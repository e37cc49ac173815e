/*
 * Describes one catalog service parsed from JSON: its server id, localized name, enabled flag and
 * passport text, plus a link back to the section that holds it. The section link is set from
 * outside through setServiceGroupSection. getServiceIntent hands the server id to
 * ServiceListManager to build the intent that opens the service.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.exceptions.ServiceNotImplementedException;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.io.Serializable;

public class CatalogService implements Serializable {
    private static final long serialVersionUID = -6613975698270330972L;
    /**
     * Unique identifier.
     */
    @SerializedName("serverId")
    private String id;

    /**
     * Service name.
     */
    @SerializedName("name")
    private MultiLanguageName serviceName;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("passport")
    private MultiLanguageName serviceInfo;

    /**
     * Parent ServiceGroupSection of this Service.
     */
    private CatalogSubCategory section;

    /**
     * Type of this service.
     */
    private ServiceListManager.ServiceType serviceType;

    /**
     * Order field.
     */
    private int order;

    /**
     * Is this service activated?
     */
    private boolean activate;

    /**
     * Returns whatever MultiLanguageName.toString gives for the passport. The context argument is
     * not read, and a missing passport makes this throw a NullPointerException.
     */
    public String getHTMLText(Context c) {
        
        return serviceInfo.toString();
    }


    public String getId() {
        return id;
    }


    public MultiLanguageName getName() {
        return serviceName;
    }

    public void setServiceGroupSection(CatalogSubCategory section) {
        this.section = section;
    }


    public CatalogSubCategory getServiceGroupSection() {
        return section;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ServiceListManager.ServiceType getServiceType() {
        return serviceType;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Delegates to ServiceListManager with the server id, and its ServiceNotImplementedException
     * propagates to the caller.
     */
    public Intent getServiceIntent(Context context) throws ServiceNotImplementedException {
        return ServiceListManager.getServiceIntentInternal(context, id);
    }

    public boolean isActivated() {
        return activate;
    }
}
