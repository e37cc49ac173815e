package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.application.MGovApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CatalogCategory implements Serializable {
    private static final long serialVersionUID = -6726322663984408147L;
    /**
     * Unique identifier of ServiceGroup.
     */
    private int id;

    /**
     * Name of ServiceGroup.
     */
    @SerializedName("name")
    private MultiLanguageName serviceName;

    /**
     * Base name of the ServiceGroup icon resources.
     */
    private String image;

    /**
     * Order
     */
    private int order;

    /**
     * Is this group enabled?
     */
    @SerializedName("enabled")
    private boolean isEnabled;

    /**
     * Array of ServiceGroupSection.
     */
    private ArrayList<CatalogSubCategory> sections;

    /**
     * Links the section back to this group before adding it, so the section's getGroup() returns
     * this group. sections must be non-null.
     */
    public void addGroupSection(CatalogSubCategory serviceGroupSection) {
        serviceGroupSection.setServiceGroup(this);
        this.sections.add(serviceGroupSection);
    }

    public ArrayList<CatalogSubCategory> getSections() {
        return this.sections;
    }

    public void setSections(ArrayList<CatalogSubCategory> sections) {
        this.sections = sections;
    }

    public int getId() {
        return this.id;
    }

    public MultiLanguageName getName() {
        return this.serviceName;
    }

    /**
     * Returns the drawable resource id named "<image attribute value>_mainscreen",
     * or 0 if there is no such drawable.
     */
    public int getIcon(Context context) {
        return context.getResources().getIdentifier(image + "_mainscreen", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * Returns the drawable resource id named "<image attribute value>_details",
     * or 0 if there is no such drawable.
     */
    public int getDetailsIcon(Context context) {
        return context.getResources().getIdentifier(image + "_details", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * Returns the drawable resource id named "<image attribute value>_group",
     * or 0 if there is no such drawable.
     */
    public int getLargeIcon(Context context) {
        return context.getResources().getIdentifier(image + "_group", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * Uses the "_circle" suffix in the same lookup as the other icon getters, so it returns 0 when
     * no such drawable exists.
     */
    public int getListCircleIcon(Context context) {
        return context.getResources().getIdentifier(image + "_circle", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * Always the same string resource id, whatever the group.
     */
    public int getDescription() {
        return R.string.title_sub_category_info_text;
    }

    /**
     * Returns ServiceGroupSection by it will be unique id (!not by position!).
     * Returns null if section not found.
     */
    public CatalogSubCategory getSectionById(int mServiceSectionId) {
        // Linear scan in list order, so with duplicate ids the first match wins. sections must be
        // non-null.
        for (CatalogSubCategory serviceGroupSection : sections) {
            if (serviceGroupSection.getId() == mServiceSectionId)
                return serviceGroupSection;
        }
        return null;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Returns the drawable resource id named "<image attribute value>_mainscreen_white",
     * or 0 if there is no such drawable.
     */
    public int getWhiteIcon(Context context) {
        return context.getResources().getIdentifier(image + "_mainscreen_white", "drawable", MGovApplication.PACKAGE_NAME);
    }

    public int getOrder() {
        return order;
    }
}
