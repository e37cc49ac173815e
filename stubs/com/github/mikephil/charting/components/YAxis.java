package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: YAxis, whether it shows labels. */
public class YAxis {
	public enum AxisDependency {
		LEFT
	}

	private boolean mDrawLabels = true;

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}
}
