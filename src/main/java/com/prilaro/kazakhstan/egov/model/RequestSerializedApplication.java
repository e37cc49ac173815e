/*
 * Extends RequestState with a JSON string holding a marriage application. Each call to
 * getFirstUserApplication parses it with a new Gson into MarriageApplicationFirstUser, whose
 * requestP230 carries a zagsCode.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.Gson;

public class RequestSerializedApplication extends RequestState {

	private String serializedApplication;


	public MarriageApplicationFirstUser getFirstUserApplication() {
		return new Gson().fromJson(this.serializedApplication, MarriageApplicationFirstUser.class);
	}

	public class MarriageApplicationFirstUser {
		public String requestNumber;
		public String recipientUin;
		public String declarantUin;
		public RequestP230 requestP230;
	}

	public class RequestP230 {
		public String zagsCode;
	}
}
