/*
 * Plain data record of a service's texts, dates, recipients, places and authority, with a check of
 * whether its publication date has arrived.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Date;

public class ServiceInfo implements Serializable {
	public String code, mobileDescription, serviceResultText; 

	public String id, title, fullTitle, url, status, priceText;

	public Date createdDate, modifiedDate, publicationDate;
	
	public String receiptDurationText;

	public ServiceIdTitleObject[] recipients, places;
	
	public ServiceIdTitleObject authority;
	
	public class ServiceIdTitleObject implements Serializable{

		public String id, title;

		@Override
		public String toString() {
			return title;
		}
		
	}
	
	/**
	 * True once the current clock time reaches or passes publicationDate, and equality counts as
	 * available. A null publicationDate throws NullPointerException.
	 */
	public boolean isAvailable(){
		Date nowDate = new Date();
		if ((nowDate.getTime() >= publicationDate.getTime())){
			return true;
		}
		else {
			return false;
		}
	}
}
