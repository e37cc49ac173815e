/*
 * Extends BaseRefreshData with preschoolQueues, a nested holder whose preschoolQueueList array
 * carries the PreschoolInfo records.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;

public class PreschoolListBuilder extends BaseRefreshData {
	/**
	 * Carries no SerializedName annotation, unlike the array inside it.
	 */
	public PreschoolBaseListBuilder preschoolQueues;

	public class PreschoolBaseListBuilder implements Serializable {
		@SerializedName("preschoolQueueList")
		public PreschoolInfo[] preschoolQueueList;
	}

}
