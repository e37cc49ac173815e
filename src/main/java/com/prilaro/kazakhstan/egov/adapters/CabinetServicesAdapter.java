/*
 * Lists catalog services behind a single header row, using two view types so header and service
 * rows are never recycled into each other. The header is a null entry inserted at index 0 of the
 * given list. Positions therefore map straight onto the list, and service n sits at position n +
 * 1.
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
import com.prilaro.kazakhstan.egov.model.CatalogService;

import java.util.ArrayList;

/**
 * This {@link BaseAdapter} generates a list from {@link CatalogService} objects, preceded by a header row
 */
public class CabinetServicesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CatalogService> mServices;

    public CabinetServicesAdapter(Context c, ArrayList<CatalogService> services) {
        mContext = c;
        mServices = services;
        // Inserts into the caller's list; building a second adapter on the same list adds another
        // null at the front.
        mServices.add(0, null);
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public CatalogService getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return CabinetServicesViewTypesEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. AutoAdapter numbers its car type after these two types,
        // using getViewTypeCount.
        return position == 0 ? CabinetServicesViewTypesEnum.CABINET_SERVICE_TITLE.ordinal() : CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogService service = mServices.get(position);

        ViewHolder viewHolder = null;
        // Only service rows get a holder. The header layout is static, so nothing is bound to it
        // and its null entry is never read.
        if (convertView == null) {
            if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate((R.layout.row_service),
                        parent,
                        false);
                viewHolder.serviceName = (TextView) convertView.findViewById(R.id.grid_name);
                viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
                convertView.setTag(viewHolder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate((R.layout.row_service_header),
                        parent,
                        false);
            }
        } else {
            if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        // Every row of the body type is a service row, so service is non-null here and the holder
        // was set above.
        if (getItemViewType(position) == CabinetServicesViewTypesEnum.CABINET_SERVICE_BODY.ordinal()) {
            viewHolder.serviceName.setText(service.getName().toString());
            viewHolder.itemImage.setImageResource(R.drawable.green_circle);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView serviceName;
        ImageView itemImage;
    }

    private enum CabinetServicesViewTypesEnum {
        CABINET_SERVICE_TITLE,
        CABINET_SERVICE_BODY
    }
}
