/*
 * Links a dossier section code with two int values for its drawable and name. It also carries a
 * subscription that the constructor leaves null, so getSubscription returns null until
 * setSubscription is called.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import java.io.Serializable;

public class PairSectionCode implements Serializable {
	private int drawable;
	private int name;
	private Subscription mSubscription;
	private SectionsEnum sectionCode;

	public PairSectionCode(int drawable, int name, SectionsEnum sectionCode) {
		this.drawable = drawable;
		this.name = name;
		this.sectionCode = sectionCode;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getName() {
		return name;
	}

	public SectionsEnum getSectionCode() {
		return sectionCode;
	}

	public Subscription getSubscription() {
		return mSubscription;
	}

	/**
	 * Replaces any earlier subscription, and passing null clears it.
	 */
	public void setSubscription(Subscription subscription) {
		this.mSubscription = subscription;
	}

}
