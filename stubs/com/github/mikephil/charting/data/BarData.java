package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart: BarData, the x labels and the data set of a bar chart. */
public class BarData {
	private final List<String> mXVals;
	private final BarDataSet mDataSet;

	public BarData(List<String> xVals, BarDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}
}
