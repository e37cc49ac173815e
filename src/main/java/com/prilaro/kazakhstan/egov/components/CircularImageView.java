package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits its bounds, used for the round avatar.
 */
public class CircularImageView extends ImageView {

	private Path mClipPath = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
	}
}
