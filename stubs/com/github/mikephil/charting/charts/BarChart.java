/*
 * Keeps chart data and settings but draws nothing. animateY only invalidates and ignores its
 * duration, whereas MPAndroidChart animates the bars over that time.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/** Stand-in for MPAndroidChart: BarChart, a plain view that keeps its data and settings; it draws no bars. */
public class BarChart extends View {
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisRight = new YAxis();
	private String mDescription;
	private boolean mLogEnabled;
	private boolean mTouchEnabled = true;
	private BarData mData;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setData(BarData data) {
		mData = data;
	}

	public void animateY(int durationMillis) {
		invalidate();
	}
}
