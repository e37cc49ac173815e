/*
 * Pair of a ServiceListManager service type and an integer position, set in the constructor and
 * exposed only through getters.
 */
package com.prilaro.kazakhstan.egov.model;

import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

public class PairServiceTypePos {
    private ServiceListManager.ServiceType mType;

    private int mPos;

    public PairServiceTypePos(ServiceListManager.ServiceType type, int pos) {
        this.mType = type;
        this.mPos = pos;
    }

    public ServiceListManager.ServiceType getType() {
        return mType;
    }

    public int getPos() {
        return mPos;
    }
}
