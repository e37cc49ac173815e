/*
 * Binds a cursor of favourite-service rows to list rows. newView inflates the row layout and
 * caches its text and image views in a holder stored as the view's tag. bindView reads the service
 * id column of the current cursor row, looks it up in the catalogue held by ServiceListManager and
 * shows the name with the favourite icon. The cursor holds only ids, so names come from the
 * catalogue each time a row is bound.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

/**
 * Rows of the favourite services: each stored service id is shown with its catalogue name.
 */
public class FavouriteServicesAdapter extends CursorAdapter {

    private static class ViewHolder {
        TextView serviceName;
        ImageView itemImage;
    }

    /**
     * autoRequery is passed straight to CursorAdapter, which decides whether the cursor is
     * requeried when its content changes.
     */
    public FavouriteServicesAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is always present because newView sets it on every view it creates before
        // that view is bound.
        ViewHolder holder = (ViewHolder) view.getTag();
        CatalogService service = ServiceListManager.getInstance(context).getServiceById(
                cursor.getString(cursor.getColumnIndex(Contract.FavouriteService.FAVOURITE_SERVICE_ID)));
        // An id the catalogue lacks shows an empty row.
        holder.serviceName.setText(service == null ? "" : service.getName().toString());
        // Every row gets the same selected-favourite icon, since every listed service is a
        // favourite.
        holder.itemImage.setImageResource(R.drawable.icn_favourite_service_selected);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_service, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.serviceName = (TextView) view.findViewById(R.id.grid_name);
        holder.itemImage = (ImageView) view.findViewById(R.id.item_image);
        view.setTag(holder);
        return view;
    }
}
