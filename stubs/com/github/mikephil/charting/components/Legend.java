package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: Legend, whether a chart shows its legend. */
public class Legend {
	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
