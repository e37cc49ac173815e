/*
 * Gson-mapped catalog group holding an id, an order, an enabled flag, a localized name, an array
 * of subcategories and five drawable names. The subcategory accessors index the parsed array
 * directly. Each icon getter turns its stored name into a drawable resource id at call time,
 * through Resources.getIdentifier in the application's package.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private int id;
    @SerializedName("icon")
    private String icon;
    @SerializedName("iconDetails")
    private String iconDetails;
    @SerializedName("name")
    private CatalogName name;
    @SerializedName("order")
    private int order;
    @SerializedName("enabled")
    private boolean enabled;
    /**
     * No accessor checks this array for null, so every subcategory accessor throws
     * NullPointerException when the JSON had no subCategories.
     */
    @SerializedName("subCategories")
    private CatalogSubCategory[] subCategories;
    @SerializedName("serviceIconWhite")
    private String serviceIconWhite;
    @SerializedName("serviceIconLarge")
    private String serviceIconLarge;
    @SerializedName("serviceCircleIcon")
    private String serviceCircleIcon;

    public boolean isEnabled() {
        return enabled;
    }

    public int getGroupID() {
        return id;
    }

    public String getGroupName(Context context) {
        return name.getName(context);
    }

    public int getPositionInCatalog() {
        return order;
    }

    /**
     * position must run from 0 to getSubCategoriesSize() minus 1, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public CatalogSubCategory getSubcategoryAt(int position) {
        return subCategories[position];
    }

    public CatalogSubCategory[] getSubCategories() {
        return subCategories;
    }

    public int getSubCategoriesSize(){
        return subCategories.length;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so an unknown icon name gives 0
     * rather than an exception. The same holds for the four icon getters below.
     */
    public int getIcon(Context context) {
        return context.getResources().getIdentifier(icon, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconDetails(Context context) {
        return context.getResources().getIdentifier(iconDetails, "drawable", context.getApplicationContext().getPackageName());
    }
    
    public int getIconWhite(Context context) {
        return context.getResources().getIdentifier(serviceIconWhite, "drawable", context.getApplicationContext().getPackageName());
    }
    
    public int getIconLarge(Context context) {
        return context.getResources().getIdentifier(serviceIconLarge, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconCircle(Context context) {
        return context.getResources().getIdentifier(serviceCircleIcon, "drawable", context.getApplicationContext().getPackageName());
    }
}
