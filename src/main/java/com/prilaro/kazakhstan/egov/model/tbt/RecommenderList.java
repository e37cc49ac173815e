/*
 * Holds one recommender group's multilingual texts and service entries, and totals the services'
 * usage counts.
 */
package com.prilaro.kazakhstan.egov.model.tbt;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class RecommenderList {
    public String code;
    public MultiLanguageText title;
    public MultiLanguageText description;
    public MultiLanguageText message;
    
    public ServiceList[] serviceList;
    
    public int GetUsage(){
        int usage=0;
        // Needs a non-null array with non-null entries; the compound += narrows each long count
        // into the int total, so counts 3 and 4 give 7.
        for(int i=0;i<serviceList.length;i++){
            usage+= serviceList[i].usageCount;
        }
        return usage;
    }
}
