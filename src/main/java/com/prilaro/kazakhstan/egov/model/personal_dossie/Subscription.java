/*
 * Describes one section subscription: its section code, its status text, the timestamp of its last
 * update and an enum outcome for the section.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import java.io.Serializable;

public class Subscription implements Serializable {
	public SectionsEnum code;
	public String subscriptionStatus;
	public long lastUpdateDate;
	public SubscriptionSectionStatus sectionStatus;

	public enum SubscriptionSectionStatus {
		NO_PERMISSION,
		SUCCESS,
		SECTION_OFF,
		SUBSCRIPTION_NOT_FOUND
	}
}
