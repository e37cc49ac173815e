/*
 * Renders a list of filters, one row each, showing the filter's toString text and a tick on every
 * row whose code equals the selected filter's code. The selection lives in one field, set at
 * construction and replaced by setFilter. Rows reuse a holder stored in the view tag.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Filter;

import java.util.ArrayList;

public class FiltersAdapter<T extends Filter> extends BaseAdapter{

    private Context mContext;
    private ArrayList<T> mFilters;
    private T mCurrentFilter;

    private class FilterViewHolder {
        private TextView filterName;
        private ImageView filterSelected;
    }

    public FiltersAdapter(Context context, ArrayList<T> filters, T selected_filter){
        mContext = context;
        mFilters = filters;
        mCurrentFilter = selected_filter;
    }

    @Override
    public int getCount() {
        return mFilters.size();
    }

    @Override
    public T getItem(int i) {
        return mFilters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Only swaps the reference. Rows already on screen keep their old tick until the list is
     * redrawn, for example by a notifyDataSetChanged call from the caller.
     */
    public void setFilter(T selected_filter){
        mCurrentFilter = selected_filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        T filter = getItem(position);
        FilterViewHolder filterHolder;
        if(view == null){
            filterHolder = new FilterViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.row_oneinbox_filter, null);
            filterHolder.filterName = (TextView)view.findViewById(R.id.textViewFilter);
            filterHolder.filterSelected = (ImageView)view.findViewById(R.id.imageViewFilterSelected);
            view.setTag(filterHolder);
        }else{
            filterHolder = (FilterViewHolder)view.getTag();
        }

        // A null selection ticks nothing. Otherwise codes are compared with equals, so any filter
        // sharing the selected code is ticked, even if it is a different object.
        if(mCurrentFilter != null && mCurrentFilter.getCode().equals(filter.getCode())){
            filterHolder.filterSelected.setVisibility(View.VISIBLE);
        }else{
            filterHolder.filterSelected.setVisibility(View.GONE);
        }

        filterHolder.filterName.setText(filter.toString());

        return view;
    }
}
