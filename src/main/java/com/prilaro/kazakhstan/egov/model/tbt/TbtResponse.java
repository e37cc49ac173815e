/*
 * Top-level response carrying response info, update info and recommenders; GetList passes straight
 * through to the recommenders' array, so recommenders must be set first.
 */
package com.prilaro.kazakhstan.egov.model.tbt;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.UpdateInfo;

import java.io.Serializable;

public class TbtResponse  implements Serializable {
    public ResponseInfo responseInfo;
    public UpdateInfo updateInfo;
    public Recommenders recommenders;

    public RecommenderList[] GetList() {
        return recommenders.GetList();
    }
    
}
