/*
 * Pairs a response status with the storage usage figures returned with it.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class ElectronicStorageInfo implements Serializable {
    public ResponseInfo responseInfo;
    public ElectronicStorage storage;
}
