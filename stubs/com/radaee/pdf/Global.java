package com.radaee.pdf;

import android.content.Context;

/** Stand-in for the radaee PDF library: Global; there is nothing to set up. */
public class Global {
	public static void Init(Context context) {
	}
}
