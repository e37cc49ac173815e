/*
 * Shows service categories as a grid of icon-and-label cells, sorted by their order value, with
 * disabled categories drawn faded. The constructor copies and sorts the caller's list.
 * removeSectionByID later edits only that copy and asks the grid to redraw.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServiceGroupsGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CatalogCategory> mServiceGroups;

    public ServiceGroupsGridAdapter(Context context, ArrayList<CatalogCategory> serviceGroups) {
        mContext = context;
        // Copied so that sorting and later removals leave the caller's list untouched.
        mServiceGroups = new ArrayList<>(serviceGroups);
        Collections.sort(mServiceGroups, new Comparator<CatalogCategory>() {
            @Override
            public int compare(CatalogCategory lhs, CatalogCategory rhs) {
                // Sorts ascending by getOrder; for example, orders 2 and 8 place the category with
                // order 2 first.
                return lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0);
            }
        });
    }

    @Override
    public int getCount() {
        return mServiceGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mServiceGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mServiceGroups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_service_group, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.tvLabel);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivGroupIcon);
            viewHolder.container = convertView.findViewById(R.id.gridItemContainer);
            // Set once, when the cell is created, because the container keeps its layer type when
            // the cell is recycled.
            viewHolder.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CatalogCategory serviceGroup = mServiceGroups.get(position);
        viewHolder.label.setText(serviceGroup.getName().toString());
        viewHolder.icon.setImageResource(serviceGroup.getIcon(mContext));
        if (!serviceGroup.isEnabled()) {
            // Both branches set alpha because cells are recycled. Without the reset, a faded cell
            // reused for an enabled category would stay at 0.4.
            viewHolder.container.setAlpha(0.4f);
        } else {
            viewHolder.container.setAlpha(1f);
        }

        return convertView;
    }

    /**
     * Removes the category with the given id from the grid.
     * @param catagoryID id of the category to remove
     */
    public void removeSectionByID(int catagoryID) {
        // Only the first category with a matching id is removed.
        for(CatalogCategory catalogCat : mServiceGroups) {
            if(catagoryID == catalogCat.getId()) {
                mServiceGroups.remove(catalogCat);
                // Leaving the loop right after remove keeps the for-each iterator from failing on
                // the changed list.
                break;
            }
        }

        // Runs even when no id matched, in which case it only rebinds the unchanged grid.
        this.notifyDataSetChanged();
    }

    static class ViewHolder {
        View container;
        TextView label;
        ImageView icon;
        int position;
    }
}
