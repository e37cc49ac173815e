package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart: BarEntry, one bar's value at an x index. */
public class BarEntry {
	private final float mVal;
	private final int mXIndex;

	public BarEntry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}
}
