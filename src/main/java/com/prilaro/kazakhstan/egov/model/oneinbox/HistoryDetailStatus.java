/*
 * History detail that adds a display source system and a request history id and inherits all other
 * behaviour.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.SourceSystem;

public class HistoryDetailStatus extends HistoryDetail {

	public SourceSystem displaySystem;
	
	public long requestHistoryId;



}
