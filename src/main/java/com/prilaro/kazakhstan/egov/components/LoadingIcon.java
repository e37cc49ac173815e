/*
 * Image view that shows a looping spinner animation as its background and starts it at once; the
 * darkMode attribute picks the dark or the light variant.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilaro.kazakhstan.egov.R;

public class LoadingIcon extends ImageView {

	public LoadingIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.LoadingIcon, 0, 0);
		final boolean darkMode;

		try {
			// It is false when the attribute is absent.
			darkMode = a.getBoolean(R.styleable.LoadingIcon_darkMode, false);
		} finally {
			a.recycle();
		}
		
		// Both drawables must be AnimationDrawable resources, or the cast below throws.
		setBackgroundResource(darkMode ? R.drawable.dark_spinner_animation : R.drawable.spinner_animation);
		 AnimationDrawable frameAnimation =
				    (AnimationDrawable) getBackground();
				frameAnimation.start();
	}

	/**
	 * Swaps the variant at runtime and restarts it, since a newly set AnimationDrawable background
	 * does not start by itself.
	 */
	public void changeLoadingIconColor(boolean darkMode) {
		setBackgroundResource(darkMode ? R.drawable.dark_spinner_animation : R.drawable.spinner_animation);
		((AnimationDrawable) getBackground()).start();
	}
}
