/*
 * Pairs a server response status with a list of source system entries for the inbox.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SourceSystems implements Serializable
{
    public ResponseInfo responseInfo;
    public ArrayList<SourceSystem> sourceSystemList;
}
