package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: XAxis, where the x labels go and how many are skipped. */
public class XAxis {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition;
	private int mLabelsToSkip;
	private int mSpaceBetweenLabels;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public void setLabelsToSkip(int count) {
		mLabelsToSkip = count;
	}

	public void setSpaceBetweenLabels(int characters) {
		mSpaceBetweenLabels = characters;
	}
}
