/*
 * Common base for timeline entries, holding a type tag and an optional epoch-millisecond date
 * offered raw or as a Date.
 */
package com.prilaro.kazakhstan.egov.model.timeline;

import java.util.Date;

public class BaseInfoType {
	public TimelineDataType type;
	
    private Long  date;
    
    public Date getDateDate()
    {
        return date == null ? null : new Date(date);        
    }
    public Long getDate()
    {
    	return date;
    }
	
}
