/*
 * Gson-mapped content of a subcategory, split into three Service arrays for services, information
 * and payments. Each kind has a by-position getter, a count and a getter for the whole array, and
 * all of them read the arrays as parsed.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubCategoryContent implements Serializable {


    private static final long serialVersionUID = 1L;

    @SerializedName("services")
    private Service[] services;
    @SerializedName("information")
    private Service[] information;
    @SerializedName("payments")
    private Service[] payments;

    /**
     * Indexing is unchecked, so position must be below the matching count. An array missing from
     * the JSON throws NullPointerException here and in the count getters.
     */
    public Service getInformationServiceAt(int position){
        return information[position];
    }

    public Service getPaymentServiceAt(int position){
        return payments[position];
    }

    public Service getServiceAt(int position){
        return services[position];
    }

    public int getCountInformationServices(){
        return information.length;
    }

    public int getCountPaymentServices(){
        return payments.length;
    }

    public int getCountServices(){
        return services.length;
    }

    public Service[] getInformationServices(){
        return information;
    }

    public Service[] getPaymentsServices(){
        return payments;
    }

    public Service[] getServices(){
        return services;
    }

}
