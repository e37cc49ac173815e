/*
 * Groups the PositionList queue entries returned for one requestNumber, each naming a kindergarten
 * and a position.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueuePositionSR02 implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("requestNumber")
	public String requestNumber;
	@SerializedName("positionList")
	public PositionList[] positionList;

}
