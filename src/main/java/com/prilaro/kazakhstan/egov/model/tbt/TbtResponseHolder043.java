/*
 * Serializable response that carries only the response info block.
 */
package com.prilaro.kazakhstan.egov.model.tbt;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class TbtResponseHolder043 implements Serializable {
    public ResponseInfo responseInfo;
}
