/*
 * Horizontal scroll view that settles on whole pages, each as wide as the view itself. A touch
 * listener first passes each event to a gesture detector. A fast fling moves one page forward or
 * back, while a slow drag that is released or cancelled snaps to the nearest page. Two positions
 * are kept: activeChild, which is reported to the OnScrollListener and bounded by
 * setNumberOfChildren, and mActiveFeature, which sets the scroll offset and is bounded by the
 * child count of the first child.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class HorizontalSnappingScrollView extends HorizontalScrollView {
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	/**
	 * Assigned at the end of setFeatureItems, before any touch can reach the listener that reads
	 * it.
	 */
	private GestureDetector mGestureDetector;
	private int mActiveFeature = 0;
	private int activeChild = 0;
	private int numberOfChildren = 0;
	private OnScrollListener onScrollListener;

	public HorizontalSnappingScrollView(Context context) {
		super(context);
		setFeatureItems();
	}

	public HorizontalSnappingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFeatureItems();
	}

	public HorizontalSnappingScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setFeatureItems();
	}

	public void setActiveChild(int i) {
		activeChild = i;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setFeatureItems() {
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = true;
				// True means onFling handled a swipe, so the event is consumed without snapping.
				if (!mGestureDetector.onTouchEvent(event)) {
					// Not a fling: when the touch ends, snap to the nearest
					// element
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {

						int scrollX = getScrollX();
						int featureWidth = v.getMeasuredWidth();
						// Rounds to the nearest page: scrollX 700 with width 400 gives (700 + 200)
						// / 400 = 2.
						mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
						// The listener hears only about a page change, not about snapping back to
						// the same page.
						if (activeChild != mActiveFeature) {
							activeChild = mActiveFeature;
							sctollToChild(activeChild);
						}
						int scrollTo = mActiveFeature * featureWidth;

						smoothScrollTo(scrollTo, 0);
					} else {
						// Returning false lets HorizontalScrollView do its normal drag scrolling
						// for down and move events.
						consume = false;
					}
				}
				return consume;
			}
		});

		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe needs more than 5 px of horizontal travel and more than 300 px/s of
			// horizontal speed; any other fling returns false, and the view snaps on release
			// instead.
			try {
				// right to left swipe
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (numberOfChildren - 1 > activeChild) {
						activeChild++;
						sctollToChild(activeChild);
					}
					// Consume the horizontal scroll event by moving to the next
					// child
					int featureWidth = getMeasuredWidth();
					// Steps forward but stops at the last child of the inner ViewGroup, so a fling
					// on the last page scrolls back to that same page.
					mActiveFeature = ((mActiveFeature < ((ViewGroup) getChildAt(
							0)).getChildCount() - 1) ? mActiveFeature + 1
							: ((ViewGroup) getChildAt(0)).getChildCount() - 1);
					smoothScrollTo(mActiveFeature * featureWidth, 0);

					return true;
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// left to right swipe
					if (activeChild > 0) {
						activeChild--;
						sctollToChild(activeChild);
					}
					// Consume the horizontal scroll event by moving to the
					// previous
					// child
					int featureWidth = getMeasuredWidth();
					mActiveFeature = ((mActiveFeature > 0) ? mActiveFeature - 1
							: 0);
					smoothScrollTo(mActiveFeature * featureWidth, 0);
					return true;
				}
			} catch (Exception e) {
				// Any exception, such as a first child that is not a ViewGroup, is logged and the
				// fling is left unhandled.
				Log.e("Fling", "There was an error processing the Fling event:"
						+ e.getMessage());
			}
			return false;
		}
	}

	private void sctollToChild(int i) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(i);
		}

	}

	public void setNumberOfChildren(int i) {
		numberOfChildren = i;
	}

	public interface OnScrollListener {
		public void onScroll(int activeChild);
	}
}
