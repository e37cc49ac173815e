/*
 * Serializable response wrapper that pairs response info with one request history record of the v2
 * Record type.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Record;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    public ResponseInfo responseInfo;
    public Record requestHistory;
}
