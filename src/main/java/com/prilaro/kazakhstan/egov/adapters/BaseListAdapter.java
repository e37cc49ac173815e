/*
 * Generic list adapter that keeps its items in a caller-supplied List and leaves row views to
 * subclasses. The list starts as null, so setData must run before any append, remove or getItem
 * call. Until then getCount reports 0 and clear does nothing.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mChildren;

    public BaseListAdapter(Context c) {
        mContext = c;
    }

    public void setData(List<T> items) {
        // Keeps the given list itself, so later changes made through this adapter also change the
        // caller's list.
        mChildren = items;
    }

    public void appendData(List<T> child) {
        mChildren.addAll(child);
    }

    public void appendData(T child) {
        mChildren.add(child);
    }

    public void removeData(T child) {
        mChildren.remove(child);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mChildren == null ? 0 : mChildren.size();
    }

    @Override
    public T getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mChildren;
    }

    public void clear() {
        if (mChildren != null) {
            mChildren.clear();
        }
    }
}
