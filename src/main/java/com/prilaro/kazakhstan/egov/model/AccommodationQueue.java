/*
 * Extends BaseRefreshData and nests one AccommodationQueueSet, whose Gson-mapped array holds the
 * AccommodationQueueInfo entries of a single response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;

public class AccommodationQueue extends BaseRefreshData {
    @SerializedName("accommodationQueues")
    public AccommodationQueueSet accommodationQueues;

    public class AccommodationQueueSet implements Serializable {
        @SerializedName("accommodationQueueList")
        public AccommodationQueueInfo[] accommodationQueueList;
    }
}
