package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button floating over a list. Its look comes from the layout that declares it.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
