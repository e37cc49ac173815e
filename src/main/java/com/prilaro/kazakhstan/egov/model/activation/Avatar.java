/*
 * Holds a server response status together with an image carried as Base64 text.
 */
package com.prilaro.kazakhstan.egov.model.activation;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class Avatar implements Serializable {
    public ResponseInfo responseInfo;
    public String imageBase64;
}
