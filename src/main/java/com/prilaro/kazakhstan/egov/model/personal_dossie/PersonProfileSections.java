/*
 * Response wrapper that holds the request status and the list of subscriptions for the person's
 * profile sections.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonProfileSections implements Serializable{
	public ResponseInfo responseInfo;
	public ArrayList<Subscription> subscriptionInfoList;
}
