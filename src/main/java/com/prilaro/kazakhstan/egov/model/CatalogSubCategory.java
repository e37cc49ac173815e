/*
 * Models a section inside a catalog category. It holds its services, payments and information
 * entries in a ServiceGroupSectionContent, along with a back reference to its parent category,
 * which CatalogCategory.addGroupSection sets before adding the section. When no content has been
 * set, every count reports 0 and getServicesByType returns an empty list, so callers need no null
 * check.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogSubCategory implements Serializable {
    private static final long serialVersionUID = -43473221010731640L;
    /**
     * Unique(in range of this ServiceGroup) identifier of ServiceGroupSection.
     */
    private int id;

    /**
     * Name of this ServiceGroupSection.
     */
    @SerializedName("name")
    private MultiLanguageName serviceName;

    /**
     * Reference to parent ServiceGroup.
     */
    private CatalogCategory group;

    /**
     * Order.
     */
    private int order;

    /**
     * Content of this ServiceGroupSection.
     */
    private ServiceListManager.ServiceGroupSectionContent contentRen;

    /**
     * Starts as true, so a section stays enabled when the JSON leaves out enabled, provided the
     * object is created through its no-argument constructor.
     */
    @SerializedName("enabled")
    private boolean isEnabled = true;

    public int getServiceLength() {
        return contentRen == null ? 0 : contentRen.services.size();
    }

    public int getPaymentLength() {
        return contentRen == null ? 0 : contentRen.payments.size();
    }

    public int getInformationLength() {
        return contentRen == null ? 0 : contentRen.informations.size();
    }

    public void setServiceGroup(CatalogCategory group) {
        this.group = group;
    }

    public CatalogCategory getGroup() {
        return group;
    }

    /**
     * Returns ArrayList of services in this ServiceGroupSection contained by ServiceType.
     * Returns an empty list if the section has no content.
     */
    public ArrayList<CatalogService> getServicesByType(ServiceListManager.ServiceType serviceType) {
        // SERVICE selects the services list, PAYMENT the payments list, and any other value, null
        // included, the informations list. The content's own list is returned, so changing it
        // changes the section. The empty list built here is new on each call.
        if (this.contentRen == null)
            return new ArrayList<CatalogService>();
        else
            return serviceType == ServiceListManager.ServiceType.SERVICE ? contentRen.services : (serviceType == ServiceListManager.ServiceType.PAYMENT ? contentRen.payments : contentRen.informations);
    }

    public int getId() {
        return this.id;
    }

    public MultiLanguageName getName() {
        return this.serviceName;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public ServiceListManager.ServiceGroupSectionContent getContent() {
        return contentRen;
    }

    public void setContent(ServiceListManager.ServiceGroupSectionContent content) {
        this.contentRen = content;
    }

    public int getOrder() {
        return order;
    }
}
