package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for more rows when the last row comes into view. It starts
 * disarmed: after each request, and at first, onLoadMoreComplete must be called before the next
 * request can fire. A list showing only its headers has nothing to load more after: its first page
 * is its owner's to request.
 */
public class ListViewLoadMore extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = true;

	public ListViewLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener != null && !mIsLoadingMore && totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
