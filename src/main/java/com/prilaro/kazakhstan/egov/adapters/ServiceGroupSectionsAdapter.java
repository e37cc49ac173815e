/*
 * Shows a category's subcategories as rows sorted by their order value. Each row has the
 * subcategory name and the parent category's list icon. The constructor copies and sorts the
 * sections once, and getView, getItem and getItemId all index that sorted list.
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
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceGroupSectionsAdapter extends BaseAdapter {

    private Context mContext;
    private CatalogCategory mGroup;
    private List<CatalogSubCategory> mSections;
    /**
     * Shared across getView calls and overwritten each time; it only carries the holder for the
     * row being bound.
     */
    private ViewHolder viewHolder;

    public ServiceGroupSectionsAdapter(Context context, CatalogCategory group) {
        mContext = context;
        mGroup = group;

        mSections = new ArrayList<CatalogSubCategory>(mGroup.getSections());
        // Sorts ascending by getOrder. For orders 3 and 5, compare(3, 5) gives -1, so 3 comes
        // first. Equal orders return 0, and Collections.sort, being stable, keeps them in source
        // order.
        Collections.sort(mSections, new Comparator<CatalogSubCategory>() {
            @Override
            public int compare(CatalogSubCategory lhs, CatalogSubCategory rhs) {
                return lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0);
            }
        });
    }


    @Override
    public int getCount() {
        return mSections == null ? 0 : mSections.size();
    }

    @Override
    public Object getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the sections themselves, so an id stays with its section after sorting.
        return mSections.get(position).getId();
    }

    public List<CatalogSubCategory> getServices() {
        // Returns the adapter's own sorted list, not a copy, so changes to it show up in the rows.
        return mSections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_service_section, parent, false);

            viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.serviceName = (TextView) convertView.findViewById(R.id.grid_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CatalogSubCategory serviceGroupSection = mSections.get(position);
        viewHolder.serviceName.setText(serviceGroupSection.getName().toString());
        // Every row gets the same icon, taken from the parent category rather than from the
        // section.
        viewHolder.itemImage.setImageResource(mGroup.getListCircleIcon(mContext));

        if (!serviceGroupSection.isEnabled()) {
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView itemImage;
        TextView serviceName;
    }
}
