package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** Stand-in for MPAndroidChart: BarDataSet, the bars with their label, colour and axis. */
public class BarDataSet {
	private final List<BarEntry> mYVals;
	private final String mLabel;
	private int mColor;
	private YAxis.AxisDependency mAxisDependency;

	public BarDataSet(List<BarEntry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}
}
