package com.prilaro.kazakhstan.egov.components;

/**
 * TaxEntityView fires this once a leaf of the tree is selected.
 */
public interface StateChangeListener {

	/** A general "state" change notification. It is up to the view to decide what actually changed. */
	void onStateChange();
}
